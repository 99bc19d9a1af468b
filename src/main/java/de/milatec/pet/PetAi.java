package de.milatec.pet;

import de.milatec.mixin.MobAccess;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Pet AI setup: goal-driven mobs get their unwanted goals replaced by pet goals,
 * brain-driven mobs are steered each tick through their brain memories.
 */
final class PetAi {
    private PetAi() {}

    /** Mobs whose behaviour is driven by a Brain instead of GoalSelectors. */
    static boolean usesBrain(Mob mob) {
        // setup and brainTick each act on only one side of this test, so a class added here keeps
        // its goals and is steered through brain memories instead.
        return mob instanceof Allay || mob instanceof Axolotl || mob instanceof Warden
                || mob instanceof AbstractPiglin || mob instanceof Villager;
    }

    /** Goal class names (substring match, superclasses too) that must never run for a pet. */
    private static final List<String> REMOVE = List.of(
            "Attack", "Shoot", "Fireball", "Breed", "Tempt", "Avoid",
            "Panic", "LeaveBlock", "TakeBlock", "WakeUpFriends", "MergeWithStone",
            "BreakDoor", "RaidGarden", "Hive", "GoHome", "LayEgg", "TurtleTravel",
            "FollowParent", "Shoulder", "MoveThroughVillage", "SpearUse", "FollowMob"
    );

    /** GoalSelector-driven mobs: strip combat/AI goals and add our own. */
    static void setup(Mob mob, PetType type) {
        if (usesBrain(mob)) return;
        GoalSelector goals = mob.getGoalSelector();
        // An elder guardian keeps its own attack goal and gets no MoveTo, Melee or Ranged goal; it
        // still gets the pet target goal.
        boolean keepNativeAttack = mob instanceof ElderGuardian;
        goals.removeAllGoals(g -> shouldRemove(g, keepNativeAttack));
        GoalSelector targets = ((MobAccess) mob).milatec$targetSelector();
        // Every native target goal goes, so PetGoals.Target is the only source of targets.
        targets.removeAllGoals(g -> true);
        targets.addGoal(1, new PetGoals.Target(mob));
        if (!keepNativeAttack) {
            goals.addGoal(1, new PetGoals.MoveTo(mob));
            goals.addGoal(1, type.role() == PetType.Role.RANGED
                    ? new PetGoals.Ranged(mob) : new PetGoals.Melee(mob));
        }
        // TAMED pets get no Follow goal.
        if (type.mode != PetType.Mode.TAMED) {
            goals.addGoal(2, new PetGoals.Follow(mob, type.mode == PetType.Mode.WATER));
        }
    }

    /**
     * Checks the goal's class and every superclass below Goal. The simple name keeps any outer
     * class and '$', so a match on the outer name removes every goal nested in it.
     */
    private static boolean shouldRemove(Goal g, boolean keepNativeAttack) {
        Class<?> c = g.getClass();
        while (c != null && c != Goal.class) {
            String n = c.getName();
            n = n.substring(n.lastIndexOf('.') + 1);
            // Must run before the REMOVE loop: "GuardianAttack" contains "Attack", which would
            // otherwise remove the guardian's goal.
            if (keepNativeAttack && n.contains("GuardianAttack")) return false;
            for (String part : REMOVE) if (n.contains(part)) return true;
            c = c.getSuperclass();
        }
        return false;
    }

    private static <U> Optional<U> mem(Brain<?> brain, MemoryModuleType<U> type) {
        Optional<U> v = brain.getMemoryInternal(type);
        // Mapped to empty so callers can chain map and ifPresent without a null check.
        return v == null ? Optional.empty() : v;
    }

    /** Brain-driven mobs: cancel anything aimed at players, handle orders, targets and following. */
    static void brainTick(Mob mob, PetType type, int lvl, ServerPlayer owner, boolean water) {
        if (!usesBrain(mob)) return;
        Brain<?> brain = mob.getBrain();
        // never keep a player as attack target, and drop any anger
        if (mem(brain, MemoryModuleType.ATTACK_TARGET)
                .map(t -> t instanceof Player).orElse(false)) {
            brain.eraseMemory(MemoryModuleType.ATTACK_TARGET);
        }
        if (mem(brain, MemoryModuleType.ANGRY_AT).isPresent()) {
            brain.eraseMemory(MemoryModuleType.ANGRY_AT);
        }

        // a move order overrides combat and following: walk there, ignore threats on the way
        Vec3 dest = PetCombat.order(owner);
        if (dest != null) {
            if (mob.getTarget() != null) mob.setTarget(null);
            brain.eraseMemory(MemoryModuleType.ATTACK_TARGET);
            if (PetCombat.reached(mob, dest)) {
                PetCombat.orderDone(owner);
                // Dropped on arrival so the brain stops walking; after orderDone, order() returns
                // null on the next call.
                brain.eraseMemory(MemoryModuleType.WALK_TARGET);
            } else if (mob.tickCount % 10 == 0) {
                brain.setMemory(MemoryModuleType.WALK_TARGET,
                        new WalkTarget(dest, 1.2f, 0));
            }
            // Returning here skips targeting, anger handling and following for the whole order.
            return;
        }

        // same targeting rules as goal-driven pets, rescanned every 10 ticks
        LivingEntity target = mob.tickCount % 10 == 0
                ? PetCombat.findTarget(mob, owner) : mob.getTarget();
        // Between rescans the kept target is still rechecked on every call.
        if (target != null && !PetCombat.isValidTarget(mob, owner, target)) target = null;
        if (target != mob.getTarget()) mob.setTarget(target);
        // Warden and axolotl fight through ATTACK_TARGET; other brain mobs are walked to the
        // target and hit by meleeHit.
        boolean nativeFighter = mob instanceof Warden || mob instanceof Axolotl;

        // brains keep their own ATTACK_TARGET: drop it if it is not a valid target
        mem(brain, MemoryModuleType.ATTACK_TARGET)
                .ifPresent(t -> {
            if (!PetCombat.isValidTarget(mob, owner, t)) brain.eraseMemory(MemoryModuleType.ATTACK_TARGET);
        });
        if (brain.hasMemoryValue(MemoryModuleType.ANGRY_AT)) {
            brain.eraseMemory(MemoryModuleType.ANGRY_AT);
        }
        if (brain.hasMemoryValue(MemoryModuleType.UNIVERSAL_ANGER)) {
            brain.eraseMemory(MemoryModuleType.UNIVERSAL_ANGER);
        }

        if (mob instanceof Warden w) {
            // keep a pet warden from digging away and hold back its sonic boom
            brain.setMemoryWithExpiry(MemoryModuleType.DIG_COOLDOWN, Unit.INSTANCE, 1200L);
            brain.setMemoryWithExpiry(MemoryModuleType.SONIC_BOOM_COOLDOWN, Unit.INSTANCE, 40L);
            // clear anger at anything other than the current target (bounded number of passes)
            for (int i = 0; i < 5; i++) {
                // At most 5 clearAnger calls per call; stops early when nothing is left or the
                // angriest entity is the target.
                LivingEntity angry = w.getEntityAngryAt().orElse(null);
                if (angry == null || angry == target) break;
                w.clearAnger(angry);
            }
            // a roar aimed at anything else than the current target is dropped
            LivingEntity roarOk = target;
            if (mem(brain, MemoryModuleType.ROAR_TARGET)
                    .map(r -> r != roarOk).orElse(false)) {
                brain.eraseMemory(MemoryModuleType.ROAR_TARGET);
            }
            if (target != null) w.increaseAngerAt(target, 100, false);
        }
        if (mob instanceof AbstractPiglin piglin) piglin.setImmuneToZombification(true);
        if (mob instanceof Allay) {
            brain.setMemory(MemoryModuleType.LIKED_PLAYER, owner.getUUID());
        }
        // villager pets hold no home, job site or meeting point
        if (mob instanceof Villager v && mob.tickCount % 20 == 0) {
            v.releasePoi(MemoryModuleType.HOME);
            v.releasePoi(MemoryModuleType.JOB_SITE);
            v.releasePoi(MemoryModuleType.POTENTIAL_JOB_SITE);
            v.releasePoi(MemoryModuleType.MEETING_POINT);
        }

        if (target != null) {
            if (nativeFighter) {
                brain.setMemory(MemoryModuleType.ATTACK_TARGET, target);
            } else {
                brain.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(target, 1.3f, 0));
                // 6.25 is 2.5 blocks squared; hits only land on ticks divisible by 20, so at most
                // one hit per 20 ticks.
                if (mob.tickCount % 20 == 0 && (mob.isWithinMeleeAttackRange(target)
                        || mob.distanceToSqr(target) < 6.25)) {
                    PetCombat.meleeHit(mob, type, lvl, target);
                }
            }
            // A pet with a target never follows or teleports on that call.
            return;
        }

        double dist = mob.distanceToSqr(owner);
        if (mob instanceof Allay allay) {
            // The allay's following is left to AllayCollect, so the walk and teleport rules below
            // never apply to it.
            AllayCollect.tick(allay, owner, PetTraining.perkLevel(PetManager.data(owner).progress(type)));
            return;
        }
        if (water && PetManager.findWater(owner, 4) == null) {
            return; // owner is away from water: stay put
        }
        // 36 is 6 blocks squared; closer than that no walk target is set.
        if (dist > 36.0 && mob.tickCount % 20 == 0) {
            brain.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(owner, 1.1f, 3));
        }
        // Water pets are never teleported, only walked.
        if (!water && dist > PetGoals.TELEPORT_DIST * PetGoals.TELEPORT_DIST) { // 12 blocks: rescue via teleport
            PetGoals.teleportNear(mob, owner);
        }
    }
}

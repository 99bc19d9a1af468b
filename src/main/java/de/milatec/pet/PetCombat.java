package de.milatec.pet;

import de.milatec.compat.Compat;
import de.milatec.net.Network;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.golem.SnowGolem;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Combat numbers, target marking, move orders and targeting rules for pets. */
public final class PetCombat {
    private PetCombat() {}

    /**
     * Damage grows by 6% of its base per level, health by 3% of its base per level.
     */
    public static double baseDamage(PetType type, int lvl) {
        // Level 10 gives 1.6 × damageFactor, level 100 gives 7.0 × damageFactor.
        return (1.0 + lvl * 0.06) * type.damageFactor();
    }

    public static double baseDamage(PetType type, int lvl, int strengthPercent) {
        // strengthPercent 50 multiplies by 1.5; 0 leaves the base unchanged.
        return baseDamage(type, lvl) * (1.0 + strengthPercent / 100.0);
    }

    public static double maxHealth(PetType type, int lvl) {
        // Level 100 gives (10 + 30) × healthFactor = 40 × healthFactor.
        return (10.0 + lvl * 0.30) * type.healthFactor();
    }

    /** Health with the vitality bonus applied. */
    public static double maxHealth(PetType type, int lvl, int vitalityPercent) {
        return maxHealth(type, lvl) * (1.0 + vitalityPercent / 100.0);
    }

    /** Down recovery: 12000 ticks scaled by the health factor, halved at level 100. */
    public static int recoveryTicks(PetType type, int lvl) {
        // Level is clamped to 0..100. With healthFactor 1: level 0 gives 12000, level 50 gives
        // 9000, level 100 gives 6000 ticks.
        return (int) Math.round(12_000.0 * type.healthFactor()
                * (1.0 - 0.5 * Math.min(PetData.MAX_LEVEL, Math.max(0, lvl)) / 100.0));
    }

    /** Damage of one pet hit: level damage times the pet's strength factor, doubled for an axolotl against targets in water. */
    public static float damageAgainst(Mob pet, PetType type, int lvl, LivingEntity target) {
        // Uses the pet's live strength factor, not the percent overload of baseDamage.
        double d = baseDamage(type, lvl) * PetManager.strengthFactor(pet);
        if (type == PetType.AXOLOTL && target.isInWater()) d *= 2.0;
        return (float) d;
    }

    /** One melee hit with knockback + type extras. */
    public static void meleeHit(Mob pet, PetType type, int lvl, LivingEntity target) {
        if (!(pet.level() instanceof ServerLevel level)) return;
        Compat.swingMainHand(pet);
        level.broadcastEntityEvent(pet, (byte) 4); // attack animation for all clients
        DamageSource source = pet.damageSources().mobAttack(pet);
        float dmg = damageAgainst(pet, type, lvl, target);
        // Knockback, wither and last-hurt only follow a hit that hurtServer accepted.
        if (target.hurtServer(level, source, dmg)) {
            Vec3 push = target.position().subtract(pet.position()).multiply(1, 0, 1);
            // Horizontal direction only; skipped when pet and target share nearly the same x/z,
            // where the direction has no length.
            if (push.lengthSqr() > 0.0001) {
                target.knockback(0.3, -push.x, -push.z, source, dmg);
            }
            if (type == PetType.WITHER_SKELETON) {
                target.addEffect(new MobEffectInstance(MobEffects.WITHER, 200), pet);
            }
            pet.setLastHurtMob(target);
        }
    }

    // ----- target marking -----

    /** Max distance from the owner for any pet target. */
    static final double MAX_TARGET_DIST = 24.0;
    /**
     * Window in ticks for the owner's and pet's recent attacker and victim in findTarget.
     */
    private static final int RECENT = 200;

    /**
     * One mark per owner UUID, holding the entity id that is looked up in the owner's level.
     */
    private static final Map<UUID, Integer> MARKED = new HashMap<>();

    /** May this entity be marked as the owner's target? Checked at marking time and each use. */
    public static boolean isMarkable(ServerPlayer owner, Entity e) {
        if (!(e instanceof LivingEntity le) || !le.isAlive() || le == owner) return false;
        if (e instanceof Player || PetManager.isPet(e)) return false;
        if (e instanceof OwnableEntity own && own.getOwner() instanceof Player) return false;
        if (e instanceof AbstractVillager) return false;
        if (e instanceof IronGolem golem && golem.isPlayerCreated()) return false;
        if (e instanceof Allay allay && allay.getBrain()
                .getMemory(MemoryModuleType.LIKED_PLAYER).isPresent()) return false;
        // 24 blocks, compared squared as 576.
        return e.level() == owner.level() && !(e.distanceToSqr(owner) > MAX_TARGET_DIST * MAX_TARGET_DIST);
    }

    /** The live marked target, if any; an invalid mark is dropped. */
    public static LivingEntity marked(ServerPlayer owner) {
        Integer id = MARKED.get(owner.getUUID());
        if (id == null) return null;
        Entity e = owner.level().getEntity(id);
        if (e instanceof LivingEntity le && isMarkable(owner, e)) return le;
        // A mark that no longer resolves or qualifies is cleared with the lost message, so this
        // lookup can message the owner and reset the pet's target.
        unmark(owner, true);
        return null;
    }

    // ----- move orders: walk there, ignore threats on the way -----

    private record Order(Vec3 dest, long until) {}
    private static final Map<UUID, Order> ORDERS = new HashMap<>();
    private static final int ORDER_TICKS = 400; // overdue orders silently drop after 20s

    /** Issue a walk order: the pet heads for the spot and ignores all threats. */
    public static void orderMove(ServerPlayer owner, Vec3 dest) {
        // Orders and marks exclude each other: an order drops the mark and sends -1 to the client;
        // mark() drops the order.
        if (MARKED.remove(owner.getUUID()) != null) Network.sendTarget(owner, -1);
        ORDERS.put(owner.getUUID(), new Order(dest, owner.level().getGameTime() + ORDER_TICKS));
        Mob pet = PetManager.activeEntity(owner);
        if (pet != null) {
            pet.setTarget(null);
            pet.getNavigation().stop();
        }
    }

    /** The active order's destination, dropping it once the deadline passed unreached. */
    public static Vec3 order(ServerPlayer owner) {
        Order o = ORDERS.get(owner.getUUID());
        if (o == null) return null;
        // Strictly greater, so the order still counts on its deadline tick.
        if (owner.level().getGameTime() > o.until()) { ORDERS.remove(owner.getUUID()); return null; }
        return o.dest();
    }

    /** Arrival test: within 1.5 blocks horizontally and 2.5 blocks vertically. */
    public static boolean reached(Mob pet, Vec3 dest) {
        double dx = pet.getX() - dest.x, dz = pet.getZ() - dest.z;
        // 2.25 is 1.5 squared.
        return dx * dx + dz * dz < 2.25 && Math.abs(pet.getY() - dest.y) < 2.5;
    }

    public static void orderDone(ServerPlayer owner) { ORDERS.remove(owner.getUUID()); }

    /** Abort a walk order, leaving the pet free to defend again. */
    public static boolean cancelOrder(ServerPlayer owner) {
        return ORDERS.remove(owner.getUUID()) != null;
    }

    /** Mark an entity as the owner's priority target. */
    public static void mark(ServerPlayer owner, LivingEntity target) {
        // Marks and walk orders exclude each other.
        ORDERS.remove(owner.getUUID()); // marking cancels walk orders
        MARKED.put(owner.getUUID(), target.getId());
        Mob pet = PetManager.activeEntity(owner);
        if (pet != null) pet.setTarget(target);
        Network.sendTarget(owner, target.getId());
    }

    public static boolean unmark(ServerPlayer owner, boolean lost) {
        Integer id = MARKED.remove(owner.getUUID());
        if (id == null) return false;
        Mob pet = PetManager.activeEntity(owner);
        // Only a pet target that is the marked entity is cleared; any other target stays.
        if (pet != null && pet.getTarget() != null && pet.getTarget().getId() == id) {
            pet.setTarget(null);
        }
        Network.sendTarget(owner, -1);
        owner.sendOverlayMessage(Component.translatable(lost ? "msg.milatec.target.lost"
                : "msg.milatec.target.cleared").withStyle(ChatFormatting.GRAY));
        return true;
    }

    /**
     * Drops both entries without packets or messages.
     */
    public static void forget(UUID player) {
        MARKED.remove(player);
        ORDERS.remove(player);
    }

    /** Unified targeting rule shared by goals and brains. */
    public static boolean isValidTarget(Mob pet, ServerPlayer owner, Entity e) {
        if (e != null && e != pet) {
            Integer m = MARKED.get(owner.getUUID());
            // A marked entity is judged by isMarkable alone, so marked creepers, snow golems and
            // iron golems not made by players can be fought.
            if (m != null && m == e.getId()) return isMarkable(owner, e);
        }
        // The instanceof test also rejects null.
        if (!(e instanceof LivingEntity le) || !le.isAlive() || le == owner || le == pet) return false;
        if (e instanceof Player || e instanceof Creeper || PetManager.isPet(e)) return false;
        if (e instanceof IronGolem || e instanceof SnowGolem) return false;
        if (e instanceof OwnableEntity own && own.getOwner() instanceof Player) return false;
        return e.level() == owner.level() && !(e.distanceToSqr(owner) > MAX_TARGET_DIST * MAX_TARGET_DIST);
    }

    /**
     * Aggro priority: no target during a walk order → marked → (not passive) current target →
     * owner's recent attacker → owner's recent victim → pet's recent attacker →
     * (aggressive) mobs targeting owner or pet → nearest visible hostile mob.
     */
    public static LivingEntity findTarget(Mob pet, ServerPlayer owner) {
        // walk orders beat all threats, even explicit marks
        if (PetCombat.order(owner) != null) return null;
        LivingEntity mk = PetCombat.marked(owner);
        if (mk != null) return mk;

        // a passive pet only fights marked targets
        PetData.Mode mode = PetManager.data(owner).mode;
        if (mode == PetData.Mode.PASSIVE) return null;

        LivingEntity cur = pet.getTarget();
        // A still-valid current target wins over every later source.
        if (cur != null && isValidTarget(pet, owner, cur)) return cur;
        LivingEntity attacker = owner.getLastHurtByMob();
        // Each recent-source check needs the event within RECENT ticks of that entity's own
        // tickCount, plus a valid target.
        if (attacker != null && owner.tickCount - owner.getLastHurtByMobTimestamp() < RECENT
                && isValidTarget(pet, owner, attacker)) return attacker;
        LivingEntity victim = owner.getLastHurtMob();
        if (victim != null && owner.tickCount - owner.getLastHurtMobTimestamp() < RECENT
                && isValidTarget(pet, owner, victim)) return victim;
        LivingEntity own = pet.getLastHurtByMob();
        if (own != null && pet.tickCount - pet.getLastHurtByMobTimestamp() < RECENT
                && isValidTarget(pet, owner, own)) return own;

        // an aggressive pet first answers mobs targeting the owner or itself
        if (mode == PetData.Mode.AGGRESSIVE) {
            // The box reaches 12 blocks around the owner, half the 24-block target limit; the mob
            // closest to the pet wins.
            List<Mob> threats = owner.level().getEntitiesOfClass(Mob.class,
                    owner.getBoundingBox().inflate(MAX_TARGET_DIST / 2),
                    m -> (m.getTarget() == owner || m.getTarget() == pet)
                            && isValidTarget(pet, owner, m));
            if (!threats.isEmpty()) {
                // min() runs only on a non-empty list, so get() has a value.
                return threats.stream().min(java.util.Comparator.comparingDouble(
                        m -> m.distanceToSqr(pet))).get();
            }
        }

        // then seeks the nearest visible hostile, non-neutral mob
        if (mode == PetData.Mode.AGGRESSIVE) {
            // Same box, but only hostile non-neutral mobs the pet can see.
            List<Mob> enemies = owner.level().getEntitiesOfClass(Mob.class,
                    owner.getBoundingBox().inflate(MAX_TARGET_DIST / 2),
                    m -> m instanceof Enemy && !(m instanceof NeutralMob)
                            && isValidTarget(pet, owner, m)
                            && pet.getSensing().hasLineOfSight(m));
            if (!enemies.isEmpty()) {
                return enemies.stream().min(java.util.Comparator.comparingDouble(
                        m -> m.distanceToSqr(pet))).get();
            }
        }
        return null;
    }
}

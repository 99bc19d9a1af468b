package de.milatec.pet;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Allay item collection: the allay picks up item drops around its owner and brings
 * them to him.
 *
 * Behaviour:
 * <ol>
 *   <li>not carrying anything: scan for item drops within the radius around the
 *       owner (radius grows with the perk level), fly to the nearest one and pick
 *       it up.</li>
 *   <li>Carrying anything: follow the owner and drop the items as an item entity at
 *       his feet, without pickup delay.</li>
 * </ol>
 */
final class AllayCollect {

    /** carried stack and current target item per allay */
    private static final Map<Mob, ItemStack> CARRY =
            new IdentityHashMap<>();
    /**
     * Both maps hold allays by reference and are cleared only by pickUp, deliver and release.
     * Without a release call an entry remains.
     */
    private static final Map<Mob, ItemEntity> TARGET =
            new IdentityHashMap<>();

    private AllayCollect() {}

    /** Collection radius in blocks: 5 at level 0 → 17.5 at level 125. */
    static double radius(int perkLevel) {
        // Level is clamped to 0..125; level 50 gives 10.0 blocks.
        return 5.0 + 0.1 * Math.min(Perks.MAX_PERK, Math.max(0, perkLevel));
    }

    /** Speed increment: +0.500 % per level → +62.5 % at 125. */
    static double speedBonus(int perkLevel) {
        // Level 50 gives 0.25, i.e. +25 %.
        return 0.005 * Math.min(Perks.MAX_PERK, Math.max(0, perkLevel));
    }

    private static float speed(int perkLevel) {
        // Base speed 1.6; level 50 gives 1.6 × 1.25 = 2.0.
        return (float) (1.6 * (1.0 + speedBonus(perkLevel)));
    }

    /** one tick of the collect behaviour for the given allay and owner */
    static void tick(Allay allay, ServerPlayer owner, int perkLevel) {
        Brain<Allay> brain = allay.getBrain();

        // reconcile: an item in hand that is not tracked yet counts as carried
        if (!CARRY.containsKey(allay) && !allay.getMainHandItem().isEmpty()) {
            CARRY.put(allay, allay.getMainHandItem().copy());
            TARGET.remove(allay);
        }

        ItemStack carried = CARRY.get(allay);
        if (carried != null) {
            // carrying: fly to the owner and deliver within 2.5 blocks
            brain.eraseMemory(MemoryModuleType.LIKED_PLAYER);
            brain.setMemory(MemoryModuleType.WALK_TARGET,
                    new WalkTarget(new EntityTracker(owner, true), speed(perkLevel), 1));
            // 6.25 is 2.5 squared.
            if (allay.distanceToSqr(owner) < 6.25) deliver(allay, owner, carried);
            return;
        }

        // drop the current target when it has vanished or is too far from the owner;
        // scan for the nearest item drop only every 10 ticks
        ItemEntity target = TARGET.get(allay);
        // A target is kept up to radius² × 1.5, about 1.22 × radius. At level 0 the scan reaches 5
        // blocks and a target is kept to about 6.1 blocks, so a drop just past the edge is not
        // abandoned at once.
        if (target != null && (!target.isAlive()
                || target.distanceToSqr(owner) > radius(perkLevel) * radius(perkLevel) * 1.5)) {
            TARGET.remove(allay);
            target = null;
        }
        // Scans run only on ticks divisible by 10; until then the allay stays idle by the owner.
        if (target == null && allay.tickCount % 10 == 0) {
            double r = radius(perkLevel);
            // The box is a cube, and the distance check trims it to a sphere. Drops within 2.5
            // blocks of the owner are excluded, which includes the allay's own deliveries. Drops
            // already targeted by another allay are excluded too.
            target = owner.level().getEntitiesOfClass(ItemEntity.class,
                            owner.getBoundingBox().inflate(r),
                            it -> it.isAlive() && !it.hasPickUpDelay()
                                    && it.distanceToSqr(owner) > 6.25
                                    && it.distanceToSqr(owner) <= r * r
                                    && !TARGET.containsValue(it))
                    .stream()
                    .min(java.util.Comparator.comparingDouble(it -> it.distanceToSqr(allay)))
                    .orElse(null);
            if (target != null) TARGET.put(allay, target);
        }
        if (target == null) {
            // nothing to do → stay by the owner
            brain.setMemory(MemoryModuleType.LIKED_PLAYER, owner.getUUID());
            return;
        }
        brain.eraseMemory(MemoryModuleType.LIKED_PLAYER);
        brain.setMemory(MemoryModuleType.WALK_TARGET,
                new WalkTarget(new EntityTracker(target, false), speed(perkLevel), 0));
        // 2.25 is 1.5 squared.
        if (allay.distanceToSqr(target) < 2.25) pickUp(allay, target);
    }

    private static void pickUp(Allay allay, ItemEntity item) {
        // The stack is copied before discard, so the carried stack is independent of the removed
        // entity.
        ItemStack stack = item.getItem().copy();
        item.discard();
        TARGET.remove(allay);
        CARRY.put(allay, stack);
        // The hand holds its own copy; CARRY is what gets delivered, and the hand is emptied at
        // delivery.
        allay.setItemInHand(InteractionHand.MAIN_HAND, stack.copy()); // visuell: Allay hält es
        allay.level().playSound(null, allay.blockPosition(), SoundEvents.ALLAY_ITEM_TAKEN,
                SoundSource.NEUTRAL, 0.8f, 1.0f);
    }

    private static void deliver(Allay allay, ServerPlayer owner, ItemStack stack) {
        CARRY.remove(allay);
        allay.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The drop lands at the owner's feet, not the allay's.
        drop(owner.level(), owner, stack);
        allay.level().playSound(null, allay.blockPosition(), SoundEvents.ALLAY_THROW,
                SoundSource.NEUTRAL, 0.8f, 1.0f);
        PetGates.event(owner, PetGates.ALLAY_PULL, stack.getCount());
        PetTraining.onGift(owner, 0.25f);
    }

    private static void drop(ServerLevel level, Entity at, ItemStack stack) {
        ItemEntity it = new ItemEntity(level, at.getX(), at.getY() + 0.3, at.getZ(), stack);
        // With no pickup delay the owner collects it at once.
        it.setNoPickUpDelay();
        level.addFreshEntity(it);
    }

    /** forgets the allay's target and drops whatever it still carries */
    static void release(Mob mob) {
        TARGET.remove(mob);
        ItemStack stack = CARRY.remove(mob);
        // Nothing is dropped for an empty stack or outside a server level.
        if (stack != null && !stack.isEmpty() && mob.level() instanceof ServerLevel level) {
            mob.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            drop(level, mob, stack);
        }
    }
}

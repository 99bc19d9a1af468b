// Stand-in for Minecraft's Enderman.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Enderman extends Monster implements NeutralMob {
    public Enderman(EntityType<? extends Enderman> type, Level level) {
        super(type, level);
    }
    private EntityReference<LivingEntity> angerTarget;

    @Override
    public EntityReference<LivingEntity> getPersistentAngerTarget() {
        return angerTarget;
    }

    @Override
    public void setPersistentAngerTarget(EntityReference<LivingEntity> target) {
        angerTarget = target;
    }

    /** A player staring at the enderman makes it angry (called by the look check each tick). */
    boolean isBeingStaredBy(Player player) {
        return player.distanceToSqr(this) < 64 * 64;
    }

    /** The stare check of a tick: an enderman stared at targets that player. */
    public void checkStare(Player player) {
        if (isBeingStaredBy(player)) {
            setTarget(player);
            angerTarget = new EntityReference<>(player);
        }
    }
}

// Stand-in for Minecraft's EnderDragon: its death in the End wins the dragon fight.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob implements Enemy {
    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Reports the kill at once; Minecraft reports it when the death animation ends.
        if (level() instanceof ServerLevel level && level.getDragonFight() != null) level.getDragonFight().setDragonKilled(this);
    }
}

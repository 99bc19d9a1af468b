// Stand-in for Minecraft's Dolphin.
package net.minecraft.world.entity.animal.dolphin;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Dolphin extends AgeableMob {
    public Dolphin(EntityType<? extends Dolphin> type, Level level) {
        super(type, level);
    }
    @Override
    public boolean canAttack(LivingEntity target) {
        return super.canAttack(target);
    }
}

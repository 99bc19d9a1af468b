// Stand-in for Minecraft's AbstractPiglin.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class AbstractPiglin extends Monster {
    private boolean immuneToZombification;

    protected AbstractPiglin(EntityType<? extends AbstractPiglin> type, Level level) {
        super(type, level);
    }

    /**
     * Only stored here; nothing in this stub turns a piglin into a zombified piglin.
     */
    public void setImmuneToZombification(boolean immune) {
        immuneToZombification = immune;
    }

    public boolean isAdult() {
        return !isBaby();
    }
}

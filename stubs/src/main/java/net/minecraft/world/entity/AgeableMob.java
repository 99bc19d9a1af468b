// Stand-in for Minecraft's AgeableMob: age below zero is a baby.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;
    private boolean ageLocked;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public void setAge(int age) {
        this.age = age;
    }

    protected void setAgeLocked(boolean locked) {
        ageLocked = locked;
    }

    @Override
    public boolean isBaby() {
        return age < 0;
    }

    @Override
    public void setBaby(boolean baby) {
        age = baby ? -24000 : 0;
    }

    @Override
    public void tick() {
        super.tick();
        // Only baby ages move here, whereas Minecraft also counts a positive age down toward zero.
        if (!ageLocked && age < 0) age++;
    }
}

// Stand-in for Minecraft's Piglin.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Piglin extends AbstractPiglin {
    public Piglin(EntityType<? extends Piglin> type, Level level) {
        super(type, level);
    }

    /** Picks up gold lying next to it and barters it, as its brain does. */
    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level) || !isAdult()) return;
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.5), i -> i.isAlive())) {
            PiglinAi.pickUpItem(level, this, item);
        }
    }
}

// Stand-in for Minecraft's Warden.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.monster.Monster;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }
    private final Map<LivingEntity, Integer> anger = new HashMap<>();

    public Optional<LivingEntity> getEntityAngryAt() {
        return anger.entrySet().stream().filter(e -> e.getKey().isAlive()).max(Map.Entry.comparingByValue()).map(Map.Entry::getKey);
    }

    /**
     * Ignores playSound and never caps the sum; Minecraft clamps warden anger at 150.
     */
    public void increaseAngerAt(LivingEntity e, int amount, boolean playSound) {
        anger.merge(e, amount, Integer::sum);
    }

    public void clearAnger(LivingEntity e) {
        anger.remove(e);
    }
}

// Stand-in for Minecraft's Brain: memories (with expiry) and walking to the WALK_TARGET.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;

public class Brain<E> {
    private final Mob mob;
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiry = new HashMap<>();

    public Brain(Mob mob) {
        this.mob = mob;
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemoryInternal(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }

    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        // Any memory type can be read here; the game throws for a type the brain has not
        // registered.
        return getMemoryInternal(type);
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return memories.containsKey(type);
    }

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        memories.put(type, value);
        expiry.remove(type);
    }

    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ticks) {
        memories.put(type, value);
        expiry.put(type, ticks);
    }

    public void eraseMemory(MemoryModuleType<?> type) {
        memories.remove(type);
        expiry.remove(type);
    }

    /** Counts down expiring memories and walks toward the walk target, dropping it on arrival. */
    public void tick() {
        expiry.replaceAll((k, v) -> v - 1);
        expiry.entrySet().removeIf(e -> {
            if (e.getValue() > 0) return false;
            memories.remove(e.getKey());
            return true;
        });
        // The game walks to WALK_TARGET only through a behavior such as MoveToTargetSink; here
        // every brain does it each tick.
        Object w = memories.get(MemoryModuleType.WALK_TARGET);
        if (w instanceof WalkTarget t) {
            if (mob.position().distanceTo(t.getTarget().currentPosition()) <= t.getCloseEnoughDist() + 0.5) {
                eraseMemory(MemoryModuleType.WALK_TARGET);
                mob.getNavigation().stop();
            } else {
                var p = t.getTarget().currentPosition();
                mob.getNavigation().moveTo(p.x, p.y, p.z, t.getSpeedModifier());
            }
        }
    }
}

// Stand-in for Minecraft's GoalSelector: runs the usable goals by priority, one per flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class GoalSelector {
    private final List<Wrapped> goals = new ArrayList<>();
    private final Map<Goal.Flag, Wrapped> locked = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new Wrapped(priority, goal));
        goals.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (Wrapped w : List.copyOf(goals)) {
            if (!filter.test(w.goal)) continue;
            if (w.running) stop(w);
            goals.remove(w);
        }
    }

    public void tick() {
        for (Wrapped w : goals) if (w.running && !w.goal.canContinueToUse()) stop(w);
        for (Wrapped w : goals) {
            // A running goal with a larger priority number is displaced with no check that it can
            // be interrupted, unlike Minecraft, which asks the goal first.
            if (w.running || !free(w) || !w.goal.canUse()) continue;
            for (Goal.Flag f : w.goal.getFlags()) {
                Wrapped old = locked.get(f);
                if (old != null) stop(old);
                locked.put(f, w);
            }
            w.running = true;
            w.goal.start();
        }
        for (Wrapped w : goals) if (w.running) w.goal.tick();
    }

    private boolean free(Wrapped w) {
        for (Goal.Flag f : w.goal.getFlags()) {
            Wrapped old = locked.get(f);
            if (old != null && old.priority <= w.priority) return false;
        }
        return true;
    }

    private void stop(Wrapped w) {
        w.running = false;
        locked.values().removeIf(x -> x == w);
        w.goal.stop();
    }

    private static final class Wrapped {
        final int priority;
        final Goal goal;
        boolean running;

        Wrapped(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}

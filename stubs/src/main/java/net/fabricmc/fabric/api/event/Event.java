// Stand-in for Fabric API's Event: listeners in ordered phases, called through one invoker.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

/**
 * Holds the listeners of one callback type. Listeners sit in phases; the phases run in the order
 * given by {@link #addPhaseOrdering}, and phases without an ordering between them run in the order
 * they were first named (the default phase is named first). Within a phase, listeners run in the
 * order they were registered. The host fires the event with {@code EVENT.invoker().method(...)}.
 */
public final class Event<T> {
    public static final Identifier DEFAULT_PHASE = Identifier.fromNamespaceAndPath("fabric", "default");

    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private final Map<Identifier, List<T>> phases = new LinkedHashMap<>();
    private final Map<Identifier, Set<Identifier>> before = new HashMap<>(); // phase -> phases that run after it
    private volatile T invoker;

    private Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        phases.put(DEFAULT_PHASE, new ArrayList<>());
        rebuild();
    }

    /** Creates an event whose invoker is built from the current listeners, in run order. */
    public static <T> Event<T> create(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<>(type, invokerFactory);
    }

    /** The object that calls every listener; rebuilt whenever a listener or an ordering is added. */
    public T invoker() {
        return invoker;
    }

    public void register(T listener) {
        register(DEFAULT_PHASE, listener);
    }

    public synchronized void register(Identifier phase, T listener) {
        Objects.requireNonNull(phase, "phase");
        Objects.requireNonNull(listener, "listener");
        phases.computeIfAbsent(phase, p -> new ArrayList<>()).add(listener);
        rebuild();
    }

    /** Makes every listener of {@code first} run before every listener of {@code second}. */
    public synchronized void addPhaseOrdering(Identifier first, Identifier second) {
        Objects.requireNonNull(first, "first");
        Objects.requireNonNull(second, "second");
        if (first.equals(second)) throw new IllegalArgumentException("A phase cannot run before itself: " + first);
        phases.computeIfAbsent(first, p -> new ArrayList<>());
        phases.computeIfAbsent(second, p -> new ArrayList<>());
        before.computeIfAbsent(first, p -> new LinkedHashSet<>()).add(second);
        rebuild();
    }

    private void rebuild() {
        List<T> all = new ArrayList<>();
        for (Identifier phase : phaseOrder()) all.addAll(phases.get(phase));
        @SuppressWarnings("unchecked")
        T[] array = (T[]) Array.newInstance(type, all.size());
        invoker = invokerFactory.apply(all.toArray(array));
    }

    /** Topological order of the phases; among phases that are free to run, the first named goes first. */
    private List<Identifier> phaseOrder() {
        Map<Identifier, Integer> waiting = new HashMap<>();
        for (Identifier p : phases.keySet()) waiting.put(p, 0);
        before.forEach((first, seconds) -> seconds.forEach(s -> waiting.merge(s, 1, Integer::sum)));
        List<Identifier> order = new ArrayList<>();
        Set<Identifier> left = new LinkedHashSet<>(phases.keySet());
        while (!left.isEmpty()) {
            Identifier next = null;
            for (Identifier p : left) {
                if (waiting.get(p) == 0) {
                    next = p;
                    break;
                }
            }
            if (next == null) { // a cycle: the rest runs in the order the phases were named
                order.addAll(left);
                break;
            }
            left.remove(next);
            order.add(next);
            for (Identifier s : before.getOrDefault(next, Set.of())) waiting.merge(s, -1, Integer::sum);
        }
        return order;
    }
}

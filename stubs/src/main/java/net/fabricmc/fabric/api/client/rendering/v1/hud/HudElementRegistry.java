// Stand-in for Fabric API's HudElementRegistry: the ordered HUD layers the game draws each frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    /** In drawing order; the game's own layers draw nothing visible in the stand-in. */
    private static final List<Map.Entry<Identifier, HudElement>> ELEMENTS =
            new ArrayList<>(List.of(Map.entry(VanillaHudElements.HOTBAR, (HudElement) (g, d) -> { })));

    private HudElementRegistry() {
    }

    /** Adds an element drawn right after the layer {@code after}; an unknown layer or a taken id is an error. */
    public static synchronized void attachElementAfter(Identifier after, Identifier id, HudElement element) {
        int at = -1;
        for (int i = 0; i < ELEMENTS.size(); i++) {
            if (ELEMENTS.get(i).getKey().equals(id)) throw new IllegalArgumentException("HUD element " + id + " already exists");
            if (ELEMENTS.get(i).getKey().equals(after)) at = i;
        }
        if (at < 0) throw new IllegalArgumentException("No HUD element " + after);
        ELEMENTS.add(at + 1, Map.entry(id, element));
    }

    /** Host side: the elements in drawing order. */
    public static synchronized List<HudElement> elements() {
        return ELEMENTS.stream().map(Map.Entry::getValue).toList();
    }
}

// Stand-in for Minecraft's KeyMapping: a named action bound to a key; each press queues a click.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** The mappings that receive key input (the game's and the registered ones), by name. */
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final Category category;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) {
        this.name = name;
        this.key = InputConstants.Type.KEYSYM.getOrCreate(keyCode);
        this.category = category;
    }

    /** Takes one queued click; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(KeyEvent event) {
        return key.type() == InputConstants.Type.KEYSYM && key.value() != InputConstants.UNKNOWN.value()
                && key.value() == event.key();
    }

    public boolean matchesMouse(MouseButtonEvent event) {
        return key.type() == InputConstants.Type.MOUSE && key.value() == event.button();
    }

    // ---- host side ----

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    /** The key went down: held, and one more click queued. */
    public void press() {
        down = true;
        clickCount++;
    }

    public void release() {
        down = false;
    }

    /** Lets the mapping receive key input; a name already taken is an error. */
    public static synchronized void register(KeyMapping mapping) {
        if (ALL.containsKey(mapping.name)) throw new IllegalArgumentException("Key mapping " + mapping.name + " already exists");
        ALL.put(mapping.name, mapping);
    }

    /** The registered mapping of that name, or null. */
    public static synchronized KeyMapping get(String name) {
        return ALL.get(name);
    }

    /** The registered mappings bound to the key. */
    public static synchronized List<KeyMapping> boundTo(InputConstants.Key key) {
        List<KeyMapping> list = new ArrayList<>();
        if (key.value() == InputConstants.UNKNOWN.value()) return list;
        for (KeyMapping k : ALL.values()) if (k.key.equals(key)) list.add(k);
        return list;
    }

    /** A group of mappings in the controls list. */
    public record Category(Identifier id) {
        private static final List<Category> CATEGORIES = new ArrayList<>();

        public static synchronized Category register(Identifier id) {
            for (Category c : CATEGORIES) if (c.id.equals(id)) throw new IllegalArgumentException("Key category " + id + " already exists");
            Category c = new Category(id);
            CATEGORIES.add(c);
            return c;
        }
    }
}

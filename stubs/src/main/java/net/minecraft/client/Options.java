// Stand-in for Minecraft's Options: the game's own key mappings the mod reads.
package net.minecraft.client;

import net.minecraft.resources.Identifier;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69,
            KeyMapping.Category.register(Identifier.withDefaultNamespace("inventory")));

    Options() {
        KeyMapping.register(keyInventory);
    }
}

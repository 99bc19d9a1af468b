// Stand-in for Minecraft's LootContextParams (the keys of a loot roll's parameters).
package net.minecraft.world.level.storage.loot.parameters;

public final class LootContextParams {
    public static final String THIS_ENTITY = "this_entity";
    public static final String BLOCK_STATE = "block_state";
    public static final String TOOL = "tool";

    private LootContextParams() {
    }
}

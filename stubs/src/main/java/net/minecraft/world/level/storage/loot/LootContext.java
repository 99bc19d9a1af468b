// Stand-in for Minecraft's LootContext: the parameters a loot roll was made with (the keys are LootContextParams' fields).
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

public class LootContext {
    private final Map<Object, Object> params = new HashMap<>();

    /** Host side: sets a parameter, for example LootContextParams.BLOCK_STATE. */
    public LootContext withParameter(Object param, Object value) {
        params.put(param, value);
        return this;
    }

    public boolean hasParameter(Object param) {
        return params.containsKey(param);
    }

    /** The parameter's value, or null. */
    @SuppressWarnings("unchecked")
    public <T> T getOptional(Object param) {
        return (T) params.get(param);
    }
}

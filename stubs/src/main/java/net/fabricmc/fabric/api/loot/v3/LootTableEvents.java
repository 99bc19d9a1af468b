// Stand-in for Fabric API's LootTableEvents.
package net.fabricmc.fabric.api.loot.v3;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;

public final class LootTableEvents {
    private LootTableEvents() {
    }

    /**
     * Fired by the host after a loot table rolled its drops (block drops, entity drops, chests);
     * listeners may change the mutable {@code drops} list in place.
     */
    public static final Event<ModifyDrops> MODIFY_DROPS = Event.create(ModifyDrops.class, listeners -> (table, context, drops) -> {
        for (ModifyDrops l : listeners) l.modifyLootTableDrops(table, context, drops);
    });

    @FunctionalInterface
    public interface ModifyDrops {
        void modifyLootTableDrops(Holder<LootTable> table, LootContext context, List<ItemStack> drops);
    }
}

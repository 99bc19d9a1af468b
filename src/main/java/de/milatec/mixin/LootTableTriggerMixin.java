/*
 * Reports one PetGates event whenever the loot-table advancement trigger fires. The key is LOOT
 * plus the last segment of the table's path.
 */
package de.milatec.mixin;

import de.milatec.pet.PetGates;

import net.minecraft.advancements.triggers.LootTableTrigger;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports each opened loot table by the last segment of its path. */
@Mixin(LootTableTrigger.class)
public class LootTableTriggerMixin {
    @Inject(method = "trigger", at = @At("HEAD"))
    private void milatec$loot(ServerPlayer player, ResourceKey<LootTable> table, CallbackInfo ci) {
        String path = table.identifier().getPath();
        // When the path has no slash, lastIndexOf gives -1 and the whole path is used.
        // "chests/end_city_treasure" gives "end_city_treasure", so tables in different folders
        // with the same last segment share a key.
        PetGates.event(player, PetGates.LOOT + path.substring(path.lastIndexOf('/') + 1), 1);
    }
}

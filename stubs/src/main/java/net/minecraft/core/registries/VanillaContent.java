// Stand-in for the game's bootstrap: registers the vanilla content in order and fills the built-in tags.
package net.minecraft.core.registries;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/**
 * The tags get short fixed member lists, unlike Minecraft's tags, which come from data packs and
 * hold more: the game's undead tag also has skeletons, its axes tag wooden axes and its crops tag
 * potatoes.
 */
final class VanillaContent {
    private VanillaContent() {
    }

    static void bootstrap() {
        Fluids.EMPTY.getClass();
        EntityTypes.ZOMBIE.getClass();
        Blocks.AIR.getClass();
        Items.AIR.getClass();
        for (String t : new String[] {"plains", "desert", "jungle", "savanna", "snow", "swamp", "taiga"})
            Registry.register(BuiltInRegistries.VILLAGER_TYPE, t, new VillagerType(t));
        // This home type matches no block states, while Minecraft's matches every bed.
        Registry.register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, "home", new PoiType(Set.of(), 1, 1));
        Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, "none", new VillagerProfession(
                net.minecraft.network.chat.Component.translatable("entity.minecraft.villager.none"), h -> false, h -> false,
                com.google.common.collect.ImmutableSet.of(), com.google.common.collect.ImmutableSet.of(), null,
                it.unimi.dsi.fastutil.ints.Int2ObjectMap.ofEntries()));
        BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, Fluids.WATER);
        BuiltInRegistries.FLUID.bindTag(FluidTags.LAVA, Fluids.LAVA);
        BuiltInRegistries.ENTITY_TYPE.bindTag(EntityTypeTags.UNDEAD, EntityTypes.ZOMBIE, EntityTypes.WITHER_SKELETON);
        BuiltInRegistries.ITEM.bindTag(ItemTags.FISHES, Items.COD, Items.SALMON, Items.PUFFERFISH, Items.TROPICAL_FISH,
                Items.COOKED_COD, Items.COOKED_SALMON);
        BuiltInRegistries.ITEM.bindTag(ItemTags.AXES, item("iron_axe"), item("diamond_axe"));
        BuiltInRegistries.BLOCK.bindTag(BlockTags.CROPS, block("wheat"), block("carrots"));
    }

    private static net.minecraft.world.item.Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id));
    }

    private static net.minecraft.world.level.block.Block block(String id) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(id));
    }
}

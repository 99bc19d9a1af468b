// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, plus air, water, lava, ores and ground.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().noCollision());
    /**
     * Water and lava are plain Blocks here, not Minecraft's LiquidBlock.
     */
    public static final Block WATER = register("water", BlockBehaviour.Properties.of().noCollision());
    public static final Block LAVA = register("lava", BlockBehaviour.Properties.of().noCollision());
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", BlockBehaviour.Properties.of());
    public static final Block ANDESITE = register("andesite", BlockBehaviour.Properties.of());
    /**
     * Marked without collision, though Minecraft's bamboo has a thin collision box.
     */
    public static final Block BAMBOO = register("bamboo", BlockBehaviour.Properties.of().noCollision());
    public static final Block BEEHIVE = Registry.register(BuiltInRegistries.BLOCK, key("beehive"), new BeehiveBlock(BlockBehaviour.Properties.of().setId(key("beehive"))));
    public static final Block BEE_NEST = Registry.register(BuiltInRegistries.BLOCK, key("bee_nest"), new BeehiveBlock(BlockBehaviour.Properties.of().setId(key("bee_nest"))));
    public static final Block BLUE_ICE = register("blue_ice", BlockBehaviour.Properties.of());
    public static final Block CACTUS = register("cactus", BlockBehaviour.Properties.of());
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", BlockBehaviour.Properties.of());
    public static final Block COBBLESTONE = register("cobblestone", BlockBehaviour.Properties.of());
    public static final Block DEEPSLATE = register("deepslate", BlockBehaviour.Properties.of());
    public static final Block DIORITE = register("diorite", BlockBehaviour.Properties.of());
    public static final Block GRANITE = register("granite", BlockBehaviour.Properties.of());
    public static final Block ICE = register("ice", BlockBehaviour.Properties.of());
    public static final Block PACKED_ICE = register("packed_ice", BlockBehaviour.Properties.of());
    public static final Block SCULK = register("sculk", BlockBehaviour.Properties.of());
    public static final Block SCULK_CATALYST = register("sculk_catalyst", BlockBehaviour.Properties.of());
    public static final Block SCULK_SENSOR = register("sculk_sensor", BlockBehaviour.Properties.of());
    public static final Block SCULK_SHRIEKER = register("sculk_shrieker", BlockBehaviour.Properties.of());
    public static final Block SCULK_VEIN = register("sculk_vein", BlockBehaviour.Properties.of().noCollision());
    public static final Block SPAWNER = register("spawner", BlockBehaviour.Properties.of());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of());
    public static final Block SUGAR_CANE = register("sugar_cane", BlockBehaviour.Properties.of().noCollision());
    public static final Block TUFF = register("tuff", BlockBehaviour.Properties.of());
    public static final Block WHEAT = register("wheat", new CropBlock(BlockBehaviour.Properties.of().noCollision().setId(key("wheat"))));
    public static final Block CARROTS = register("carrots", new CropBlock(BlockBehaviour.Properties.of().noCollision().setId(key("carrots"))));
    public static final Block DIRT = register("dirt", BlockBehaviour.Properties.of());
    public static final Block IRON_ORE = register("iron_ore", BlockBehaviour.Properties.of());
    public static final Block GOLD_ORE = register("gold_ore", BlockBehaviour.Properties.of());
    public static final Block COPPER_ORE = register("copper_ore", BlockBehaviour.Properties.of());

    private Blocks() {
    }

    private static ResourceKey<Block> key(String id) {
        return ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(id));
    }

    private static Block register(String id, BlockBehaviour.Properties props) {
        return register(id, new Block(props.setId(key(id))));
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, key(id), block);
    }
}

// Stand-in for Minecraft's Items: the vanilla items the mod and its data files name, plus a spawn egg per entity type.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item AMETHYST_SHARD = register("amethyst_shard");
    public static final Item APPLE = register("apple");
    public static final Item ARROW = register("arrow");
    public static final Item BAMBOO = register("bamboo");
    public static final Item BEETROOT_SEEDS = register("beetroot_seeds");
    public static final Item BLAZE_ROD = register("blaze_rod");
    public static final Item BLUE_EGG = register("blue_egg", new Item.Properties().stacksTo(16));
    public static final Item BONE = register("bone");
    public static final Item BOOK = register("book");
    /**
     * Stacks to 1 here, though Minecraft's empty bowl stacks to 64.
     */
    public static final Item BOWL = register("bowl", new Item.Properties().stacksTo(1));
    public static final Item BREAD = register("bread");
    public static final Item BROWN_EGG = register("brown_egg", new Item.Properties().stacksTo(16));
    public static final Item CARROT = register("carrot");
    public static final Item CHORUS_FRUIT = register("chorus_fruit");
    public static final Item COBBLESTONE = register("cobblestone");
    public static final Item COD = register("cod");
    public static final Item CONDUIT = register("conduit");
    public static final Item COOKED_BEEF = register("cooked_beef");
    public static final Item COOKED_COD = register("cooked_cod");
    public static final Item COOKED_SALMON = register("cooked_salmon");
    public static final Item COPPER_INGOT = register("copper_ingot");
    public static final Item DANDELION = register("dandelion");
    public static final Item DIAMOND = register("diamond");
    public static final Item DIAMOND_BLOCK = register("diamond_block");
    public static final Item DRIED_GHAST = register("dried_ghast");
    public static final Item ECHO_SHARD = register("echo_shard");
    public static final Item EGG = register("egg", new Item.Properties().stacksTo(16));
    public static final Item EMERALD = register("emerald");
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item.Properties().stacksTo(1));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item.Properties().stacksTo(16));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle");
    public static final Item GHAST_TEAR = register("ghast_tear");
    public static final Item GLASS = register("glass");
    public static final Item GLASS_BOTTLE = register("glass_bottle");
    public static final Item GOLDEN_APPLE = register("golden_apple");
    public static final Item GOLDEN_CARROT = register("golden_carrot");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item KELP = register("kelp");
    public static final Item LAPIS_LAZULI = register("lapis_lazuli");
    public static final Item MELON_SEEDS = register("melon_seeds");
    public static final Item MUSHROOM_STEW = register("mushroom_stew", new Item.Properties().stacksTo(1));
    /**
     * Stacks to 1 here, though Minecraft's name tag stacks to 64.
     */
    public static final Item NAME_TAG = register("name_tag", new Item.Properties().stacksTo(1));
    public static final Item NETHERITE_INGOT = register("netherite_ingot");
    public static final Item NETHERITE_SCRAP = register("netherite_scrap");
    public static final Item NETHER_STAR = register("nether_star");
    public static final Item PITCHER_POD = register("pitcher_pod");
    public static final Item PRISMARINE_CRYSTALS = register("prismarine_crystals");
    public static final Item PUFFERFISH = register("pufferfish");
    public static final Item PUMPKIN_SEEDS = register("pumpkin_seeds");
    public static final Item RABBIT_FOOT = register("rabbit_foot");
    public static final Item RAW_COPPER = register("raw_copper");
    public static final Item RAW_GOLD = register("raw_gold");
    public static final Item RAW_IRON = register("raw_iron");
    public static final Item RECOVERY_COMPASS = register("recovery_compass", new Item.Properties().stacksTo(1));
    public static final Item REDSTONE = register("redstone");
    public static final Item RED_MUSHROOM = register("red_mushroom");
    public static final Item ROTTEN_FLESH = register("rotten_flesh");
    public static final Item SADDLE = register("saddle", new Item.Properties().stacksTo(1));
    public static final Item SALMON = register("salmon");
    public static final Item SEAGRASS = register("seagrass");
    public static final Item SHEARS = register("shears", new Item.Properties().stacksTo(1));
    public static final Item SLIME_BALL = register("slime_ball");
    public static final Item SLIME_BLOCK = register("slime_block");
    public static final Item SPONGE = register("sponge");
    public static final Item SUSPICIOUS_STEW = register("suspicious_stew", new Item.Properties().stacksTo(1));
    public static final Item TORCH = register("torch");
    public static final Item TORCHFLOWER_SEEDS = register("torchflower_seeds");
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item.Properties().stacksTo(1));
    public static final Item TROPICAL_FISH = register("tropical_fish");
    public static final Item TROPICAL_FISH_BUCKET = register("tropical_fish_bucket", new Item.Properties().stacksTo(1));
    public static final Item WHEAT_SEEDS = register("wheat_seeds");
    public static final Item WITHER_ROSE = register("wither_rose");
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull");
    public static final Item IRON_AXE = register("iron_axe", new Item.Properties().stacksTo(1));
    public static final Item DIAMOND_AXE = register("diamond_axe", new Item.Properties().stacksTo(1));
    public static final Item IRON_ORE = register("iron_ore");
    public static final Item GOLD_ORE = register("gold_ore");
    public static final Item DIRT = register("dirt");
    public static final Item STONE = register("stone");

    static {
        // Every entity type gets a plain Item as its egg, including types such as the player that
        // have no spawn egg in Minecraft, where eggs are SpawnEggItems.
        for (Identifier id : BuiltInRegistries.ENTITY_TYPE.keySet()) register(id.getPath() + "_spawn_egg");
        for (Block b : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(b);
            // Only blocks with no item of the same id get a BlockItem, so blocks already named
            // above, such as stone or cobblestone, stay plain Items, unlike Minecraft, where they
            // place blocks.
            if (!BuiltInRegistries.ITEM.containsKey(id)) register(id.getPath(), p -> new BlockItem(b, p), new Item.Properties());
        }
    }

    private Items() {
    }

    private static Item register(String id) {
        return register(id, new Item.Properties());
    }

    private static Item register(String id, Item.Properties props) {
        return register(id, Item::new, props);
    }

    private static Item register(String id, java.util.function.Function<Item.Properties, Item> factory, Item.Properties props) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(id));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(props.setId(key)));
    }

}

/*
 * Registers a wood-like camp block that gives off light, together with its block item, while the
 * class initializes. `init` then adds the item to the functional-blocks creative tab and hooks
 * block use. A main-hand right-click on that block without sneaking then opens the expedition
 * screen for the server-side player. Field order matters: the item field wraps the block field, so
 * the block must already be registered when the item is built.
 */
package de.milatec;

import de.milatec.net.Network;

import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Registers the expedition camp block and its item; right-clicking the block
 * opens the expedition screen.
 */
public final class ModBlocks {
    private ModBlocks() {
    }

    public static final ResourceKey<Block> CAMP_KEY = ResourceKey.create(Registries.BLOCK, MilaTec.id("expedition_camp"));
    /**
     * `setId(CAMP_KEY)` gives the properties the same key the block is registered under.
     * `lightLevel` returns 10 for every state. `noOcclusion` keeps the block from hiding the faces
     * of neighbouring blocks.
     */
    public static final Block EXPEDITION_CAMP = Registry.register(BuiltInRegistries.BLOCK, CAMP_KEY,
            new ExpeditionCampBlock(BlockBehaviour.Properties.of().setId(CAMP_KEY).mapColor(MapColor.WOOD)
                    .strength(2.5f).sound(SoundType.WOOD).noOcclusion().lightLevel(s -> 10)));
    /**
     * This field must stay below `EXPEDITION_CAMP`, because static fields initialize in text order
     * and the `BlockItem` is handed the block at construction.
     */
    public static final Item EXPEDITION_CAMP_ITEM = register("expedition_camp",
            p -> new BlockItem(EXPEDITION_CAMP, p), new Item.Properties().useBlockDescriptionPrefix());

    /**
     * Sets the item key on the properties before the factory runs, so the item is built with the
     * same id it is then registered under.
     */
    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties props) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, MilaTec.id(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(props.setId(key)));
    }

    public static void init() {
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS)
                .register(out -> out.accept(EXPEDITION_CAMP_ITEM));
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // Off-hand uses, sneaking players and every other block return `PASS`, so normal
            // handling continues. Filtering to the main hand keeps one click from opening the
            // screen twice.
            if (hand != InteractionHand.MAIN_HAND || player.isShiftKeyDown()
                    || !level.getBlockState(hit.getBlockPos()).is(EXPEDITION_CAMP)) {
                return InteractionResult.PASS;
            }
            // On the client the player is not a `ServerPlayer`, so only the server opens the
            // screen. Both sides still return `SUCCESS`, so the click is consumed there.
            if (player instanceof ServerPlayer sp) Network.openExpeditions(sp);
            return InteractionResult.SUCCESS;
        });
    }
}

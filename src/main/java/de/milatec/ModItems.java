/*
 * Registers a string item component holding a pet type id, then the pet egg and the talent
 * crystal, all while the class initializes. `egg` creates an egg stack and stores a `PetType`'s id
 * in that component. `init` fills the spawn-egg creative tab with one egg per `PetType` and puts
 * the crystal in the ingredients tab. `PET` is declared before the items, so it is registered
 * before any egg stack can be built.
 */
package de.milatec;

import com.mojang.serialization.Codec;

import de.milatec.item.PetEggItem;
import de.milatec.pet.PetType;

import java.util.List;
import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemLore;

/** Registers the pet egg and the talent crystal; the pet type is stored as a component on the egg stack. */
public final class ModItems {
    private ModItems() {
    }

    /** Item component holding the pet type id, synchronized to clients. */
    public static final DataComponentType<String> PET = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            MilaTec.id("pet"), DataComponentType.<String>builder()
                    .persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8).build());

    /**
     * Sets the key on the properties before the factory runs, so each item is built with the id it
     * is registered under.
     */
    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties props) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, MilaTec.id(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(props.setId(key)));
    }

    /**
     * `stacksTo(1)` keeps every egg in its own stack, so eggs carrying different types never
     * merge.
     */
    public static final Item PET_EGG = register("pet_egg", PetEggItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.RARE));

    /**
     * The lore is a default component on every crystal. It stores a translation key, which each
     * client shows in its own language.
     */
    public static final Item TALENT_CRYSTAL = register("talent_crystal", Item::new,
            new Item.Properties().stacksTo(16).rarity(Rarity.EPIC)
                    .component(DataComponents.LORE,
                            new ItemLore(List.of(Component.translatable("item.milatec.talent_crystal.hint")))));

    /** Egg stack carrying the given pet type. */
    public static ItemStack egg(PetType type) {
        ItemStack s = new ItemStack(PET_EGG);
        // Stores the type's string id, not the `PetType` object, in the persistent `PET`
        // component.
        s.set(PET, type.id);
        return s;
    }

    public static void init() {
        // All eggs in "Spawn eggs" tab
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.SPAWN_EGGS).register(out -> {
            // Adds one egg per entry, in the order of `PetType.ALL`.
            for (PetType t : PetType.ALL) out.accept(egg(t));
        });
        // Talent crystal in "Ingredients" tab.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.INGREDIENTS)
                .register(out -> out.accept(TALENT_CRYSTAL));
    }
}

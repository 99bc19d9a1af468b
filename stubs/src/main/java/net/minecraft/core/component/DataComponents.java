// Stand-in for Minecraft's DataComponents (the components the mod reads and sets).
package net.minecraft.core.component;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.chicken.ChickenVariant;
import net.minecraft.world.entity.animal.cow.MushroomCow;
import net.minecraft.world.entity.animal.feline.CatVariant;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.animal.wolf.WolfVariant;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.minecraft.world.item.enchantment.Enchantment;

public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<ItemLore> LORE = register("lore");
    public static final DataComponentType<Map<Holder<Enchantment>, Integer>> ENCHANTMENTS = register("enchantments");
    public static final DataComponentType<Map<Holder<Enchantment>, Integer>> STORED_ENCHANTMENTS = register("stored_enchantments");
    public static final DataComponentType<SuspiciousStewEffects> SUSPICIOUS_STEW_EFFECTS = register("suspicious_stew_effects");
    public static final DataComponentType<Holder<WolfVariant>> WOLF_VARIANT = register("wolf/variant");
    public static final DataComponentType<Holder<CatVariant>> CAT_VARIANT = register("cat/variant");
    public static final DataComponentType<Holder<ChickenVariant>> CHICKEN_VARIANT = register("chicken/variant");
    public static final DataComponentType<Holder<VillagerType>> VILLAGER_VARIANT = register("villager/variant");
    public static final DataComponentType<Parrot.Variant> PARROT_VARIANT = register("parrot/variant");
    public static final DataComponentType<Rabbit.Variant> RABBIT_VARIANT = register("rabbit/variant");
    public static final DataComponentType<Axolotl.Variant> AXOLOTL_VARIANT = register("axolotl/variant");
    public static final DataComponentType<MushroomCow.Variant> MOOSHROOM_VARIANT = register("mooshroom/variant");

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String id) {
        // Each type here is built without codecs, so codec() and streamCodec() give null, unlike
        // the game's components, which carry codecs for saving and network sync.
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, id, DataComponentType.<T>builder().build());
    }
}

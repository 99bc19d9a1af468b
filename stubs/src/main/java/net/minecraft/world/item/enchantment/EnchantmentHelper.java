// Stand-in for Minecraft's EnchantmentHelper: enchantments kept in the stack's (stored) enchantments component.
package net.minecraft.world.item.enchantment;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        Map<Holder<Enchantment>, Integer> map = stack.get(DataComponents.ENCHANTMENTS);
        return map == null ? 0 : map.getOrDefault(enchantment, 0);
    }

    /** Host side: enchants a stack. */
    public static void enchant(ItemStack stack, Holder<Enchantment> enchantment, int level) {
        Map<Holder<Enchantment>, Integer> map = new HashMap<>(stack.getOrDefault(DataComponents.ENCHANTMENTS, Map.of()));
        // The level is stored as given, unlike Minecraft's enchantment component, which clamps
        // levels to 255 and drops an enchantment set to zero or below.
        map.put(enchantment, level);
        stack.set(DataComponents.ENCHANTMENTS, map);
    }

    public static ItemStack createBook(EnchantmentInstance instance) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.set(DataComponents.STORED_ENCHANTMENTS, Map.of(instance.enchantment(), instance.level()));
        return book;
    }
}

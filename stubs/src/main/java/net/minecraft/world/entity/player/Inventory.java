// Stand-in for Minecraft's Inventory: 36 main slots (0-8 the hotbar) and a selected slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    private int selected;

    /**
     * 36 here; Minecraft's size also counts the armor and offhand slots.
     */
    public int getContainerSize() {
        return items.size();
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    public int getSelectedSlot() {
        return selected;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    /**
     * Empty here; Minecraft counts each change.
     */
    public void setChanged() {
    }

    /** Merges into stacks of the same item, then into empty slots; false if something is left. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (ItemStack s : items) {
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < s.getMaxStackSize()) {
                int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(n);
                stack.shrink(n);
                if (stack.isEmpty()) return true;
            }
        }
        // Puts the whole remaining stack in one slot, with no split at the max stack size as
        // Minecraft does.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.copy());
                stack.setCount(0);
                return true;
            }
        }
        return false;
    }

    public int countItem(Item item) {
        int n = 0;
        for (ItemStack s : items) if (s.is(item)) n += s.getCount();
        return n;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < items.size(); i++)
            if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(items.get(i), stack)) return i;
        return -1;
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack s = items.get(slot);
        return s.isEmpty() ? ItemStack.EMPTY : s.split(count);
    }

    /** Host side: takes the given number of an item from anywhere in the inventory. */
    public void removeItem(Item item, int count) {
        for (ItemStack s : items) {
            if (count <= 0) return;
            if (!s.is(item)) continue;
            int n = Math.min(count, s.getCount());
            s.shrink(n);
            count -= n;
        }
    }
}

// Stand-in for Minecraft's PiglinAi: picking up gold and bartering it.
package net.minecraft.world.entity.monster.piglin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class PiglinAi {
    private PiglinAi() {
    }

    /** Takes one item from the stack; a gold ingot is bartered at once and the goods are thrown out. */
    public static void pickUpItem(ServerLevel level, Piglin body, ItemEntity itemEntity) {
        ItemStack stack = itemEntity.getItem();
        ItemStack taken = stack.split(1);
        if (stack.isEmpty()) itemEntity.discard();
        if (!taken.is(Items.GOLD_INGOT)) return;
        for (ItemStack s : getBarterResponseItems(body)) {
            ItemEntity out = new ItemEntity(level, body.getX(), body.getY(), body.getZ(), s);
            level.addFreshEntity(out);
        }
    }

    /** One roll of the barter loot. */
    public static List<ItemStack> getBarterResponseItems(Piglin body) {
        List<ItemStack> out = new ArrayList<>();
        int roll = body.getRandom().nextInt(3);
        out.add(roll == 0 ? new ItemStack(Items.ENDER_PEARL, 2) : roll == 1 ? new ItemStack(Items.NETHERITE_SCRAP) : new ItemStack(Items.ARROW, 8));
        return out;
    }
}

/*
 * Pet egg item whose pet type is read from the stack's PET data component and resolved through
 * PetType.byId. The name, tooltip and use handlers each resolve that type first and fall back when
 * it is null: the plain item name, an empty-egg tooltip line, or PASS. On the server, using an egg
 * that has a type unlocks that pet through PetManager.unlock. One egg is consumed only when the
 * unlock succeeds; otherwise the player is told the pet is already owned.
 */
package de.milatec.item;

import de.milatec.ModItems;
import de.milatec.pet.PetManager;
import de.milatec.pet.PetType;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public class PetEggItem extends Item {
    public PetEggItem(Properties properties) {
        super(properties);
    }

    /**
     * A null result is treated by every caller in this class as an egg without a pet type.
     */
    public static PetType typeOf(ItemStack stack) {
        return PetType.byId(stack.get(ModItems.PET));
    }

    @Override
    public Component getName(ItemStack stack) {
        PetType t = typeOf(stack);
        if (t == null) return super.getName(stack);
        // Puts the pet's display name into the translated egg name and colors the whole name with
        // the type's color.
        return Component.translatable("item.milatec.pet_egg.named", t.displayName()).withStyle(t.color);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true; // every pet egg has the enchantment glint
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        PetType t = typeOf(stack);
        if (t == null) {
            builder.accept(Component.translatable("tooltip.milatec.egg.empty").withStyle(ChatFormatting.GRAY));
            return;
        }
        // The tooltip lines appear in this order: flavor text, the type's description, the rarity
        // label in bold pet color, and the usage hint.
        builder.accept(Component.translatable("tooltip.milatec.egg.flavor").withStyle(ChatFormatting.GRAY));
        builder.accept(t.description().withStyle(ChatFormatting.DARK_GRAY));
        builder.accept(t.rarity.petLabel().withStyle(t.color, ChatFormatting.BOLD));
        builder.accept(Component.translatable("tooltip.milatec.egg.use").withStyle(ChatFormatting.YELLOW));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        PetType t = typeOf(stack);
        // An egg without a type does nothing and lets other handlers act.
        if (t == null) return InteractionResult.PASS;

        // Only the server-side player runs the unlock; on the client the method skips this block
        // and returns SUCCESS without touching the stack.
        if (player instanceof ServerPlayer sp) {
            if (!PetManager.unlock(sp, t)) {
                PetManager.msg(sp, Component.translatable("msg.milatec.already_owned").withStyle(ChatFormatting.RED));
                return InteractionResult.FAIL;
            }
            // The egg is consumed only after PetManager.unlock returns true, so the egg for a pet
            // the player already owns stays in the hand.
            stack.consume(1, player);
        }
        return InteractionResult.SUCCESS;
    }

}

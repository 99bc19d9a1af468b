/*
 * Checks how the pet egg behaves when used from the main hand, and how its name and tooltip depend
 * on the pet type stored in it. useInHand puts the egg in the selected hotbar slot and sends a use
 * over the player's connection, so each use takes the same server path as a right-click. The first
 * test covers a first use, a duplicate egg, an egg with no type and a later lock; the second
 * compares the displayed text with translated strings.
 */
package de.milatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import de.milatec.item.PetEggItem;
import de.milatec.pet.PetManager;
import de.milatec.pet.PetType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

/** S3: the pet egg used with a right-click. */
class PetEggTest {
    /**
     * Overwrites the selected slot, so afterwards the main-hand item is the egg or whatever the
     * use left of it; the returned value is the server's interaction result.
     */
    private static InteractionResult useInHand(TestGame game, ItemStack egg) {
        var inv = game.player.getInventory();
        inv.setItem(inv.getSelectedSlot(), egg);
        return game.player.connection.useItem(InteractionHand.MAIN_HAND);
    }

    @Test
    void eggUnlocksItsPetOnceAndIsUsedUp() {
        try (TestGame game = new TestGame()) {
            var p = game.player;
            // A first use records ownership, grants the pets/wolf advancement and consumes the
            // single egg, leaving the hand empty.
            assertEquals(InteractionResult.SUCCESS, useInHand(game, ModItems.egg(PetType.WOLF)));
            assertTrue(PetManager.data(p).owns(PetType.WOLF));
            assertTrue(p.getMainHandItem().isEmpty());
            var unlock = game.server.getAdvancements().get(MilaTec.id("pets/wolf"));
            assertTrue(p.getAdvancements().getOrStartProgress(unlock).isDone());

            // a second wolf egg: "already owned", the egg stays
            assertEquals(InteractionResult.FAIL, useInHand(game, ModItems.egg(PetType.WOLF)));
            // typeOf reads the type back from the held stack, which shows the rejected egg was
            // kept rather than consumed.
            assertEquals(PetType.WOLF, PetEggItem.typeOf(p.getMainHandItem()));
            // messages collects everything the player was told; passing it as the failure message
            // shows what was actually said.
            assertTrue(game.messages.stream().anyMatch(m -> m.contains(
                    Component.translatable("msg.milatec.already_owned").getString())), game.messages.toString());
            assertEquals(1, PetManager.data(p).pets.size());

            // an egg without a type does nothing and stays
            assertEquals(InteractionResult.PASS, useInHand(game, new ItemStack(ModItems.PET_EGG)));
            assertEquals(1, p.getMainHandItem().getCount());
            assertEquals(1, PetManager.data(p).pets.size());

            // Locking by command must also revoke the advancement, so ownership and advancement
            // stay in step both ways.
            game.run("milatec lock Player wolf");
            assertFalse(p.getAdvancements().getOrStartProgress(unlock).isDone());
        }
    }

    @Test
    void nameAndTooltipFollowTheType() {
        try (TestGame game = new TestGame()) {
            ItemStack cat = ModItems.egg(PetType.CAT);
            // getString drops the style, so only the translated text with the type's display name
            // is compared.
            assertEquals(Component.translatable("item.milatec.pet_egg.named", PetType.CAT.displayName())
                    .withStyle(PetType.CAT.color).getString(), cat.getHoverName().getString());
            List<Component> typed = cat.getTooltipLines(Item.TooltipContext.EMPTY, game.player, TooltipFlag.NORMAL);
            assertTrue(typed.stream().anyMatch(c -> c.getString().equals(PetType.CAT.description().getString())));

            ItemStack empty = new ItemStack(ModItems.PET_EGG);
            assertFalse(empty.getHoverName().getString().equals(cat.getHoverName().getString()));
            List<Component> lines = empty.getTooltipLines(Item.TooltipContext.EMPTY, game.player, TooltipFlag.NORMAL);
            // An untyped egg shows exactly two lines, its name and the empty-egg hint, and no pet
            // description.
            assertEquals(List.of(empty.getHoverName().getString(),
                    Component.translatable("tooltip.milatec.egg.empty").getString()),
                    lines.stream().map(Component::getString).toList());
        }
    }
}

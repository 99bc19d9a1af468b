/*
 * Drives a player's right-click on a summoned pet through the server connection's interact path.
 * Each test checks the returned InteractionResult, the pet's stored data and what is left of the
 * held stack. Both tests build a TestGame and summon pets with the setlevel and call commands.
 * Before each click, an item is put into the selected hotbar slot. The first test covers name tags
 * used by the owner, by a guest, without a name and in creative mode; the second covers a talent
 * crystal, an allay given a diamond, and a villager pet that a guest trades with.
 */
package de.milatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.milatec.pet.PetManager;
import de.milatec.pet.PetType;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/** S14: right-clicking a pet with an item (UseEntityCallback, pet_first phase). */
class UseOnPetTest {
    /**
     * Puts the given stack object itself into the selected slot, so the caller can read that same
     * ItemStack afterwards to see whether the click shrank it. The click always uses the main
     * hand.
     */
    private static InteractionResult use(ServerPlayer p, Mob pet, ItemStack held) {
        var inv = p.getInventory();
        inv.setItem(inv.getSelectedSlot(), held);
        return p.connection.interact(pet, InteractionHand.MAIN_HAND);
    }

    /**
     * The name is stored in the CUSTOM_NAME data component; a tag built without it counts as a
     * blank tag below.
     */
    private static ItemStack nameTag(String name) {
        ItemStack tag = new ItemStack(Items.NAME_TAG);
        tag.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return tag;
    }

    /**
     * setlevel runs from the console with the player's name, while call runs as the player so it
     * summons that player's pet. Level 1 is enough to call. The result is whatever entity
     * PetManager records as the player's active pet afterwards.
     */
    private static Mob summon(TestGame game, ServerPlayer p, String pet) {
        game.run("milatec setlevel " + p.getName().getString() + " " + pet + " 1");
        game.runAs(p, "milatec call " + pet);
        return PetManager.activeEntity(p);
    }

    @Test
    void aNameTagRenamesYourOwnPetOnly() {
        try (TestGame game = new TestGame()) {
            ServerPlayer p = game.player, guest = game.join("Guest", 0);
            Mob wolf = summon(game, p, "wolf");
            // The progress object is fetched once and held, so every later assert reads the name
            // that the clicks stored in this same object.
            var wolfData = PetManager.data(p).progress(PetType.WOLF);

            ItemStack rex = nameTag("Rex");
            assertEquals(InteractionResult.SUCCESS, use(p, wolf, rex));
            assertEquals("Rex", wolfData.name);
            // contains rather than equals, so the check still holds if the shown name carries more
            // than the stored name.
            assertTrue(wolf.getCustomName().getString().contains("Rex"));
            // In survival the rename uses up the tag.
            assertTrue(rex.isEmpty());

            ItemStack other = nameTag("Fluffy");
            game.messages.clear();
            // messages is cleared first so only this click's text is searched. The guest's click
            // fails, keeps the stored name and the guest's tag, and sends the not_your_pet
            // message.
            assertEquals(InteractionResult.FAIL, use(guest, wolf, other));
            assertEquals("Rex", wolfData.name);
            assertEquals(1, other.getCount());
            assertTrue(game.messages.contains(Component.translatable("msg.milatec.not_your_pet").getString()), game.messages.toString());

            // a tag without a name resets the name and is kept; in creative a named tag is kept
            ItemStack blank = new ItemStack(Items.NAME_TAG);
            // An unnamed tag stores the empty string as the name and is not consumed.
            assertEquals(InteractionResult.SUCCESS, use(p, wolf, blank));
            assertEquals("", wolfData.name);
            assertEquals(1, blank.getCount());
            // In creative a named tag still renames the pet but keeps its count of 1.
            p.setGameMode(GameType.CREATIVE);
            ItemStack kept = nameTag("Max");
            use(p, wolf, kept);
            assertEquals("Max", wolfData.name);
            assertEquals(1, kept.getCount());
        }
    }

    @Test
    void crystalAllayAndVillagerPetsAnswerTheClick() {
        try (TestGame game = new TestGame()) {
            ServerPlayer p = game.player, guest = game.join("Guest", 0);
            Mob wolf = summon(game, p, "wolf");
            ItemStack crystal = new ItemStack(ModItems.TALENT_CRYSTAL);
            game.messages.clear();
            // A talent crystal used on a pet fails with the need_altar message and is not
            // consumed.
            assertEquals(InteractionResult.FAIL, use(p, wolf, crystal));
            assertEquals(1, crystal.getCount());
            assertTrue(game.messages.contains(Component.translatable("msg.milatec.crystal.need_altar").getString()), game.messages.toString());

            Mob allay = summon(game, p, "allay");
            ItemStack diamond = new ItemStack(Items.DIAMOND);
            // Handing a diamond to the allay pet is refused: the stack keeps its one item and the
            // allay's main hand stays empty.
            assertEquals(InteractionResult.FAIL, use(p, allay, diamond));
            assertEquals(1, diamond.getCount());
            assertTrue(allay.getMainHandItem().isEmpty());

            // anyone may trade with a villager pet; its offers grow with the owner's pet level
            Villager villager = (Villager) summon(game, p, "villager");
            // An empty-handed guest opens a trade with the owner's villager pet; at owner pet
            // level 1 it has 2 offers.
            assertEquals(InteractionResult.SUCCESS, use(guest, villager, ItemStack.EMPTY));
            assertSame(villager, guest.tradingWith());
            assertEquals(2, villager.getOffers().size());
            // The owner's own click while the guest trades returns CONSUME rather than opening a
            // second trade.
            assertEquals(InteractionResult.CONSUME, use(p, villager, ItemStack.EMPTY));   // busy with the guest
        }
    }
}

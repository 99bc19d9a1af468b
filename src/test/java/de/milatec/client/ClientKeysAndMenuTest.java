/*
 * Presses the mod's key mappings and clicks the pet menu through the client, then checks which
 * ActionPayloads were sent and what the server and screens did with them. Each test starts a
 * ClientGame, clears SENT before the part it checks, and reads it back per action id with sent.
 * Key taps press and release at once, and game ticks between them let each tap turn into an action
 * and the server handle it. The menu tests first clear the remembered card so the selection starts
 * as on a first opening.
 */
package de.milatec.client;

import static de.milatec.client.ClientGame.MC;
import static de.milatec.client.ClientGame.SENT;
import static de.milatec.client.ClientGame.press;
import static de.milatec.client.ClientGame.resetMenuSelection;
import static de.milatec.client.ClientGame.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import de.milatec.net.Network;
import de.milatec.net.Network.ActionPayload;
import de.milatec.pet.PetCombat;
import de.milatec.pet.PetData;
import de.milatec.pet.PetManager;
import de.milatec.pet.PetSkins;
import de.milatec.pet.PetTraining;
import de.milatec.pet.PetType;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/** C1 keys and C2 the pet menu, each from the key or click that triggers it. */
class ClientKeysAndMenuTest {
    private static final String TOGGLE = "key.milatec.toggle", MODE = "key.milatec.mode";

    /**
     * Press and release come before any tick. Taps of one key made before a tick still count
     * separately.
     */
    private static void tap(String mapping) {
        MC.pressKey(mapping);
        MC.releaseKey(mapping);
    }

    /** Double-clicks card i of the menu's grid (5 columns of 56 x 36 px in the centred 456 x 256 window). */
    private static void doubleClickCard(int i) {
        // The screen is taken as 854 x 480, so the window's corner is at (199, 112). The point is
        // 26 px right and 17 px down inside the card's cell; card 7, for example, is clicked at
        // (347, 198).
        MC.doubleClick((854 - 456) / 2 + 10 + i % 5 * 56 + 26, (480 - 256) / 2 + 33 + i / 5 * 36 + 17);
    }

    @Test
    void menuKeyOpensAndClosesTheMenuAndToggleAndModeKeysSendOneActionPerPress() {
        try (ClientGame game = new ClientGame()) {
            SENT.clear();
            tap("key.milatec.menu");
            game.tick(1);
            // Opening the menu sends one REQUEST with an empty argument; a second tap closes it
            // again.
            assertInstanceOf(PetMenuScreen.class, MC.gui.screen());
            assertEquals(List.of(""), sent(ActionPayload.REQUEST));
            tap("key.milatec.menu");
            assertNull(MC.gui.screen());

            // Two taps of the mode key before a single tick send two MODE actions, and one toggle
            // tap sends one.
            tap(TOGGLE);
            tap(MODE);
            tap(MODE);
            game.tick(1);
            assertEquals(1, sent(ActionPayload.TOGGLE).size());
            assertEquals(2, sent(ActionPayload.MODE).size());

            // a press while no player is connected is used up, not replayed after joining
            MC.disconnect();
            // The tap is made while disconnected and one client tick passes before rejoining. SENT
            // is cleared after joining so only actions from the following tick are counted.
            tap(TOGGLE);
            MC.tick();
            MC.join(game.player);
            SENT.clear();
            game.tick(1);
            assertEquals(List.of(), sent(ActionPayload.TOGGLE));
        }
    }

    @Test
    void targetKeyMarksTheEntityUnderTheCrosshairOrdersAMoveToTheBlockOrClears() {
        try (ClientGame game = new ClientGame()) {
            ServerPlayer p = game.player;
            game.run("milatec setlevel Player wolf 5");
            game.run("milatec call wolf");
            game.run("milatec mode passive");
            Mob zombie = EntityTypes.ZOMBIE.spawn(p.level(), 4, 64, 0);
            Mob villager = EntityTypes.VILLAGER.spawn(p.level(), -4, 64, 0);
            // The target key is bound before use. Each tap below sends one TARGET action, and
            // their arguments are checked in order at the end.
            MC.bindKey("key.milatec.target", 84);
            SENT.clear();
            MC.hitResult = new EntityHitResult(zombie);
            tap("key.milatec.target");
            game.tick(20);
            assertSame(zombie, PetManager.activeEntity(p).getTarget()); // passive: only the marked target
            // A block under the crosshair sends b:x,y,z and sets a move order. A miss sends an
            // empty argument and clears both the order and the mark.
            MC.hitResult = new BlockHitResult(new BlockPos(5, 64, 5));
            tap("key.milatec.target");
            game.tick(1);
            assertNotNull(PetCombat.order(p)); // the move order
            MC.hitResult = BlockHitResult.miss(p.blockPosition());
            tap("key.milatec.target");
            game.tick(1);
            assertNull(PetCombat.order(p));
            assertNull(PetCombat.marked(p));
            // The villager's id is still sent, but the server does not mark it.
            MC.hitResult = new EntityHitResult(villager);
            tap("key.milatec.target");
            game.tick(1);
            assertNull(PetCombat.marked(p)); // refused
            assertEquals(List.of(String.valueOf(zombie.getId()), "b:5,64,5", "", String.valueOf(villager.getId())),
                    sent(ActionPayload.TARGET));
        }
    }

    @Test
    void menuButtonsSendTheirActionsAndTheOpenMenuRebuildsFromTheNextState() {
        try (ClientGame game = new ClientGame()) {
            ServerPlayer p = game.player;
            game.run("milatec setlevel Player cat 9");
            // focus -1 labels the focus button talent.milatec.off, and pressing it sends the first
            // trainable talent.
            PetManager.data(p).progress(PetType.CAT).focus = -1; // training off
            game.run("milatec skins Player cat");
            // The player gets experience levels for the transfer below.
            p.setExperienceLevels(30);
            resetMenuSelection();
            tap("key.milatec.menu");
            game.tick(1);
            SENT.clear();

            // Summon sends the selected card, cat, and the menu then offers dismiss.
            press("gui.milatec.summon");
            assertEquals(List.of("cat"), sent(ActionPayload.SUMMON));
            assertNotNull(MC.gui.screen().findWidget(I18n.get("gui.milatec.dismiss")));
            // The mode button is found by the current mode's label and sends MODE with an empty
            // argument. The skin button then sends the cat's skin at index 1.
            press(PetData.Mode.byIndex(ClientPetState.mode).key());
            assertEquals(List.of(""), sent(ActionPayload.MODE));
            press("talent.milatec.off");
            assertEquals(List.of("cat|" + PetTraining.trainable(PetType.CAT)[0]), sent(ActionPayload.FOCUS));
            press("gui.milatec.skin.button");
            assertEquals(List.of("cat|" + PetSkins.of(PetType.CAT).get(1)), sent(ActionPayload.SKIN));

            // with shift held the transfer fills up to the next level: 10, which brings a seal
            MC.keyPress(InputConstants.KEY_LSHIFT);
            // A frame is drawn with shift held, so the transfer button carries its next-level
            // label before it is pressed.
            MC.render(1f);
            press("gui.milatec.transfer_xp.next", 10);
            MC.keyRelease(InputConstants.KEY_LSHIFT);
            assertEquals(List.of("cat|next"), sent(ActionPayload.TRANSFER_XP));
            // The break seal entry starts inactive. Recording 8 on task 0, switching to creative
            // and sending a fresh state make it pressable, and pressing it sends BREAK_SEAL with
            // cat.
            assertFalse(MC.gui.screen().findWidget(I18n.get("gui.milatec.ctx.break_seal")).active);
            PetManager.data(p).progress(PetType.CAT).tasks.put("0", 8);
            p.setGameMode(GameType.CREATIVE);
            Network.sendState(p);
            press("gui.milatec.ctx.break_seal");
            assertEquals(List.of("cat"), sent(ActionPayload.BREAK_SEAL));

            press("gui.milatec.settings");
            assertInstanceOf(PetSettingsScreen.class, MC.gui.screen());
        }
    }

    /**
     * Owned pets come first, by rarity, ties in PetType order; a double click summons an owned pet that
     * is not active. The detail shows the picked card, else the active pet, else the first owned pet.
     */
    @Test
    void cardsPutOwnedPetsFirstByRarityAndTheDetailFollowsTheSelection() {
        try (ClientGame game = new ClientGame()) {
            for (String pet : List.of("parrot", "chicken", "zombie")) game.run("milatec setlevel Player " + pet + " 1");
            resetMenuSelection();
            MC.gui.setScreen(new PetMenuScreen());
            SENT.clear();
            // Five clicks in total give four SUMMON actions in the listed order; the repeat click
            // on card 2 adds none.
            press("gui.milatec.summon");
            for (int i = 0; i < 3; i++) doubleClickCard(i);
            doubleClickCard(2); // already active
            assertEquals(List.of("parrot", "chicken", "zombie", "parrot"), sent(ActionPayload.SUMMON));

            doubleClickCard(3); // the first pet not owned: no summon
            assertEquals(4, sent(ActionPayload.SUMMON).size());
            // Reopening keeps card 3 picked, and for a pet not owned neither summon nor dismiss is
            // shown.
            MC.gui.setScreen(new PetMenuScreen()); // the picked card is kept
            assertNull(MC.gui.screen().findWidget(I18n.get("gui.milatec.summon")));
            assertNull(MC.gui.screen().findWidget(I18n.get("gui.milatec.dismiss")));

            // Once zombie is called and the remembered card cleared, a new menu falls back to the
            // active pet and shows dismiss.
            game.run("milatec call zombie");
            resetMenuSelection();
            MC.gui.setScreen(new PetMenuScreen());
            assertNotNull(MC.gui.screen().findWidget(I18n.get("gui.milatec.dismiss")));
        }
    }
}

package de.milatec.client;

import static de.milatec.client.ClientGame.MC;
import static de.milatec.client.ClientGame.SENT;
import static de.milatec.client.ClientGame.press;
import static de.milatec.client.ClientGame.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import de.milatec.ModBlocks;
import de.milatec.net.Network;
import de.milatec.net.Network.ActionPayload;
import de.milatec.pet.PetData;
import de.milatec.pet.PetManager;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.Test;

/** C4 the expedition view and C5 the mode wheel. */
class ClientScreensTest {
    private static final String WHEEL = "key.milatec.mode_wheel";
    private static final int KEY_G = 71;

    @Test
    void theCampOpensTheExpeditionViewWhoseButtonsUpgradeStartAndClaim() {
        try (ClientGame game = new ClientGame()) {
            ServerPlayer p = game.player;
            game.run("milatec setlevel Player chicken 15");
            BlockPos camp = new BlockPos(2, 64, 0);
            p.level().setBlock(camp, ModBlocks.EXPEDITION_CAMP.defaultBlockState(), 3);
            p.connection.useItemOn(InteractionHand.MAIN_HAND, camp);
            Screen s = MC.gui.screen();
            assertInstanceOf(ExpeditionScreen.class, s);
            SENT.clear();
            press("gui.milatec.exp.upgrade");
            assertEquals(List.of(""), sent(ActionPayload.CAMP_UPGRADE));

            // pick the meadows island on the map (it starts 8, 30 into the centred 448 x 248 window)
            Network.ExpTarget meadows = ClientPetState.target("meadows");
            MC.click((s.width - 448) / 2 + 8 + meadows.mapX(), (s.height - 248) / 2 + 30 + meadows.mapY());
            press("gui.milatec.exp.send");
            assertEquals(1, sent(ActionPayload.EXPEDITION).size());
            assertTrue(sent(ActionPayload.EXPEDITION).get(0).startsWith("chicken||meadows|"));
            assertTrue(ClientPetState.onExpedition("chicken"));

            game.run("milatec expedition finish Player");
            game.tick(20); // the return notice brings the state that enables collecting
            press("gui.milatec.exp.collect");
            assertEquals(List.of("chicken"), sent(ActionPayload.EXPEDITION_CLAIM));
        }
    }

    @Test
    void holdingTheWheelKeyOpensTheWheelAndReleasingItOverACardSetsThatMode() {
        try (ClientGame game = new ClientGame()) {
            MC.bindKey(WHEEL, KEY_G);
            MC.keyPress(KEY_G);
            game.tick(1);
            Screen s = MC.gui.screen();
            assertInstanceOf(ModeWheelScreen.class, s);
            SENT.clear();
            MC.mouseMove(s.width / 2.0, s.height / 2.0 - 44); // the top card
            MC.keyRelease(KEY_G);
            assertNull(MC.gui.screen());
            assertEquals(List.of("AGGRESSIVE"), sent(ActionPayload.SET_MODE));
            assertEquals(PetData.Mode.AGGRESSIVE, PetManager.data(game.player).mode);
        } finally {
            KeyMapping.get(WHEEL).setKey(InputConstants.UNKNOWN);
        }
    }

    /** Clicks the wheel at dx, dy from its centre while passive is the mode; the mode sent, or null. */
    private static String pick(int dx, int dy) {
        ClientPetState.mode = PetData.Mode.PASSIVE.ordinal();
        Screen s = new ModeWheelScreen();
        MC.gui.setScreen(s);
        SENT.clear();
        MC.click(s.width / 2 + dx, s.height / 2 + dy);
        assertNull(MC.gui.screen());
        List<String> picked = sent(ActionPayload.SET_MODE);
        return picked.isEmpty() ? null : picked.get(0);
    }

    /** Up (diagonals included) is aggressive, left defend, right passive; the dead centre, the lower quarter and the current mode send nothing. */
    @Test
    void wheelSectorsPickByDirectionFromTheCentre() {
        try (ClientGame game = new ClientGame()) {
            assertEquals("AGGRESSIVE", pick(20, -20)); // the upper diagonal itself
            assertEquals("DEFEND", pick(-21, -20));
            assertEquals("DEFEND", pick(-10, 10)); // lower diagonal, just outside the dead zone
            assertNull(pick(-9, 9));
            assertNull(pick(-5, 60));
            assertNull(pick(62, 0));
        }
    }
}

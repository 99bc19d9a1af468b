/*
 * Drives the pet settings screen through ClientGame's simulated clicks and checks how ClientConfig
 * saves and reads its properties file. The first test changes every control, closes with Done,
 * checks the payloads sent and the server's sound interval, and then reloads the file once the
 * game has closed. The second writes raw files and reads them back. ClientConfig's fields are
 * static and outlive a test, so reset restores the defaults and deletes the file after each one.
 */
package de.milatec.client;

import static de.milatec.client.ClientGame.MC;
import static de.milatec.client.ClientGame.SENT;
import static de.milatec.client.ClientGame.press;
import static de.milatec.client.ClientGame.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import de.milatec.ModAttachments;
import de.milatec.net.Network.ActionPayload;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.components.AbstractWidget;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** C3 the settings screen and the client config file. */
class ClientSettingsTest {
    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("milatec-client.properties");
    }

    /**
     * Sets the values the load assertions compare against, so each test starts from the same
     * static state.
     */
    private static void defaults() {
        ClientConfig.volume = 100;
        ClientConfig.hud = true;
        ClientConfig.eggIcons = false;
    }

    @AfterEach
    void reset() throws IOException {
        defaults();
        // Deleting the file keeps a saved config from leaking into the next test's load.
        Files.deleteIfExists(file());
    }

    /** Clicks a widget at a fraction of its width (a slider's track leaves 4 px at each end for the handle). */
    private static void click(AbstractWidget w, double f) {
        // Maps f onto the track from x + 4 to x + width - 4. For a widget 150 wide, f = 0.5 clicks
        // at x + 4 + 0.5 * 142 = x + 75, its centre.
        MC.click(w.getX() + 4 + f * (w.getWidth() - 8), w.getY() + w.getHeight() / 2.0);
    }

    private static List<AbstractWidget> openSettings() {
        MC.gui.setScreen(new PetSettingsScreen(null));
        return MC.gui.screen().widgets(); // interval, volume, HUD, icons, done
    }

    @Test
    void settingsChangeVolumeHudAndIconsSaveThemForTheNextStartAndSendTheAdminsInterval() {
        try (ClientGame game = new ClientGame()) {
            List<AbstractWidget> w = openSettings();
            SENT.clear();
            // Half of the volume slider gives 50, the value asserted below.
            click(w.get(1), 0.5);
            click(w.get(0), 0.5); // stop 6 of 0..12
            // These two clicks flip the HUD off and the egg icons on, as the reload after the game
            // closes confirms.
            click(w.get(2), 0.5);
            click(w.get(3), 0.5);
            press("gui.done");
            assertNull(MC.gui.screen());
            assertEquals(List.of("50"), sent(ActionPayload.VOLUME));
            assertEquals(45, ModAttachments.soundInterval(game.server));
            assertTrue(Files.exists(file()));

            // without admin rights the interval stays; an unchanged volume is not sent again
            ClientPetState.admin = false;
            // f = 1 moves the interval slider to its far right end, which would change the value
            // if the change were accepted.
            click(openSettings().get(0), 1);
            press("gui.done");
            assertEquals(45, ModAttachments.soundInterval(game.server));
            // The one SOUND payload is the first Done's, so the non-admin close sent none.
            assertEquals(1, sent(ActionPayload.SOUND).size());
            assertEquals(1, sent(ActionPayload.VOLUME).size());
        }
        // Resetting first proves the values asserted next come from the saved file and not from
        // the statics left by the game.
        defaults();
        ClientConfig.load();
        assertEquals(50, ClientConfig.volume);
        assertFalse(ClientConfig.hud);
        assertTrue(ClientConfig.eggIcons);
    }

    private static void load(String text) throws IOException {
        Files.writeString(file(), text);
        ClientConfig.load();
    }

    /** Volume clamped to 0..100, only "true" is on, missing keys are defaults, a bad volume skips the file. */
    @Test
    void loadingClampsTheVolumeAndKeepsTheDefaultsWhenTheVolumeCannotBeRead() throws IOException {
        ClientGame.boot();
        // "yes" is not "true", so the HUD reads as off, while "TRUE" still turns the icons on.
        load("volume=150\nhud=yes\negg_icons=TRUE");
        assertEquals(List.of(100, false, true), List.of(ClientConfig.volume, ClientConfig.hud, ClientConfig.eggIcons));
        // Keys missing from this file fall back to their defaults, not to the previous load's
        // values.
        load("volume=-5");
        assertEquals(List.of(0, true, false), List.of(ClientConfig.volume, ClientConfig.hud, ClientConfig.eggIcons));
        // The expected values are these defaults: an unreadable volume makes the whole file be
        // skipped, so hud=false and egg_icons=true are ignored.
        defaults();
        load("volume=loud\nhud=false\negg_icons=true");
        assertEquals(List.of(100, true, false), List.of(ClientConfig.volume, ClientConfig.hud, ClientConfig.eggIcons));
    }
}

package de.milatec.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.milatec.TestGame;
import de.milatec.net.Network.ActionPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;

import standin.Net;

/** The shared test game, plus every action the client sends to the server. */
final class ClientGame extends TestGame {
    static final Minecraft MC = Minecraft.getInstance();
    /** Every action the client sent, in order. */
    static final List<ActionPayload> SENT = new CopyOnWriteArrayList<>();

    static {
        Net.listenServerbound((p, m) -> {
            if (m instanceof ActionPayload a) SENT.add(a);
        });
    }

    /** Loads the mod as the launcher does, without starting a server. */
    static void boot() {
        TestGame.GAME_DIR.getFileName();
    }

    /** The arguments of the actions with that id sent since SENT was cleared. */
    static List<String> sent(int action) {
        return SENT.stream().filter(a -> a.action() == action).map(ActionPayload::arg).toList();
    }

    /** Left-clicks the open screen's widget whose label is the translated key. */
    static void press(String key, Object... args) {
        assertTrue(MC.clickWidget(I18n.get(key, args)), "no widget " + key);
    }

    /** Clears the menu's remembered card, so the selection falls back as on a first opening. */
    static void resetMenuSelection() {
        try {
            Field f = PetMenuScreen.class.getDeclaredField("selected");
            f.setAccessible(true);
            f.set(null, "");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

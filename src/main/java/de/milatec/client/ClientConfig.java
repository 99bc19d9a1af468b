package de.milatec.client;

import de.milatec.MilaTec;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/** Client-side settings, stored in {@code config/milatec-client.properties}. */
final class ClientConfig {
    /** Volume for the mod's own sounds, 0..100 percent. */
    static int volume = 100;

    static boolean hud = true;

    static boolean eggIcons = false;

    private ClientConfig() {}

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("milatec-client.properties");
    }

    static void load() {
        Path f = file();
        if (!Files.exists(f)) return;     // first launch: defaults already hold
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(f)) {
            p.load(r);
            // A missing key falls back to 100, and the result is clamped to 0..100. For example,
            // 150 becomes 100 and -5 becomes 0. Because volume is parsed first, an unparsable
            // value also skips reading hud and egg_icons.
            volume = Math.max(0, Math.min(100,
                    Integer.parseInt(p.getProperty("volume", "100").trim())));
            // parseBoolean is true only for "true" in any case, so a misspelt value turns the HUD
            // off rather than failing.
            hud = Boolean.parseBoolean(p.getProperty("hud", "true").trim());
            eggIcons = Boolean.parseBoolean(p.getProperty("egg_icons", "false").trim());
        } catch (IOException | NumberFormatException e) {
            // A hand-edited, unparsable "volume" must not crash the client; the
            // defaults already hold, so ignoring the file is the whole recovery.
            MilaTec.LOGGER.warn("Pet Companions: could not read {}", f, e);
        }
    }

    static void save() {
        Properties p = new Properties();
        p.setProperty("volume", String.valueOf(volume));
        p.setProperty("hud", String.valueOf(hud));
        p.setProperty("egg_icons", String.valueOf(eggIcons));
        // The file is rewritten whole. If that fails, it is only logged, and the in-memory
        // settings stay in effect.
        try (Writer w = Files.newBufferedWriter(file())) {
            p.store(w, "Pet Companions client settings");
        } catch (IOException e) {
            MilaTec.LOGGER.warn("Pet Companions: could not save client settings", e);
        }
    }
}

// Stand-in for Fabric Loader's FabricLoader: the game's folders.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The run directory is the system property {@code standin.gameDir} (default: the current directory);
 * a host may also set it with {@link #setGameDir(Path)}.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static volatile Path gameDir;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Host side: where the game runs (the config folder lies beneath it). */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
    }

    private static Path gameDir() {
        Path dir = gameDir;
        return dir != null ? dir : Paths.get(System.getProperty("standin.gameDir", "")).toAbsolutePath().normalize();
    }

    /** The config folder, created when missing. */
    public Path getConfigDir() {
        Path dir = gameDir().resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

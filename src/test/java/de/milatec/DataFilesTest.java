package de.milatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import de.milatec.pet.Expeditions;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/** S2: the expedition file's override rules, as loaded when the server starts. */
class DataFilesTest {
    private static List<String> targetIds() {
        return Expeditions.targets().stream().map(t -> t.id()).toList();
    }

    private static List<String> loadWithOverride(String json) throws Exception {
        Path override = FabricLoader.getInstance().getConfigDir().resolve("milatec-expeditions.json");
        Files.createDirectories(override.getParent());
        Files.writeString(override, json);
        try (TestGame game = new TestGame()) {
            return targetIds();
        } finally {
            Files.delete(override);
        }
    }

    @Test
    void overridesWithoutCampOrBrokenFallBackToTheBuiltInFile() throws Exception {
        try (TestGame game = new TestGame()) {
            assertFalse(Expeditions.targets().isEmpty());
            assertFalse(Expeditions.camp().isEmpty());
        }
        List<String> builtIn = targetIds();
        String target = "{\"id\": \"only_here\", \"difficulty\": 1}";
        // the old format (no camp section) is ignored
        assertEquals(builtIn, loadWithOverride("{\"targets\": [" + target + "]}"));
        // unreadable JSON and a camp section of the wrong shape both leave the built-in file in use
        assertEquals(builtIn, loadWithOverride("{ \"camp\": ["));
        assertEquals(builtIn, loadWithOverride("{\"camp\": 5, \"targets\": [" + target + "]}"));
        assertNull(Expeditions.target("only_here"));
        assertNotNull(Expeditions.target(builtIn.get(0)));
    }
}

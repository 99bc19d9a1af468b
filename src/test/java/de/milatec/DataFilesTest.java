/*
 * Writes override JSON files into the Fabric config folder, starts a fresh TestGame so the server
 * loads them at startup, and then deletes them. An expedition override is used whole or not at
 * all. One without a camp section, with unreadable JSON, or with a camp section of the wrong shape
 * is dropped for the built-in file. The parrot loot override is read entry by entry and drops only
 * the unknown items.
 */
package de.milatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import de.milatec.pet.Expeditions;
import de.milatec.pet.PetManager;

import net.minecraft.world.item.Items;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/** S2: the override rules of the expedition and parrot loot files, as loaded when the server starts. */
class DataFilesTest {
    private static List<String> targetIds() {
        return Expeditions.targets().stream().map(t -> t.id()).toList();
    }

    /**
     * The game is closed before the file goes, and the delete in finally keeps a failed load from
     * leaving the override behind for later tests.
     */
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
        // Read after the game closed, the list still holds what startup loaded; it serves as the
        // expected built-in list.
        List<String> builtIn = targetIds();
        String target = "{\"id\": \"only_here\", \"difficulty\": 1}";
        // the old format (no camp section) is ignored
        assertEquals(builtIn, loadWithOverride("{\"targets\": [" + target + "]}"));
        // unreadable JSON and a camp section of the wrong shape both leave the built-in file in use
        assertEquals(builtIn, loadWithOverride("{ \"camp\": ["));
        assertEquals(builtIn, loadWithOverride("{\"camp\": 5, \"targets\": [" + target + "]}"));
        // These lookups see the last load, the one with the malformed camp section: the override's
        // own target never got in.
        assertNull(Expeditions.target("only_here"));
        assertNotNull(Expeditions.target(builtIn.get(0)));
    }

    @Test
    void parrotLootOverrideSkipsUnknownItemsAndKeepsTheRest() throws Exception {
        Path override = FabricLoader.getInstance().getConfigDir().resolve("milatec-parrot-loot.json");
        Files.createDirectories(override.getParent());
        Files.writeString(override, "{\"general\": [{\"item\": \"minecraft:no_such_item\"}, {\"item\": \"minecraft:diamond\"}],"
                + " \"local\": []}");
        try (TestGame game = new TestGame()) {
            var p = PerksTest.out(game, "parrot", 50);
            for (int i = 0; i < 4; i++) {
                // Setting the timer to 10799 before each tick makes that tick produce one find, so
                // four loops give exactly four finds.
                PetManager.data(p).findTimer = 10799;
                game.tick(1);
            }
            assertEquals(4, p.getInventory().countItem(Items.DIAMOND)); // every find is the one known item
        } finally {
            Files.delete(override);
            // Starting and closing a game once the override is gone loads the built-in loot file
            // again for later tests.
            new TestGame().close(); // the built-in file again
        }
    }
}

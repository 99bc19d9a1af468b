/*
 * Runs /milatec commands through TestGame, either as the default player, as a named player, or as
 * the console (null). Each effect is checked on PetManager data, the world and ModAttachments. The
 * third test opens the same world folder twice, so what the first game saved is what the second
 * one loads.
 */
package de.milatec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import de.milatec.item.PetEggItem;
import de.milatec.pet.PetData;
import de.milatec.pet.PetManager;
import de.milatec.pet.PetType;

import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

/** S4, S5 and the persistence of S7: the /milatec commands typed by a player, and a restart. */
class CommandsTest {
    @Test
    void playerCommandsSummonRenameSetModeAndDismiss() {
        try (TestGame game = new TestGame()) {
            var p = game.player;
            game.run("milatec setlevel Player wolf 5");
            // call summons a real entity, tagged with PET_TAG, named with a name that contains its
            // level, and present in the overworld's entity list.
            game.run("milatec call wolf");
            Mob wolf = PetManager.activeEntity(p);
            assertNotNull(wolf);
            assertTrue(wolf.entityTags().contains(PetManager.PET_TAG));
            assertTrue(wolf.getCustomName().getString().contains("5"), wolf.getCustomName().getString());
            assertTrue(game.server.overworld().entityList().contains(wolf));

            game.run("milatec mode passive");
            assertEquals(PetData.Mode.PASSIVE, PetManager.data(p).mode);
            // The mode argument also accepts verteidigen (German for defend), which maps to
            // DEFEND.
            game.run("milatec mode verteidigen");
            assertEquals(PetData.Mode.DEFEND, PetManager.data(p).mode);
            game.run("milatec rename wolf Rex");
            assertEquals("Rex", PetManager.data(p).pets.get("wolf").name);

            // An unknown pet gets a non-empty reply and leaves the wolf out.
            String unknown = game.run("milatec call dragon");
            assertFalse(unknown.isEmpty());
            assertEquals(wolf, PetManager.activeEntity(p));

            game.run("milatec dismiss");
            assertNull(PetManager.activeEntity(p));
            assertTrue(wolf.isRemoved());

            // the console has no player: the player forms fail and summon nothing
            assertFalse(game.runAs(null, "milatec call wolf").isEmpty());
            // runAs with null is the console; its call replies with a failure and summons nothing
            // for the default player.
            assertNull(PetManager.activeEntity(p));
        }
    }

    @Test
    void adminCommandsNeedGamemasterPermission() {
        try (TestGame game = new TestGame()) {
            var guest = game.join("Guest", 0);
            // Run by the guest itself, give is refused and no egg lands in the guest's inventory.
            game.runAs(guest, "milatec give Guest cat");
            assertEquals(-1, eggSlot(guest, PetType.CAT));

            game.run("milatec give Guest cat");
            assertTrue(eggSlot(guest, PetType.CAT) >= 0);

            game.run("milatec setlevel Player wolf 7");
            game.run("milatec talents Player wolf 3 4 5");
            assertArrayEquals(new int[] {3, 4, 5}, PetManager.data(game.player).pets.get("wolf").talents);
            // 16 is out of range (15 is accepted in ExpeditionsTest), so the whole command is
            // refused and the earlier 3 4 5 stay.
            game.run("milatec talents Player wolf 16 4 5");
            assertArrayEquals(new int[] {3, 4, 5}, PetManager.data(game.player).pets.get("wolf").talents);

            // Both 0 and 45 are stored as given, so 0 is a valid interval.
            game.run("milatec sound 0");
            assertEquals(0, ModAttachments.soundInterval(game.server));
            game.run("milatec sound 45");
            assertEquals(45, ModAttachments.soundInterval(game.server));
        }
    }

    @Test
    void ownedPetsAndTheSoundIntervalSurviveARestart() {
        // newWorld gives one folder for both games; the first try block closes its game before the
        // second game opens the folder.
        Path world = TestGame.newWorld();
        try (TestGame game = new TestGame(world)) {
            game.run("milatec setlevel Player wolf 5");
            game.run("milatec sound 12");
        }
        try (TestGame game = new TestGame(world)) {
            assertEquals(12, ModAttachments.soundInterval(game.server));
            game.run("milatec call wolf");
            Mob wolf = PetManager.activeEntity(game.player);
            assertNotNull(wolf);
            assertEquals(5, PetManager.data(game.player).pets.get("wolf").lvl);
        }
    }

    /**
     * Returns the first inventory slot holding an egg of the given type, or -1 when there is none.
     */
    private static int eggSlot(net.minecraft.server.level.ServerPlayer p, PetType type) {
        var inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++)
            if (PetEggItem.typeOf(inv.getItem(i)) == type) return i;
        return -1;
    }
}

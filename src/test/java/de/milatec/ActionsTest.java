/*
 * Sends client actions to the server as decoded ActionPayloads through the test network layer.
 * Each result is then checked in PetData, PetManager, PetCombat, Expeditions or the packets sent
 * back. A static listener collects every outgoing packet into SENT, and a test clears SENT before
 * the step whose output it inspects. The first test walks valid arguments in one game, so each
 * step relies on the state the earlier ones left. The second sends malformed, unknown or forbidden
 * arguments and checks that the state it set up is unchanged.
 */
package de.milatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.milatec.net.Network;
import de.milatec.net.Network.ActionPayload;
import de.milatec.pet.Expeditions;
import de.milatec.pet.PetCombat;
import de.milatec.pet.PetData;
import de.milatec.pet.PetGates;
import de.milatec.pet.PetManager;
import de.milatec.pet.PetType;

import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

import standin.Net;

/** S6: the client's actions (ActionPayload ids 0-15) as they arrive over the connection. */
class ActionsTest {
    /** Everything the server sends to players (decoded copies). */
    static final List<Object> SENT = new CopyOnWriteArrayList<>();

    static {
        // The listener ignores which player a packet is for, so SENT mixes the packets of every
        // player in the game.
        Net.listen((p, o) -> SENT.add(o));
    }

    /**
     * Every call must be accepted by Net.toServer, including the malformed ones and id 99; whether
     * an action changed anything is checked afterwards against the game state.
     */
    private static void act(ServerPlayer p, int id, String arg) {
        assertTrue(Net.toServer(p, new ActionPayload(id, arg)));
    }

    /**
     * Clears SENT first so only packets from these 40 ticks (two seconds at 20 ticks per second)
     * count, and keeps only the volumes of sound packets.
     */
    private static List<Float> soundVolumesAfterTwoSeconds(TestGame game) {
        SENT.clear();
        game.tick(40);
        return SENT.stream().filter(o -> o instanceof ClientboundSoundPacket)
                .map(o -> ((ClientboundSoundPacket) o).volume()).toList();
    }

    @Test
    void everyActionIdRunsItsJob() {
        try (TestGame game = new TestGame()) {
            ServerPlayer p = game.player;
            PetData d = PetManager.data(p);
            // setlevel makes each pet owned at the given level; these three pets are the three
            // entries the REQUEST check below expects.
            game.run("milatec setlevel Player wolf 10");
            game.run("milatec setlevel Player chicken 5");
            game.run("milatec setlevel Player allay 1");
            game.run("milatec skins Player wolf");
            PetData.Progress wolf = d.progress(PetType.WOLF), chicken = d.progress(PetType.CHICKEN);

            act(p, ActionPayload.SUMMON, "wolf");
            assertSame(EntityTypes.WOLF, PetManager.activeEntity(p).getType());
            act(p, ActionPayload.DISMISS, "");
            assertNull(PetManager.activeEntity(p));
            // With no pet out, TOGGLE brings the dismissed wolf back; a second TOGGLE puts it away
            // again.
            act(p, ActionPayload.TOGGLE, "");
            assertSame(EntityTypes.WOLF, PetManager.activeEntity(p).getType());
            act(p, ActionPayload.TOGGLE, "");
            assertNull(PetManager.activeEntity(p));

            // MODE with an empty argument moves the mode on from DEFEND, the default the second
            // test checks, to PASSIVE; SET_MODE takes the exact enum name.
            act(p, ActionPayload.MODE, "");
            assertEquals(PetData.Mode.PASSIVE, d.mode);
            act(p, ActionPayload.SET_MODE, "AGGRESSIVE");
            assertEquals(PetData.Mode.AGGRESSIVE, d.mode);

            // The interval is read from the server as a whole, not from the player; the guest's
            // identical action in the second test is refused.
            act(p, ActionPayload.SOUND, "12");
            assertEquals(12, ModAttachments.soundInterval(game.server));

            SENT.clear();
            act(p, ActionPayload.REQUEST, "");
            // REQUEST answers with a StatePayload listing the three owned pets.
            assertTrue(SENT.stream().anyMatch(o -> o instanceof Network.StatePayload s && s.pets().size() == 3));

            // the level-10 wolf is sealed; its tasks done, a creative player breaks the seal for free
            assertTrue(wolf.sealed());
            // Marks every task of the wolf's first seal as done by writing 1000 under the keys
            // "0", "1" and so on; the count comes from PetGates.tasks, so it follows the task
            // list.
            for (int i = 0; i < PetGates.tasks(PetType.WOLF, 1).size(); i++) wolf.tasks.put(String.valueOf(i), 1000);
            // Creative mode lets the seal break without cost; survival is restored before the XP
            // transfer below.
            p.setGameMode(GameType.CREATIVE);
            act(p, ActionPayload.BREAK_SEAL, "wolf");
            assertFalse(wolf.sealed());
            p.setGameMode(GameType.SURVIVAL);

            // one player level (11 points at level 3) goes to the chicken
            p.setExperienceLevels(3);
            int exp = chicken.exp, lvl = chicken.lvl;
            act(p, ActionPayload.TRANSFER_XP, "chicken");
            assertEquals(2, p.experienceLevel);
            // Either the chicken gained exactly the 11 points, or it levelled up, which changes
            // exp in a way this check does not predict.
            assertTrue(chicken.lvl > lvl || chicken.exp == exp + 11);

            // FOCUS takes "pet|stat index"; -1 as the index turns training off.
            act(p, ActionPayload.FOCUS, "wolf|-1");   // training off
            assertEquals(-1, wolf.focus);
            act(p, ActionPayload.SKIN, "wolf|black");
            assertEquals("black", wolf.skin);

            // EXPEDITION takes five |-separated fields: lead pet, partner (empty here), target id,
            // a number, and the mode (ExpeditionsTest uses 1 for haste).
            act(p, ActionPayload.EXPEDITION, "chicken||meadows|0|0");
            assertEquals("meadows", chicken.expTarget);
            // The finish command ends the trip at once, so the claim needs no waiting.
            game.run("milatec expedition finish Player");
            act(p, ActionPayload.EXPEDITION_CLAIM, "chicken");
            assertFalse(Expeditions.onExpedition(chicken));

            // Exactly the stage-1 price of 16 iron and 16 bread is added, so paying it leaves no
            // iron.
            p.getInventory().add(new ItemStack(Items.IRON_INGOT, 16));
            p.getInventory().add(new ItemStack(Items.BREAD, 16));
            act(p, ActionPayload.CAMP_UPGRADE, "");
            assertEquals(1, Expeditions.campLevel(d));
            assertEquals(0, p.getInventory().countItem(Items.IRON_INGOT));

            // target: mark an entity, a move order, then clear
            act(p, ActionPayload.SUMMON, "wolf");
            LivingEntity zombie = EntityTypes.ZOMBIE.spawn(p.level(), 5, 64, 0);
            // TARGET takes an entity id to mark, "b:x,y,z" for a move order to a block, or an
            // empty string to clear; a move order replaces the mark.
            act(p, ActionPayload.TARGET, String.valueOf(zombie.getId()));
            assertSame(zombie, PetCombat.marked(p));
            act(p, ActionPayload.TARGET, "b:10,64,3");
            assertNull(PetCombat.marked(p));
            assertEquals(10, PetCombat.order(p).x);
            act(p, ActionPayload.TARGET, "");
            assertNull(PetCombat.order(p));

            // volume: the pet's ambient sound reaches the player at the chosen volume, or not at all
            game.run("milatec sound 1");
            act(p, ActionPayload.SUMMON, "allay");
            assertTrue(soundVolumesAfterTwoSeconds(game).contains(1.0f));
            // VOLUME is a percentage: 40 becomes a packet volume of 0.4, and 0 stops the sound
            // packet being sent at all rather than sending it silent.
            act(p, ActionPayload.VOLUME, "40");
            assertTrue(soundVolumesAfterTwoSeconds(game).contains(0.4f));
            act(p, ActionPayload.VOLUME, "0");
            assertEquals(List.of(), soundVolumesAfterTwoSeconds(game));
        }
    }

    @Test
    void malformedOrForbiddenActionsChangeNothing() {
        try (TestGame game = new TestGame()) {
            ServerPlayer p = game.player, guest = game.join("Guest", 0);
            PetData d = PetManager.data(p);
            game.run("milatec setlevel Player wolf 5");
            game.run("milatec skins Player wolf");
            PetData.Progress wolf = d.progress(PetType.WOLF);
            // Starting values are kept so the checks below can show that no bad action moved them.
            int interval = ModAttachments.soundInterval(game.server), focus = wolf.focus;

            // The guest is a second player without the right to set the interval.
            act(guest, ActionPayload.SOUND, "5");           // not an admin
            act(p, ActionPayload.SOUND, "often");           // not a number
            assertEquals(interval, ModAttachments.soundInterval(game.server));

            // dragon is no pet type, so nothing is summoned, and with no pet out the TARGET mark
            // is refused.
            act(p, ActionPayload.SUMMON, "dragon");
            act(p, ActionPayload.TARGET, "7");              // marking needs a pet out
            assertNull(PetManager.activeEntity(p));
            assertNull(PetCombat.marked(p));

            // The lower-case name doesn't match the enum name, so the mode stays at its default
            // DEFEND.
            act(p, ActionPayload.SET_MODE, "aggressive");   // names are exact
            act(p, ActionPayload.FOCUS, "wolf");            // no stat index
            act(p, ActionPayload.FOCUS, "wolf|x");
            act(p, ActionPayload.SKIN, "wolf|");             // empty skin id
            act(p, ActionPayload.SKIN, "wolf|black|x");
            // With only four fields the partner slot is missing and no trip starts; a non-numeric
            // fourth field is refused as well.
            act(p, ActionPayload.EXPEDITION, "wolf|meadows|0|0");   // four fields
            act(p, ActionPayload.EXPEDITION, "wolf||meadows|x|0");
            // 99 is an id with no action behind it.
            act(p, 99, "wolf");
            assertEquals(PetData.Mode.DEFEND, d.mode);
            assertEquals(focus, wolf.focus);
            assertEquals("", wolf.skin);
            assertFalse(Expeditions.onExpedition(wolf));

            act(p, ActionPayload.SUMMON, "wolf");
            act(p, ActionPayload.TARGET, "b:1,64");           // too few fields
            // The inline note gives the distance of this point; it is too far for a move order, so
            // no order is set.
            act(p, ActionPayload.TARGET, "b:27,64,0.5");      // 26.5 blocks away
            assertNull(PetCombat.order(p));
            act(p, ActionPayload.TARGET, "me");
            act(p, ActionPayload.TARGET, String.valueOf(guest.getId()));   // a player is no target
            // Neither "me", another player, nor the pet's own id becomes the mark, and none of
            // them gives the pet an attack target.
            act(p, ActionPayload.TARGET, String.valueOf(PetManager.activeEntity(p).getId()));
            assertNull(PetManager.activeEntity(p).getTarget());
            assertNull(PetCombat.marked(p));
        }
    }
}

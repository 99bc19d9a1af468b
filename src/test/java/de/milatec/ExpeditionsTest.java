/*
 * Starts expeditions with EXPEDITION actions, claims them with EXPEDITION_CLAIM and upgrades the
 * camp with CAMP_UPGRADE. Results are checked in PetData.Progress, the inventory and the player's
 * chat messages. The finish command ends a trip at once. Setting expResult to 0 between start and
 * finish makes the claim treat the roll made at start as failed. A refusal is checked against the
 * full translated text the expedition view shows.
 */
package de.milatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.milatec.net.Network;
import de.milatec.net.Network.ActionPayload;
import de.milatec.pet.Expeditions;
import de.milatec.pet.PetData;
import de.milatec.pet.PetManager;
import de.milatec.pet.PetType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

import standin.Net;

/** S13: expeditions started and claimed from the expedition view (actions 10, 11, 13) and the camp block. */
class ExpeditionsTest {
    static final List<Object> SENT = new CopyOnWriteArrayList<>();

    static {
        Net.listen((p, o) -> SENT.add(o));
    }

    /**
     * Unlike ActionsTest.act, delivery is not asserted here; outcomes are read from the messages
     * and the progress.
     */
    private static void start(ServerPlayer p, String arg) {
        Net.toServer(p, new ActionPayload(ActionPayload.EXPEDITION, arg));
    }

    private static void claim(ServerPlayer p, String pet) {
        Net.toServer(p, new ActionPayload(ActionPayload.EXPEDITION_CLAIM, pet));
    }

    /** The refusal the player gets for {@code who} and the target, as the expedition view shows it. */
    private static void assertRefused(TestGame game, String reason, PetType who, String target) {
        ServerPlayer p = game.player;
        // Every reason key is formatted with the same three arguments: pet name, the camp stage's
        // slot count and the translated target name; a key that ignores some of them still yields
        // its text.
        String text = Component.translatable("msg.milatec.expedition." + reason, PetManager.petName(p, who),
                Expeditions.campStage(PetManager.data(p)).slots(),
                Component.translatable("expedition.milatec." + target)).getString();
        assertTrue(game.messages.stream().anyMatch(m -> m.contains(text)), reason + ": " + game.messages);
        // Clearing after each match means the next check sees only the messages of the next start.
        game.messages.clear();
    }

    @Test
    void anExpeditionRunsUntilFinishedAndPaysWhenClaimed() {
        try (TestGame game = new TestGame()) {
            ServerPlayer p = game.player;
            // a home pet at level 89 with full gift talent: a sure success
            game.run("milatec setlevel Player chicken 89");
            game.run("milatec talents Player chicken 0 0 15");
            game.run("milatec setlevel Player rabbit 1");
            PetData d = PetManager.data(p);
            PetData.Progress chicken = d.progress(PetType.CHICKEN);

            start(p, "chicken||meadows|0|0");
            assertEquals("meadows", chicken.expTarget);
            // Meadows takes 36000 ticks for a lone pet; the team test expects 65 % of this in
            // haste mode.
            assertEquals(36000, chicken.expEnd - chicken.expStart);
            game.messages.clear();
            // The rabbit is refused as area_busy because the chicken is already exploring meadows.
            start(p, "rabbit||meadows|0|0");
            assertFalse(Expeditions.onExpedition(d.progress(PetType.RABBIT)));
            assertRefused(game, "area_busy", PetType.RABBIT, "meadows");

            game.run("milatec call chicken");   // away: cannot be summoned
            assertNull(PetManager.activeEntity(p));
            // A claim before the trip's end changes nothing.
            claim(p, "chicken");                 // not back yet
            assertTrue(Expeditions.onExpedition(chicken));

            game.run("milatec expedition finish Player");
            game.messages.clear();
            // The back message arrives on a server tick after the finish, not from the finish
            // command itself, hence the 20 ticks.
            game.tick(20);
            String back = Component.translatable("msg.milatec.expedition.back", PetManager.petName(p, PetType.CHICKEN)).getString();
            assertTrue(game.messages.stream().anyMatch(m -> m.contains(back)), game.messages.toString());

            // Training is compared as one total: trainUnits plus 20 units per trained point over
            // the three stats, so a gain counts whether it stayed in units or rolled over into a
            // point.
            int units = chicken.trainUnits + 20 * (chicken.training[0] + chicken.training[1] + chicken.training[2]);
            claim(p, "chicken");
            assertFalse(Expeditions.onExpedition(chicken));
            // Either a higher level or exp above 0 shows that exp was paid, since a level-up can
            // leave exp at 0.
            assertTrue(chicken.lvl > 89 || chicken.exp > 0);
            // The successful claim adds one explore point to the target.
            assertEquals(1, Expeditions.explorePoints(d, Expeditions.target("meadows")));
            assertTrue(p.getInventory().countItem(Items.WHEAT_SEEDS) + p.getInventory().countItem(Items.APPLE)
                    + p.getInventory().countItem(Items.CARROT) > 0);
            assertTrue(chicken.trainUnits + 20 * (chicken.training[0] + chicken.training[1] + chicken.training[2]) > units);
            // With no trip left, a second claim pays nothing, so the explore points stay at 1.
            claim(p, "chicken");                 // nothing is paid twice
            assertEquals(1, Expeditions.explorePoints(d, Expeditions.target("meadows")));
        }
    }

    @Test
    void eachRefusalAtStartNamesItsReason() {
        try (TestGame game = new TestGame()) {
            ServerPlayer p = game.player;
            // The four pets are set to level 1, and the cat is called out so it can be refused as
            // active.
            for (String pet : List.of("wolf", "cat", "rabbit", "dolphin")) game.run("milatec setlevel Player " + pet + " 1");
            game.run("milatec call cat");
            game.messages.clear();

            // caves is refused with the key unknown, while a target id that doesn't exist
            // (atlantis below) gets no message at all, so these are two different cases.
            start(p, "wolf||caves|0|0");
            assertRefused(game, "unknown", PetType.WOLF, "caves");
            // bee was never given a level, so it is refused as unknown_pet.
            start(p, "bee||meadows|0|0");
            assertRefused(game, "unknown_pet", PetType.BEE, "meadows");
            start(p, "cat||meadows|0|0");
            assertRefused(game, "active", PetType.CAT, "meadows");
            start(p, "wolf||coast|0|0");
            assertRefused(game, "unsuitable", PetType.WOLF, "coast");
            start(p, "wolf|wolf|meadows|0|0");   // the same pet twice: ignored
            start(p, "wolf||atlantis|0|0");      // no such target: ignored
            assertTrue(game.messages.isEmpty(), game.messages.toString());

            // A team of wolf and rabbit in mode 2 starts, so the rabbit counts as away.
            start(p, "wolf|rabbit|meadows|0|2");
            assertTrue(Expeditions.onExpedition(PetManager.data(p).progress(PetType.RABBIT)));
            // That one running team already fills the camp, so the dolphin is refused as full.
            start(p, "dolphin||coast|0|0");
            assertRefused(game, "full", PetType.DOLPHIN, "coast");
            // In creative mode the upgrade goes through with no items given, making room for the
            // dolphin below.
            p.setGameMode(GameType.CREATIVE);
            Net.toServer(p, new ActionPayload(ActionPayload.CAMP_UPGRADE, ""));
            // The rabbit is still away with the wolf, hence already.
            start(p, "rabbit||coast|0|0");
            assertRefused(game, "already", PetType.RABBIT, "coast");

            // a failed lone trip: half the training, then a rest that blocks the next start
            start(p, "dolphin||coast|0|0");
            PetData.Progress dolphin = PetManager.data(p).progress(PetType.DOLPHIN);
            dolphin.expResult = 0;   // the roll at start failed
            game.run("milatec expedition finish Player");
            int exp = dolphin.exp;
            claim(p, "dolphin");
            // The failed lone claim pays no exp and leaves a 300-second rest, during which a new
            // start is refused as recovering.
            assertEquals(exp, dolphin.exp);
            assertEquals(300, Expeditions.restSeconds(p, PetType.DOLPHIN));
            start(p, "dolphin||coast|0|0");
            assertRefused(game, "recovering", PetType.DOLPHIN, "coast");
        }
    }

    @Test
    void teamsTravelFasterAndAFailedTeamStillBringsSomethingBack() {
        try (TestGame game = new TestGame()) {
            ServerPlayer p = game.player;
            game.run("milatec setlevel Player chicken 5");
            game.run("milatec setlevel Player rabbit 5");
            PetData d = PetManager.data(p);
            PetData.Progress chicken = d.progress(PetType.CHICKEN), rabbit = d.progress(PetType.RABBIT);

            // secure mode adds its bonus to the better pet's chance
            var meadows = Expeditions.target("meadows");
            // The team chance in secure mode is the better of the two single chances plus 15.
            assertEquals(Math.max(Expeditions.chance(p, PetType.CHICKEN, meadows), Expeditions.chance(p, PetType.RABBIT, meadows)) + 15,
                    Expeditions.chance(p, PetType.CHICKEN, PetType.RABBIT, meadows, Expeditions.SECURE));

            // two home pets in haste mode: 35 % faster, one camp slot, the partner follows its lead
            start(p, "chicken|rabbit|meadows|0|1");
            // Haste cuts the trip by 35 %: 36000 × 0.65 = 23400 ticks.
            assertEquals(Math.round(36000 * 0.65), chicken.expEnd - chicken.expStart);
            // The two pets count as one running expedition.
            assertEquals(1, Expeditions.running(d));
            assertEquals("chicken", rabbit.expPartner);
            assertFalse(rabbit.expLead);

            chicken.expResult = 0;   // the roll at start failed
            game.run("milatec expedition finish Player");
            int ce = chicken.exp, re = rabbit.exp;
            // Claiming through the partner ends the trip for both pets.
            claim(p, "rabbit");      // the partner claims for the team
            assertFalse(Expeditions.onExpedition(chicken) || Expeditions.onExpedition(rabbit));
            // Unlike the lone failure above, the failed team still pays both pets some exp, and
            // the partner rests 300 seconds.
            assertTrue(chicken.exp > ce && rabbit.exp > re);
            assertEquals(300, Expeditions.restSeconds(p, PetType.RABBIT));
        }
    }

    @Test
    void theCampOpensTheViewAndItsUpgradeIsPaidFromTheInventory() {
        try (TestGame game = new TestGame()) {
            ServerPlayer p = game.player;
            BlockPos camp = new BlockPos(2, 64, 0);
            // Flag 3 makes setBlock update neighbours and send the change to clients.
            p.level().setBlock(camp, ModBlocks.EXPEDITION_CAMP.defaultBlockState(), 3);
            SENT.clear();
            // A use while sneaking must not open the view; a plain use sends the open packet and a
            // state payload that lists every target.
            p.setShiftKeyDown(true);
            p.connection.useItemOn(InteractionHand.MAIN_HAND, camp);
            assertFalse(SENT.stream().anyMatch(o -> o instanceof Network.OpenExpeditionsPayload));
            p.setShiftKeyDown(false);
            p.connection.useItemOn(InteractionHand.MAIN_HAND, camp);
            assertTrue(SENT.stream().anyMatch(o -> o instanceof Network.OpenExpeditionsPayload));
            assertTrue(SENT.stream().anyMatch(o -> o instanceof Network.StatePayload s
                    && s.expeditions().targets().size() == Expeditions.targets().size()));

            // stage 1 costs 16 iron and 16 bread: with the bread missing nothing is taken
            PetData d = PetManager.data(p);
            p.getInventory().add(new ItemStack(Items.IRON_INGOT, 20));
            // With iron but no bread the upgrade takes nothing, so there is no partial payment.
            Net.toServer(p, new ActionPayload(ActionPayload.CAMP_UPGRADE, ""));
            assertEquals(0, Expeditions.campLevel(d));
            assertEquals(20, p.getInventory().countItem(Items.IRON_INGOT));
            p.getInventory().add(new ItemStack(Items.BREAD, 16));
            Net.toServer(p, new ActionPayload(ActionPayload.CAMP_UPGRADE, ""));
            assertEquals(1, Expeditions.campLevel(d));
            // Exactly 16 of each are taken: 20 − 16 = 4 iron remain.
            assertEquals(4, p.getInventory().countItem(Items.IRON_INGOT));
            assertEquals(0, p.getInventory().countItem(Items.BREAD));
        }
    }
}

/*
 * Exercises pet levelling by driving the server the way a client would: commands go through
 * TestGame.run, TRANSFER_XP and BREAK_SEAL actions go through act, and ticks sample player
 * statistics for seal tasks. Assertions read the Progress object returned by pet, which the server
 * changes in place, so a reference taken early still shows later results. Two tests call the curve
 * and cost functions of PetData.Progress and PetGates directly, without a game. Each game lives in
 * a try-with-resources block, so its state ends with the test.
 */
package de.milatec;

import static de.milatec.net.Network.ActionPayload.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import de.milatec.net.*;
import de.milatec.pet.*;

import net.minecraft.server.level.*;
import net.minecraft.stats.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.*;

import org.junit.jupiter.api.*;

import standin.*;

/** S8: pet XP and level-ups, the XP transfer, the seal every ten levels with its tasks and costs. */
class LevelsTest {
	/**
	 * Hands the payload to the server as if the client of p had sent it, so the real action
	 * handler runs.
	 */
	static void act(ServerPlayer p, int action, String arg) {
		Net.toServer(p, new Network.ActionPayload(action, arg));
	}

	static PetData.Progress pet(ServerPlayer p, PetType t) {
		return PetManager.data(p).progress(t);
	}

	@Test
	void xpTransferStopsAtTheSealWhichBreaksOnlyWithTasksThenXpAndItems() {
		try (var game = new TestGame()) {
			var p = game.player;
			var inv = p.getInventory();
			// Level 9 puts the next level-up at 10, the first seal, so one transfer reaches it.
			game.run("milatec setlevel Player cat 9");
			game.run("milatec call cat");
			var cat = pet(p, PetType.CAT);
			p.setExperienceLevels(30);
			// The |next suffix asks for enough XP to reach the next level. Here it costs one of
			// the 30 player levels and leaves the cat at exactly 10 with an empty bar.
			act(p, TRANSFER_XP, "cat|next");
			assertEquals(List.of(10, 0, 29), List.of(cat.lvl, cat.exp, p.experienceLevel)); // 100 of 1395 points
			assertTrue(cat.sealed());
			act(p, TRANSFER_XP, "cat|next"); // sealed: nothing moves
			assertEquals(List.of(10, 29), List.of(cat.lvl, p.experienceLevel));

			// The seal's bill takes 8 cod and 8 iron, but only 7 iron are added, so the first
			// attempt after the task is done still falls short.
			inv.add(new ItemStack(Items.COD, 8));
			inv.add(new ItemStack(Items.IRON_INGOT, 7));
			act(p, BREAK_SEAL, "cat"); // task "catch 8 fish" open
			assertTrue(cat.sealed());
			game.tick(60); // first sample: the baseline
			// Eight fish after the baseline bring the first task to its goal of 8.
			p.awardStat(Stats.CUSTOM.get(Stats.FISH_CAUGHT), 8);
			game.tick(60);
			// Task progress is keyed by the task's index, written as a string.
			assertEquals(8, cat.tasks.get("0"));
			act(p, BREAK_SEAL, "cat"); // 7 of 8 iron: refused, nothing taken
			assertTrue(cat.sealed());
			// A refused break takes nothing: the cod and the 29 levels are all still there.
			assertEquals(List.of(8, 29), List.of(inv.countItem(Items.COD), p.experienceLevel));
			inv.add(new ItemStack(Items.IRON_INGOT, 1));
			p.setExperienceLevels(4); // the seal costs 5 levels
			// The items are complete, but 4 levels are short of the cost of 5, so the break is
			// still refused and the iron stays at 8.
			act(p, BREAK_SEAL, "cat");
			assertTrue(cat.sealed());
			assertEquals(8, inv.countItem(Items.IRON_INGOT));

			p.setExperienceLevels(29);
			// With tasks, items and levels all present, the break succeeds and charges 5 levels,
			// taking 29 down to 24.
			act(p, BREAK_SEAL, "cat");
			assertFalse(cat.sealed());
			// The first break raises gate to 1 and clears the task counters for the next stage.
			assertTrue(cat.gate == 1 && cat.tasks.isEmpty());
			assertEquals(List.of(0, 0, 24), List.of(inv.countItem(Items.COD), inv.countItem(Items.IRON_INGOT), p.experienceLevel));
			// Once unsealed, the same transfer moves the cat past level 10.
			act(p, TRANSFER_XP, "cat|next");
			assertEquals(11, cat.lvl);
		}
	}

	@Test
	void levelCurveClimbsToTheNextSealOrTheCapAndKeepsOneBarWhileSealed() {
		assertEquals(List.of(965, 1053, 9), List.of(PetData.Progress.nextFor(29), PetData.Progress.nextFor(31),
				PetData.Progress.nextFor(PetType.CHICKEN, 1))); // quadratic, then +25 per level from 30; 13 x 0.7

		PetData.Progress pr = new PetData.Progress(19, 0, PetData.Progress.nextFor(PetType.WOLF, 19));
		// addExp returns the number of levels gained; 100000 points stop at the seal at 20, so
		// only one level is gained.
		assertEquals(1, pr.addExp(PetType.WOLF, 100_000));
		assertTrue(pr.lvl == 20 && pr.sealed());
		assertEquals(pr.next, pr.exp); // the surplus is capped at one full bar
		// While sealed there is no room for more XP, so further adds gain nothing.
		assertEquals(0, pr.room(PetType.WOLF));
		assertEquals(0, pr.addExp(PetType.WOLF, 50));

		PetData.Progress mid = new PetData.Progress(15, 10, PetData.Progress.nextFor(PetType.WOLF, 15));
		// Room is the rest of the current bar (next minus the 10 points held) plus a full bar for
		// each of levels 16 to 19.
		long room = mid.next - 10;
		for (int l = 16; l < 20; l++) room += PetData.Progress.nextFor(PetType.WOLF, l);
		assertEquals(room, mid.room(PetType.WOLF)); // up to the seal at 20

		assertTrue(new PetData.Progress(20, 0, 1).sealed()); // a level-20 save without gate starts sealed
		assertFalse(new PetData.Progress(21, 0, 1).sealed());
		PetData.Progress top = new PetData.Progress(99, 0, PetData.Progress.nextFor(PetType.WOLF, 99));
		// At 99 even a huge gain yields one level, because 100 is the cap.
		assertEquals(1, top.addExp(PetType.WOLF, 1_000_000));
		// Unlike a seal, the cap keeps no surplus: exp drops to 0, and level 100 is not sealed.
		assertEquals(List.of(100, 0), List.of(top.lvl, top.exp));
		assertFalse(top.sealed());
		assertEquals(0, top.addExp(PetType.WOLF, 10));
	}

	@Test
	void transferTakesOnePlayerLevelOrTheLastPointsAndRefusesWithoutXpOrAtTheCap() {
		try (var game = new TestGame()) {
			var p = game.player;
			game.run("milatec setlevel Player wolf 1");
			var wolf = pet(p, PetType.WOLF);
			p.setExperienceLevels(3); // 7 + 9 + 11 = 27 points
			// Without the |next suffix, one transfer spends exactly one player level.
			act(p, TRANSFER_XP, "wolf");
			assertEquals(List.of(11, 2), List.of(wolf.exp, p.experienceLevel)); // the 11 points of level 2
			assertEquals(0f, p.experienceProgress);

			p.setExperienceLevels(0);
			p.giveExperiencePoints(5);
			act(p, TRANSFER_XP, "wolf"); // level 0: everything
			// 11 + 5 = 16 points; the wolf's level-1 bar of 13 points takes it to level 2 with 3
			// left over.
			assertEquals(List.of(2, 3), List.of(wolf.lvl, wolf.exp));
			assertEquals(0f, p.experienceProgress);
			act(p, TRANSFER_XP, "wolf"); // nothing left
			assertEquals(3, wolf.exp);

			game.run("milatec setlevel Player wolf 100");
			p.setExperienceLevels(5);
			// At level 100 the transfer is refused, and the player keeps all 5 levels.
			act(p, TRANSFER_XP, "wolf|next");
			assertEquals(List.of(5, 0), List.of(p.experienceLevel, wolf.exp));
		}
	}

	@Test
	void sealTasksCountStatDeltasStatesAndEventsOnlyForTheActiveSealedPet() {
		try (var game = new TestGame()) {
			var p = game.player;
			game.run("milatec setlevel Player wolf 10");
			game.run("milatec setlevel Player cat 10");
			game.run("milatec call cat");
			var cat = pet(p, PetType.CAT);
			p.awardStat(Stats.CUSTOM.get(Stats.FISH_CAUGHT), 5); // before the baseline: not counted
			// The first sample records the baseline, so the 5 fish awarded before it are ignored.
			game.tick(60);
			p.awardStat(Stats.CUSTOM.get(Stats.FISH_CAUGHT), 5);
			game.tick(60);
			assertEquals(5, cat.tasks.get("0"));

			p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(100); // a hostile kill: a wolf task, but the cat is out
			p.connection.attack(EntityTypes.ZOMBIE.spawn(p.level(), 2, 64, 0));
			// Only the summoned pet's tasks count; the wolf is sealed at 10 but is not out.
			assertTrue(pet(p, PetType.WOLF).tasks.isEmpty());

			game.run("milatec setlevel Player mooshroom 50");
			game.run("milatec call mooshroom");
			p.level().setBiome(Biomes.MUSHROOM_FIELDS);
			game.tick(60); // the mushroom island state task counts on the first check
			var mooshroom = pet(p, PetType.MOOSHROOM);
			// Level 50 seals the mooshroom; its task at index 1 reads 1 after a single check in
			// the biome.
			assertEquals(1, mooshroom.tasks.get("1"));

			p.setGameMode(GameType.CREATIVE); // creative skips XP and items, but not the tasks
			act(p, BREAK_SEAL, "mooshroom");
			// The mooshroom's other task is still open, so even in creative the seal holds.
			assertTrue(mooshroom.sealed());
			// Setting the fish counter straight to its goal lets the cat's seal break in creative
			// without items or levels, even though the mooshroom is the pet that is out.
			cat.tasks.put("0", 8);
			act(p, BREAK_SEAL, "cat");
			assertEquals(1, cat.gate);
		}
	}

	@Test
	void sealBillsAndTaskListsScaleWithTheStage() {
		assertEquals(List.of(new PetGates.Cost(Items.ECHO_SHARD, 2), new PetGates.Cost(Items.DIAMOND, 6)),
				PetGates.costs(PetType.WARDEN, 3)); // one shard per two stages; legendary doubles
		assertEquals(List.of(new PetGates.Cost(Items.ECHO_SHARD, 4), new PetGates.Cost(Items.TOTEM_OF_UNDYING, 1),
				new PetGates.Cost(Items.NETHERITE_INGOT, 2)), PetGates.costs(PetType.WARDEN, 7)); // totems never scale
		assertEquals(List.of(new PetGates.Cost(Items.EMERALD, 56), new PetGates.Cost(Items.DIAMOND, 8)),
				PetGates.costs(PetType.VILLAGER, 4)); // 32 food + 16 x 1.5 emeralds in one line; 5 x 1.5 rounds up
		// The level cost grows with the stage: 40 at stage 8 and 50 at stage 9.
		assertEquals(List.of(40, 50), List.of(PetGates.xpCost(8), PetGates.xpCost(9)));
		// The goal of the cat's first task grows with the stage and is 72 at stage 9.
		assertEquals(72, PetGates.tasks(PetType.CAT, 9).get(0).goal());
		// Some tasks are events, identified by an event string rather than a count of a statistic.
		assertEquals("raid_omen_1", PetGates.tasks(PetType.VILLAGER, 3).get(1).event());
		// The wither skeleton's second goal rises from 1 at stage 5 to 3 at stage 9.
		assertEquals(List.of(1, 3), List.of(PetGates.tasks(PetType.WITHER_SKELETON, 5).get(1).goal(),
				PetGates.tasks(PetType.WITHER_SKELETON, 9).get(1).goal()));
	}
}

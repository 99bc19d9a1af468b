/*
 * Trains pets through server-side events and checks the numbers: kills, damage taken and the focus
 * command change training units and points, talent crystals reroll talents at the altar, and the
 * Seer villager reports talents for an amethyst shard. focus sends the same action payload a
 * client would, zombie makes a target whose health sets how much a kill is worth, and said
 * captures what the player is told during one action. The last test calls PetTraining directly,
 * with no game, to pin the cost and perk formulas.
 */
package de.milatec;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import de.milatec.net.*;
import de.milatec.pet.*;

import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.server.level.*;
import net.minecraft.util.*;
import net.minecraft.world.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.npc.villager.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.*;

import org.junit.jupiter.api.*;

import standin.*;

/** S9: training from kills, damage and the focus; talent crystals at the altar; the Seer's appraisal. */
class TrainingTest {
	static void hold(ServerPlayer p, ItemStack stack) {
		p.getInventory().setItem(p.getInventory().getSelectedSlot(), stack);
	}

	/**
	 * The argument is the pet id and a talent index separated by a pipe; -1 turns the focus off.
	 */
	static void focus(ServerPlayer p, String arg) {
		Net.toServer(p, new Network.ActionPayload(Network.ActionPayload.FOCUS, arg));
	}

	/**
	 * Spawns 3 blocks east of the origin, where the player starts, with both max and current
	 * health set to the given value.
	 */
	static LivingEntity zombie(ServerLevel level, float health) {
		LivingEntity z = EntityTypes.ZOMBIE.spawn(level, 3, 64, 0);
		z.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
		z.setHealth(health);
		return z;
	}

	/**
	 * Returns only the messages produced by the action, since the list is cleared first.
	 */
	static String said(TestGame game, Runnable action) {
		game.messages.clear();
		action.run();
		return String.join("\n", game.messages);
	}

	@Test
	void crystalAtTheAltarRerollsTheFocusedTalentOnlyWithCrystalAndPetNearby() {
		try (var game = new TestGame()) {
			var p = game.player;
			game.run("milatec setlevel Player wolf 5");
			game.run("milatec talents Player wolf 3 4 5");
			game.run("milatec call wolf");
			var wolf = PetManager.data(p).progress(PetType.WOLF);
			var altar = new BlockPos(3, 64, 0);
			p.level().setBlock(altar, ModVillagers.TALENT_ALTAR.defaultBlockState(), 3);
			// With an empty hand the altar only gives a hint and leaves the talents alone.
			assertEquals(InteractionResult.SUCCESS, p.connection.useItemOn(MAIN_HAND, altar)); // the hint
			assertArrayEquals(new int[] {3, 4, 5}, wolf.talents);

			hold(p, new ItemStack(ModItems.TALENT_CRYSTAL, 3));
			// One of the 3 crystals is used and only the focused talent is rerolled, never below
			// its old value.
			assertEquals(InteractionResult.SUCCESS, p.connection.useItemOn(MAIN_HAND, altar));
			assertEquals(2, p.getMainHandItem().getCount());
			assertTrue(wolf.talents[0] == 3 && wolf.talents[1] >= 4 && wolf.talents[2] == 5); // the focus keeps the better
			// With the focused talent at the maximum, the altar leaves the crystal stack
			// untouched.
			wolf.talents[1] = PetTraining.MAX_TALENT; // at the maximum the crystal is kept
			p.connection.useItemOn(MAIN_HAND, altar);
			assertEquals(2, p.getMainHandItem().getCount());

			focus(p, "wolf|-1"); // focus off:
			// With no focus the weakest talent is rerolled; slots 1 and 2 tie at 0, so slot 1
			// changes and slot 2 stays 0. The fixed seed makes the roll repeatable.
			wolf.talents = new int[] {15, 0, 0}; // the weakest talent, the lower index on a tie
			((RandomSource.Simple) p.getRandom()).random().setSeed(7);
			p.connection.useItemOn(MAIN_HAND, altar);
			assertTrue(wolf.talents[1] > 0 && wolf.talents[2] == 0);
			assertEquals(1, p.getMainHandItem().getCount());

			// A pet too far from the altar, or no pet at all, fails the use without consuming a
			// crystal.
			PetManager.activeEntity(p).teleportTo(20, 64, 0); // out of the altar's range
			assertEquals(InteractionResult.FAIL, p.connection.useItemOn(MAIN_HAND, altar));
			game.run("milatec dismiss");
			assertEquals(InteractionResult.FAIL, p.connection.useItemOn(MAIN_HAND, altar));
			assertEquals(1, p.getMainHandItem().getCount());
		}
	}

	@Test
	void seerAppraisesTheActivePetForOneAmethystShardFreeInCreative() {
		try (var game = new TestGame()) {
			var p = game.player;
			var seer = EntityTypes.VILLAGER.spawn(p.level(), 2, 64, 0);
			seer.setVillagerData(seer.getVillagerData().withProfession(
					BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(ModVillagers.SEER)));
			game.run("milatec setlevel Player wolf 5");
			game.run("milatec talents Player wolf 3 12 15");
			game.run("milatec call wolf");
			Runnable ask = () -> assertEquals(InteractionResult.SUCCESS, p.connection.interact(seer, MAIN_HAND));
			// Appraisal lines carry "(n/15)", so the absence of "/15)" means no appraisal was
			// given.
			assertFalse(said(game, ask).contains("/15)")); // no shard, no appraisal

			p.getInventory().add(new ItemStack(Items.AMETHYST_SHARD, 2));
			var report = said(game, ask);
			// Two shards held: one is taken and each talent appears as value over 15.
			assertTrue(report.contains("(3/15)") && report.contains("(12/15)") && report.contains("(15/15)"), report);
			assertEquals(1, p.getInventory().countItem(Items.AMETHYST_SHARD));
			p.setGameMode(GameType.CREATIVE);
			// In creative the appraisal still comes and no shard is taken.
			assertTrue(said(game, ask).contains("(12/15)"));
			assertEquals(1, p.getInventory().countItem(Items.AMETHYST_SHARD));

			p.setGameMode(GameType.SURVIVAL);
			game.run("milatec dismiss");
			assertFalse(said(game, ask).contains("/15)")); // no pet out: nothing to appraise
			assertEquals(1, p.getInventory().countItem(Items.AMETHYST_SHARD));
		}
	}

	@Test
	void killsAndHurtsTrainOnlyTheFocusedTrainableTalent() {
		try (var game = new TestGame()) {
			var p = game.player;
			var level = p.level();
			game.run("milatec setlevel Player wolf 5");
			game.run("milatec call wolf");
			var wolf = PetManager.data(p).progress(PetType.WOLF);
			var pet = PetManager.activeEntity(p);
			// A fresh pet starts focused on KRAFT.
			assertEquals(PetTraining.KRAFT, wolf.focus);
			// a kill by the pet: 400 health = 20 units = the first strength point
			zombie(level, 400).hurtServer(level, level.damageSources().mobAttack(pet), 1000);
			assertEquals(List.of(1, 0), List.of(wolf.training[PetTraining.KRAFT], wolf.trainUnits));
			p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1000);
			// 400 health would be 20 units, but the owner's kill counts half, giving 10 units.
			p.connection.attack(zombie(level, 400)); // the owner's own kill counts half
			assertEquals(10, wolf.trainUnits);
			// Neither the chicken kill nor the hit the wolf takes adds units; the 10 stay, as the
			// next check shows.
			EntityTypes.CHICKEN.spawn(level, 3, 64, 0).hurtServer(level, level.damageSources().mobAttack(pet), 100);
			pet.hurtServer(level, level.damageSources().mobAttack(zombie(level, 20)), 5); // vitality: no wolf talent
			focus(p, "wolf|0");
			assertEquals(List.of(PetTraining.KRAFT, 10), List.of(wolf.focus, wolf.trainUnits));
			// Switching to another talent resets the units; refocusing the same talent above kept
			// them.
			focus(p, "wolf|2");
			assertEquals(List.of(PetTraining.GABE, 0), List.of(wolf.focus, wolf.trainUnits)); // old units dropped

			// a tank trains vitality from damage taken: 5 damage per unit, 14 units for the first point
			game.run("milatec setlevel Player turtle 100");
			game.run("milatec talents Player turtle 0 0 0");
			game.run("milatec call turtle");
			var turtle = PetManager.data(p).progress(PetType.TURTLE);
			var shell = PetManager.activeEntity(p);
			var attacker = zombie(level, 20);
			// 7 hits of 10 damage are 70 damage, 14 units at 5 per unit, exactly the first point;
			// health is refilled each time so the turtle never falls.
			for (int i = 0; i < 7; i++) {
				shell.hurtServer(level, level.damageSources().mobAttack(attacker), 10);
				shell.setHealth(shell.getMaxHealth());
			}
			assertEquals(1, turtle.training[PetTraining.VIT]);
			// The gained point raises max health to the value PetCombat computes for training 1.
			assertEquals(PetCombat.maxHealth(PetType.TURTLE, 100, 1), shell.getMaxHealth(), 1e-4);
			turtle.training[PetTraining.VIT] = 9; // the tenth point caps the talent and drops the leftover units
			turtle.trainUnits = PetTraining.need(PetType.TURTLE, PetTraining.VIT, 9) - 1;
			// 15 damage gives 3 units against a need of one: the tenth point is reached and the 2
			// leftover units are dropped.
			shell.hurtServer(level, level.damageSources().mobAttack(attacker), 15);
			assertEquals(List.of(10, 0), List.of(turtle.training[PetTraining.VIT], turtle.trainUnits));
			assertFalse(PetTraining.canGain(PetType.TURTLE, turtle));
		}
	}

	@Test
	void trainingCostsAndPerkLevelsFollowTheKindOfPet() {
		// The wolf's cost at 5 points is 20 × 1.1^5 ≈ 32.2, stored as 32; the parrot and allay
		// costs show the base differs by kind of pet.
		assertEquals(List.of(32, 12, 30), List.of(PetTraining.need(PetType.WOLF, PetTraining.KRAFT, 5), // 20 x 1.1^5
				PetTraining.need(PetType.PARROT, PetTraining.GABE, 0), PetTraining.need(PetType.ALLAY, PetTraining.GABE, 0)));
		PetData.Progress pr = new PetData.Progress(50, 0, 1);
		pr.talents = new int[] {0, 0, 12};
		pr.training[PetTraining.GABE] = 8;
		// Talent 12 and training 8 give the 20% bonus, so 50 × 1.2 = 60.
		assertEquals(60, PetTraining.perkLevel(pr)); // 50 x (1 + 20%)
		pr.lvl = 110;
		// At level 110 the same bonus would give 132, but the result is capped at 125.
		assertEquals(125, PetTraining.perkLevel(pr)); // capped
	}
}

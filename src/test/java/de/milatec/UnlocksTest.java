/*
 * Checks how pets unlock from the player's actions and records: statistics, advancement criteria,
 * items held across the inventory, mobs seen nearby, and the mod's own counters for feeding,
 * killing and giving. Each test sets up the inputs, lets server ticks or interactions run the
 * checks, and reads ownership or counters from PetManager.data. The last test reads the state
 * payload a client would receive, in which each locked pet lists its requirements with current
 * value and goal.
 */
package de.milatec;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.*;

import de.milatec.net.*;
import de.milatec.pet.*;

import net.minecraft.advancements.*;
import net.minecraft.core.component.*;
import net.minecraft.resources.*;
import net.minecraft.server.level.*;
import net.minecraft.stats.*;
import net.minecraft.world.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.animal.*;
import net.minecraft.world.entity.animal.allay.*;
import net.minecraft.world.entity.animal.cow.*;
import net.minecraft.world.entity.animal.feline.*;
import net.minecraft.world.entity.monster.cubemob.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;

import org.junit.jupiter.api.*;

import standin.*;

/** S11: each pet's unlock requirements from statistics, advancements, the inventory and the mod's counters. */
class UnlocksTest {
	static InteractionResult use(ServerPlayer p, Entity e) {
		return p.connection.interact(e, MAIN_HAND);
	}

	/**
	 * Clears what was captured, sends a REQUEST action as a client would, and returns the first
	 * state payload the player was sent.
	 */
	static Network.StatePayload requestState(ServerPlayer p) {
		PerksTest.SENT.clear();
		Net.toServer(p, new Network.ActionPayload(Network.ActionPayload.REQUEST, ""));
		return PerksTest.sent(p, Network.StatePayload.class).get(0);
	}

	static void hold(ServerPlayer p, Item item, int n) {
		p.getInventory().setItem(p.getInventory().getSelectedSlot(), new ItemStack(item, n));
	}

	static boolean owns(ServerPlayer p, PetType t) {
		return PetManager.data(p).owns(t);
	}

	/**
	 * Grants one criterion of a vanilla advancement, so partial progress can be built up.
	 */
	static void award(TestGame game, String advancement, String criterion) {
		game.player.getAdvancements().award(game.server.getAdvancements().get(Identifier.withDefaultNamespace(advancement)), criterion);
	}

	@Test
	void feedingWildOcelotsFishUnlocksTheOcelotOnTheFifthFeed() {
		try (var game = new TestGame()) {
			var p = game.player;
			var ocelot = EntityTypes.OCELOT.spawn(p.level(), 2, 64, 0);
			hold(p, Items.TROPICAL_FISH, 5);
			// Tropical fish does not count; only cod or salmon feeds are counted.
			use(p, ocelot); // not cod or salmon
			hold(p, Items.COD, 5);
			for (int i = 0; i < 4; i++) use(p, ocelot);
			// The off hand is empty, so this interaction is not a feed and the count stays at the
			// four cod feeds.
			p.connection.interact(ocelot, InteractionHand.OFF_HAND);
			assertEquals(4, PetManager.data(p).counter("feed_ocelot"));
			assertFalse(owns(p, PetType.OCELOT));
			hold(p, Items.SALMON, 1);
			// The fifth fish-feed unlocks the ocelot at once.
			use(p, ocelot);
			assertTrue(owns(p, PetType.OCELOT));
		}
	}

	@Test
	void requirementsCombineInventoryAdvancementsAndStatistics() {
		try (var game = new TestGame()) {
			var p = game.player;
			var level = p.level();
			p.getInventory().add(new ItemStack(Items.BONE, 40));
			// 40 plus 24 bones in separate slots add up to 64.
			p.getInventory().setItem(20, new ItemStack(Items.BONE, 24)); // split stacks add up
			award(game, "story/cure_zombie_villager", "cured_zombie");
			var turtle = EntityTypes.TURTLE.spawn(level, 3, 64, 0);
			CriteriaTriggers.BRED_ANIMALS.trigger(p, turtle, EntityTypes.TURTLE.spawn(level, 4, 64, 0),
					EntityTypes.TURTLE.create(level, EntitySpawnReason.NATURAL));
			// 60,000 cm is 600 m of swimming; the ice stats add 30 + 34 = 64 mined blocks.
			p.awardStat(Stats.CUSTOM.get(Stats.SWIM_ONE_CM), 60_000);
			p.awardStat(Stats.BLOCK_MINED.get(Blocks.ICE), 30);
			p.awardStat(Stats.BLOCK_MINED.get(Blocks.BLUE_ICE), 34);
			EntityTypes.POLAR_BEAR.spawn(level, 20, 64, 0); // too far to be seen
			// Each of these pets still lacks one requirement, so 60 ticks of checks unlock none of
			// them.
			game.tick(60);
			for (PetType t : List.of(PetType.WOLF, PetType.VILLAGER, PetType.TURTLE, PetType.POLAR_BEAR))
				assertFalse(owns(p, t), t.id);

			award(game, "husbandry/whole_pack", "minecraft:black"); // one tamed wolf
			award(game, "adventure/hero_of_the_village", "hero_of_the_village");
			// 40,000 cm adds 400 m under water, for 1,000 m with the swimming.
			p.awardStat(Stats.CUSTOM.get(Stats.WALK_UNDER_WATER_ONE_CM), 40_000); // 600 + 400 m
			// At 10 blocks the bear counts as seen, unlike the one at 20.
			EntityTypes.POLAR_BEAR.spawn(level, 10, 64, 0);
			game.tick(60);
			for (PetType t : List.of(PetType.WOLF, PetType.VILLAGER, PetType.TURTLE, PetType.POLAR_BEAR))
				assertTrue(owns(p, t), t.id);
			assertEquals(1, PetManager.data(p).counter("bred_turtle"));
		}
	}

	@Test
	void actionCountersSkipPetsBabiesAndBusyAllaysAndSmallSlimes() {
		try (var game = new TestGame()) {
			var p = game.player;
			var level = p.level();
			var d = PetManager.data(p);
			p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1000);
			// Only the size-4 slime kill counts; the size-1 kill leaves the counter at 1 after
			// both.
			var small = EntityTypes.SLIME.spawn(level, 3, 64, 0);
			small.setSize(1, true);
			p.connection.attack(small);
			var big = EntityTypes.SLIME.spawn(level, 3, 64, 0);
			big.setSize(4, true);
			p.connection.attack(big);
			assertEquals(1, d.counter("killed_big_slime"));
			p.getInventory().add(new ItemStack(Items.SLIME_BALL, 32));
			game.tick(60);
			assertTrue(owns(p, PetType.SLIME));

			var red = EntityTypes.MOOSHROOM.spawn(level, 2, 64, 0);
			var calf = EntityTypes.MOOSHROOM.spawn(level, 2, 64, 1);
			calf.setBaby(true);
			var brown = EntityTypes.MOOSHROOM.spawn(level, 2, 64, 2);
			brown.setComponent(DataComponents.MOOSHROOM_VARIANT, MushroomCow.Variant.BROWN);
			hold(p, Items.BOWL, 3);
			// Bowls on the calf and the red mooshroom do not count; the brown one unlocks the pet.
			use(p, calf);
			use(p, red);
			assertFalse(owns(p, PetType.MOOSHROOM));
			use(p, brown);
			assertTrue(owns(p, PetType.MOOSHROOM));

			var busy = EntityTypes.ALLAY.spawn(level, 4, 64, 0);
			busy.setItemInHand(MAIN_HAND, new ItemStack(Items.BREAD));
			var free = EntityTypes.ALLAY.spawn(level, 4, 64, 1);
			hold(p, Items.DIAMOND, 1);
			// The allay already holding bread is skipped, so the count of 2 comes from the two
			// uses on the free allay.
			use(p, busy);
			use(p, free);
			use(p, free);
			assertEquals(2, d.counter("give_allay"));

			// the player's own pet ocelot is never fed for the unlock counter
			game.run("milatec setlevel Player ocelot 1");
			game.run("milatec call ocelot");
			hold(p, Items.COD, 5);
			use(p, PetManager.activeEntity(p));
			assertEquals(0, d.counter("feed_ocelot"));
		}
	}

	@Test
	void stateListsLockedPetsWithProgressCappedAtTheGoal() {
		try (var game = new TestGame(); var client = PerksTest.clientReceives(Network.StatePayload.TYPE)) {
			var p = game.player;
			game.run("milatec setlevel Player cat 1");
			p.getInventory().add(new ItemStack(Items.BONE, 64));
			p.getInventory().add(new ItemStack(Items.BONE, 6));
			Map<String, Network.Locked> locked = requestState(p).locked().stream()
					.collect(Collectors.toMap(Network.Locked::id, l -> l));
			// Every pet type except the owned cat appears as locked.
			assertEquals(PetType.ALL.size() - 1, locked.size()); // all but the cat
			// The wolf's first requirement reports 64 of 64 although 70 bones are held: current is
			// capped at the goal.
			assertEquals(List.of(64, 0), locked.get("wolf").reqs().stream().map(Network.ReqState::current).toList());
			assertEquals(List.of(64, 1), locked.get("wolf").reqs().stream().map(Network.ReqState::goal).toList());
			assertEquals(0, locked.get("enderman").reqs().get(0).current());
			// The dragon kill in the End raises the enderman's first requirement to 1.
			GateEventsTest.kill(p, EntityTypes.ENDER_DRAGON.spawn(game.server.getLevel(Level.END), 0, 80, 0));
			assertEquals(1, requestState(p).locked().stream().filter(l -> l.id().equals("enderman")).findFirst()
					.orElseThrow().reqs().get(0).current()); // the dragon fight is won for the world

			// Locking the cat removes ownership and lists it among the locked pets again.
			game.run("milatec lock Player cat");
			assertTrue(requestState(p).locked().stream().anyMatch(l -> l.id().equals("cat")));
			assertFalse(owns(p, PetType.CAT));
		}
	}
}

/*
 * Puts a pet at a sealed level and out in the world, then fires real game events and checks how
 * far each of its seal tasks moved. The events are player attacks, block breaks, item and entity
 * use, vanilla advancement triggers and raid ticks. The tasks depend on the pet and level, as the
 * inline comments name them. Progress is read from Progress.tasks under the keys "0", "1" and so
 * on. Each sealed call runs setlevel and call again, so later checks run with the most recently
 * called pet active.
 */
package de.milatec;

import static net.minecraft.advancements.CriteriaTriggers.*;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.entity.EntitySpawnReason.NATURAL;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import de.milatec.pet.*;

import net.minecraft.advancements.*;
import net.minecraft.core.*;
import net.minecraft.core.component.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.server.level.*;
import net.minecraft.world.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.animal.chicken.*;
import net.minecraft.world.entity.animal.cow.*;
import net.minecraft.world.entity.animal.panda.*;
import net.minecraft.world.entity.npc.villager.*;
import net.minecraft.world.entity.projectile.hurtingprojectile.*;
import net.minecraft.world.entity.raid.*;
import net.minecraft.world.item.*;
import net.minecraft.world.item.alchemy.*;
import net.minecraft.world.item.enchantment.*;
import net.minecraft.world.item.trading.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.phys.*;

import org.junit.jupiter.api.*;

/** S12: the gameplay events that feed the seal tasks: kills, mining, honey, milking and the advancement triggers. */
class GateEventsTest {
	/** Summons the pet at a sealed level and returns its progress. */
	static PetData.Progress sealed(TestGame game, String pet, int lvl) {
		// The assertion makes a level that isn't sealed fail here instead of in a later task
		// check.
		game.run("milatec setlevel Player " + pet + " " + lvl);
		game.run("milatec call " + pet);
		PetData.Progress pr = PetManager.data(game.player).progress(PetType.byId(pet));
		assertTrue(pr.sealed(), pet);
		return pr;
	}

	/** Asserts the progress of the pet's current seal tasks, in order. */
	static void done(PetData.Progress pr, Integer... want) {
		List<Integer> have = new ArrayList<>();
		// Missing keys read as 0, so an untouched task counts as no progress; only the first
		// want.length tasks are compared.
		for (int i = 0; i < want.length; i++) have.add(pr.tasks.getOrDefault(String.valueOf(i), 0));
		assertEquals(List.of(want), have);
	}

	static void kill(ServerPlayer p, LivingEntity victim) {
		// 10000 damage as a player attack kills every victim used here in one hit while crediting
		// the player.
		victim.hurtServer((ServerLevel) victim.level(), p.damageSources().playerAttack(p), 10_000);
	}

	static void hold(ServerPlayer p, Item item, int n) {
		// Overwrites the selected hotbar slot, so whatever the player held there is gone.
		p.getInventory().setItem(p.getInventory().getSelectedSlot(), new ItemStack(item, n));
	}

	static LivingEntity zombie(ServerLevel level) {
		// Zombies spawn at 4, 64, 0; the water test places its water on exactly this block.
		return EntityTypes.ZOMBIE.spawn(level, 4, 64, 0);
	}

	@Test
	void killsByTheOwnerOrItsPetCountForTheSealButNotPlayersOrUnclaimedDeaths() {
		try (var game = new TestGame()) {
			var p = game.player;
			var level = p.level();
			var wolf = sealed(game, "wolf", 10); // defeat 25 hostile mobs
			// Attack damage of 1000 lets a single player attack kill the zombie.
			p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1000);
			p.connection.attack(zombie(level));
			done(wolf, 1);
			// A kill by the active pet's mob attack counts for its owner as well.
			zombie(level).hurtServer(level, level.damageSources().mobAttack(PetManager.activeEntity(p)), 1000);
			done(wolf, 2);
			zombie(level).kill(level);
			// A kill with no attacker and an attack on the guest player both leave the count at 2.
			p.connection.attack(game.join("Guest", 0));
			done(wolf, 2);
		}
	}

	@Test
	void killsCountByKindPlaceAndWay() {
		try (var game = new TestGame()) {
			var p = game.player;
			var level = p.level();
			var nether = game.server.getLevel(Level.NETHER);
			var ghast = sealed(game, "ghast", 50); // kill:ghast, ghast_return
			// Low health lets the returned fireball kill the ghast.
			var target = EntityTypes.GHAST.spawn(nether, 10, 80, 0);
			target.setHealth(5);
			// The fireball's owner is the player, and it flies along +x from x 7 towards the ghast
			// at x 10, so the kill counts both as a ghast kill and as a fireball sent back.
			var ball = new LargeFireball(nether, p, new Vec3(1, 0, 0)); // sent back by the player
			ball.setPos(7, 81, 0);
			nether.addFreshEntity(ball);
			game.tick(10);
			done(ghast, 1, 1);

			// At level 90 the second task counts only ghasts killed in the overworld: the nether
			// kill moves task 0 alone, the overworld kill moves both.
			ghast = sealed(game, "ghast", 90); // kill:ghast, kill_ow:ghast
			kill(p, EntityTypes.GHAST.spawn(nether, 10, 80, 0));
			done(ghast, 1, 0);
			kill(p, EntityTypes.GHAST.spawn(level, 10, 80, 0));
			done(ghast, 2, 1);

			var axolotl = sealed(game, "axolotl", 10); // kill_water
			kill(p, zombie(level));
			// The second zombie spawns inside the water placed on its spawn block, so only it
			// counts as a kill in water.
			level.setBlock(new BlockPos(4, 64, 0), Blocks.WATER.defaultBlockState(), 3);
			kill(p, zombie(level));
			done(axolotl, 1);

			var ocelot = sealed(game, "ocelot", 90); // kill_sneak (task 1)
			p.setShiftKeyDown(true);
			// Only the player's own kill while sneaking counts: the pet's kill and the kill after
			// standing up leave task 1 at 1.
			zombie(level).hurtServer(level, level.damageSources().mobAttack(PetManager.activeEntity(p)), 1000);
			kill(p, zombie(level));
			p.setShiftKeyDown(false);
			kill(p, zombie(level));
			done(ocelot, 0, 1);

			var chicken = sealed(game, "chicken", 90); // kill_chicken_jockey (task 1)
			var mount = EntityTypes.CHICKEN.spawn(level, 6, 64, 0);
			var rider = zombie(level);
			// Only the zombie riding a chicken counts as a chicken jockey; the lone zombie does
			// not.
			rider.startRiding(mount);
			kill(p, zombie(level));
			kill(p, rider);
			done(chicken, 0, 1);

			var undead = sealed(game, "zombie", 10); // kill_undead
			// The creeper is not undead and doesn't count; the wither skeleton does.
			kill(p, EntityTypes.CREEPER.spawn(level, 4, 64, 0));
			kill(p, EntityTypes.WITHER_SKELETON.spawn(level, 4, 64, 0));
			done(undead, 1);
		}
	}

	@Test
	void miningHoneyAndMilkingCountWithTheirConditions() {
		try (var game = new TestGame()) {
			var p = game.player;
			var level = p.level();
			var silverfish = sealed(game, "silverfish", 50); // mine_any, mine_spawner
			// Any broken block counts for mine_any and only the spawner for mine_spawner, giving 2
			// and 1.
			p.connection.breakBlock(new BlockPos(5, 60, 5));
			level.setBlock(new BlockPos(5, 70, 5), Blocks.SPAWNER.defaultBlockState(), 3);
			p.connection.breakBlock(new BlockPos(5, 70, 5));
			done(silverfish, 2, 1);

			var guardian = sealed(game, "elder_guardian", 10); // mine_underwater
			p.connection.breakBlock(new BlockPos(5, 61, 5));
			// Water at the player's eye block makes the second break count as underwater; the
			// first, made in air, doesn't.
			level.setBlock(BlockPos.containing(p.getX(), p.getEyeY(), p.getZ()), Blocks.WATER.defaultBlockState(), 3);
			p.connection.breakBlock(new BlockPos(5, 62, 5));
			done(guardian, 1);

			var bee = sealed(game, "bee", 50); // harvest_honey, silk_nest
			BlockPos full = new BlockPos(3, 70, 0), partial = new BlockPos(4, 70, 0);
			// Honey level 5 is a full hive, and only shears used on it count, not use on the
			// level-4 hive or with a diamond in hand.
			level.setBlock(full, Blocks.BEEHIVE.defaultBlockState().setValue(BeehiveBlock.HONEY_LEVEL, 5), 3);
			level.setBlock(partial, Blocks.BEEHIVE.defaultBlockState().setValue(BeehiveBlock.HONEY_LEVEL, 4), 3);
			hold(p, Items.SHEARS, 1);
			p.connection.useItemOn(MAIN_HAND, partial);
			p.connection.useItemOn(MAIN_HAND, full);
			hold(p, Items.DIAMOND, 1); // not a harvesting tool
			p.connection.useItemOn(MAIN_HAND, full);
			// Breaking the hive without silk touch leaves silk_nest at 0; the bee nest broken with
			// silk touch counts.
			p.connection.breakBlock(full);
			done(bee, 1, 0); // no silk touch
			level.setBlock(full, Blocks.BEE_NEST.defaultBlockState(), 3);
			EnchantmentHelper.enchant(p.getMainHandItem(), level.registryAccess()
					.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH), 1);
			p.connection.breakBlock(full);
			done(bee, 1, 1);

			var mooshroom = sealed(game, "mooshroom", 90); // milk_mooshroom, milk_brown
			var red = EntityTypes.MOOSHROOM.spawn(level, 2, 64, 0);
			var brown = EntityTypes.MOOSHROOM.spawn(level, 2, 64, 1);
			brown.setComponent(DataComponents.MOOSHROOM_VARIANT, MushroomCow.Variant.BROWN);
			hold(p, Items.BOWL, 1);
			// Milking with a bowl counts both mooshrooms for the first task and only the brown one
			// for the second.
			p.connection.interact(red, MAIN_HAND);
			p.connection.interact(brown, MAIN_HAND);
			done(mooshroom, 2, 1);
		}
	}

	@Test
	void advancementTriggersCountBreedingBrewingCuringFishingLootAndTrades() {
		try (var game = new TestGame()) {
			var p = game.player;
			var level = p.level();
			var chicken = sealed(game, "chicken", 50); // bred_chicken
			Chicken a = EntityTypes.CHICKEN.spawn(level, 3, 64, 0), b = EntityTypes.CHICKEN.spawn(level, 3, 64, 1);
			// The trigger alone counts the breeding and also raises the bred_chicken counter; the
			// baby is created but never added to the world.
			BRED_ANIMALS.trigger(p, a, b, EntityTypes.CHICKEN.create(level, NATURAL));
			done(chicken, 0, 1);
			assertEquals(1, PetManager.data(p).counter("bred_chicken"));

			var panda = sealed(game, "panda", 90); // bred_brown_panda
			Panda mother = EntityTypes.PANDA.spawn(level, 3, 64, 0), father = EntityTypes.PANDA.spawn(level, 3, 64, 1);
			var cub = EntityTypes.PANDA.create(level, NATURAL);
			BRED_ANIMALS.trigger(p, mother, father, cub);
			cub.setMainGene(Panda.Gene.BROWN);
			cub.setHiddenGene(Panda.Gene.BROWN);
			// The first trigger fires before the cub's genes are set to brown, and only the
			// second, brown cub counts.
			BRED_ANIMALS.trigger(p, mother, father, cub);
			done(panda, 0, 1);

			var turtle = sealed(game, "turtle", 90); // brew:turtle_master
			// A registry of its own holds potions registered by id; only strong_turtle_master
			// counts for brew:turtle_master, while long_poison and empty contents do not.
			var potions = new Registry<Potion>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("potion")));
			BREWED_POTION.trigger(p, new PotionContents(Optional.of(potion(potions, "long_poison"))));
			BREWED_POTION.trigger(p, new PotionContents(Optional.empty()));
			done(turtle, 0, 0);
			BREWED_POTION.trigger(p, new PotionContents(Optional.of(potion(potions, "strong_turtle_master"))));
			done(turtle, 0, 1);

			var zombie = sealed(game, "zombie", 50); // cure_zombie
			CURED_ZOMBIE_VILLAGER.trigger(p, EntityTypes.ZOMBIE.create(level, NATURAL),
					EntityTypes.VILLAGER.create(level, NATURAL));
			done(zombie, 0, 1);

			// Fished items count by stack size: 2 + 1 = 3 pufferfish, and the cod is not counted;
			// only the counter is checked here.
			FISHING_ROD_HOOKED.trigger(p, p.getMainHandItem(),
					EntityTypes.FISHING_BOBBER.create(level, NATURAL),
					List.of(new ItemStack(Items.PUFFERFISH, 2), new ItemStack(Items.COD), new ItemStack(Items.PUFFERFISH)));
			assertEquals(3, PetManager.data(p).counter("fished_pufferfish"));

			var dolphin = sealed(game, "dolphin", 50); // loot:shipwreck_treasure
			// Only the treasure chest counts, so task 1 reaches 1 while the supply chest changes
			// nothing.
			for (String chest : List.of("shipwreck_supply", "shipwreck_treasure"))
				GENERATE_LOOT.trigger(p, ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace("chests/" + chest)));
			done(dolphin, 0, 1);

			var villager = sealed(game, "villager", 50); // trade, trade_master
			p.getInventory().add(new ItemStack(Items.EMERALD, 20));
			Villager master = trader(level, 5), novice = trader(level, 1);
			// The tier-5 master's trade counts for both tasks and the novice's only for trade,
			// giving 2 and 1.
			master.trade(p, 0);
			novice.trade(p, 0);
			((Villager) PetManager.activeEntity(p)).trade(p, 0); // the own pet villager: no gate event
			done(villager, 2, 1);
		}
	}

	@Test
	void aWonRaidCountsForItsHeroesByItsOmenLevel() {
		try (var game = new TestGame()) {
			var p = game.player;
			var villager = sealed(game, "villager", 30); // trade, raid_omen_1
			// Omen 2 comes first and leaves raid_omen_1 at 0; omen 1 then moves it to 1, while the
			// trade task stays 0 throughout.
			for (int omen : new int[] {2, 1}) {
				var raid = new Raid(omen);
				raid.addHeroOfTheVillage(p);
				// A single tick of this raid ends it as won, so RaidWinMixin reports the win to
				// the hero keyed by the omen level.
				raid.tick(p.level());
				done(villager, 0, omen == 1 ? 1 : 0);
			}
		}
	}

	static Holder<Potion> potion(Registry<Potion> potions, String id) {
		// registerForHolder adds the potion under the minecraft namespace with the given id and
		// returns the holder that PotionContents needs.
		return Registry.registerForHolder(potions, ResourceKey.create(potions.key(), Identifier.withDefaultNamespace(id)), new Potion(id));
	}

	static Villager trader(ServerLevel level, int tier) {
		Villager v = EntityTypes.VILLAGER.spawn(level, 2, 64, 2);
		// withLevel sets the trade tier, with 5 for master and 1 for novice.
		v.setVillagerData(v.getVillagerData().withLevel(tier));
		// One emerald buys one bread, with 0 uses so far, at most 10 uses, 1 xp and no price
		// multiplier.
		v.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 1), Optional.empty(), new ItemStack(Items.BREAD), 0, 10, 1, 0f));
		return v;
	}
}

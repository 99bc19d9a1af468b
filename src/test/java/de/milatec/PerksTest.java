/*
 * Summons pets through commands, then advances the server with ticks, damage calls and connection
 * actions such as breaking blocks, attacking, interacting and using items. It checks the owner's
 * attributes, effects, inventory and the packets sent. Every object passed out through Net is
 * captured into SENT by a listener registered once in the static initializer, so captures from all
 * tests pile up in one list. Tests clear that list right before the window they inspect, and sent
 * filters it by recipient and type. Chance-based perks are made repeatable by reseeding the
 * player's random source.
 */
package de.milatec;

import static de.milatec.net.Network.ActionPayload.*;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.concurrent.*;
import java.util.stream.*;

import de.milatec.net.*;
import de.milatec.pet.*;

import net.minecraft.core.*;
import net.minecraft.core.component.*;
import net.minecraft.core.registries.*;
import net.minecraft.network.protocol.common.custom.*;
import net.minecraft.network.protocol.game.*;
import net.minecraft.resources.*;
import net.minecraft.server.level.*;
import net.minecraft.stats.*;
import net.minecraft.util.*;
import net.minecraft.world.*;
import net.minecraft.world.damagesource.*;
import net.minecraft.world.effect.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.item.*;
import net.minecraft.world.entity.npc.villager.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.entity.projectile.hurtingprojectile.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.levelgen.*;
import net.minecraft.world.phys.*;

import org.junit.jupiter.api.*;

import standin.*;

/** S10: the perks of the pet types while summoned, their periodic abilities, hooks, gifts, trades, sounds and skins. */
class PerksTest {
	/**
	 * Each entry pairs the receiving player with the object sent; a copy-on-write list lets sent
	 * stream it while more entries are added.
	 */
	static final List<Object[]> SENT = new CopyOnWriteArrayList<>();

	static {
		Net.listen((p, o) -> SENT.add(new Object[] {p, o}));
	}

	static <T> List<T> sent(ServerPlayer to, Class<T> type) {
		// A null recipient matches every player; matching entries are cast to the requested type.
		return SENT.stream().filter(s -> (to == null || s[0] == to) && type.isInstance(s[1])).map(s -> type.cast(s[1])).toList();
	}

	/** Summons the pet at a level with no talents, so the perk level is the pet level. */
	static ServerPlayer out(TestGame game, String pet, int lvl) {
		game.run("milatec setlevel Player " + pet + " " + lvl);
		game.run("milatec talents Player " + pet + " 0 0 0");
		game.run("milatec call " + pet);
		return game.player;
	}

	static void act(ServerPlayer p, int action, String arg) {
		Net.toServer(p, new Network.ActionPayload(action, arg));
	}

	/**
	 * Reseeds the java.util.Random inside the player's RandomSource so chance perks give the same
	 * outcome each run; the cast throws if the player's source is not RandomSource.Simple.
	 */
	static void seed(ServerPlayer p, long seed) {
		((RandomSource.Simple) p.getRandom()).random().setSeed(seed);
	}

	static int drops(ServerLevel level, Item item) {
		// Counts item entities, not the items in their stacks, inside a box wide enough to cover
		// the test area.
		return level.getEntitiesOfClass(ItemEntity.class, new AABB(-99, 0, -99, 99, 99, 99), e -> e.getItem().is(item)).size();
	}

	/**
	 * Places iron ore along z = 20 at x from 0 to n-1 and breaks each one through the player's
	 * connection, so the same break path a client would trigger runs.
	 */
	static void mineOres(ServerPlayer p, int y, int n) {
		for (int i = 0; i < n; i++) {
			p.level().setBlock(new BlockPos(i, y, 20), Blocks.IRON_ORE.defaultBlockState(), 3);
			p.connection.breakBlock(new BlockPos(i, y, 20));
		}
	}

	static String wolfVariant(ServerPlayer p) {
		Holder<?> v = PetManager.activeEntity(p).get(DataComponents.WOLF_VARIANT);
		// orElseThrow fails if the variant holder has no registry key; only the path, such as
		// pale, is compared.
		return v.unwrapKey().orElseThrow().identifier().getPath();
	}

	/**
	 * Narrows close to throw nothing, so try-with-resources needs no catch clause.
	 */
	interface Undo extends AutoCloseable {
		void close();
	}

	/** A client that listens for the payload type, so the server sends it; undone after the test. */
	static Undo clientReceives(CustomPacketPayload.Type<?> type) {
		// If a receiver is already registered, a no-op is returned, so closing never removes a
		// receiver this helper did not add.
		if (Net.hasClientReceiver(type.id())) return () -> {};
		Net.registerClientReceiver(type.id(), x -> {});
		return () -> Net.unregisterClientReceiver(type.id());
	}

	@Test
	void blazeSmeltsBlockDropsOnlyWhileSummoned() {
		try (var game = new TestGame()) {
			var p = out(game, "blaze", 100);
			seed(p, 3);
			mineOres(p, 70, 40);
			int ingots = drops(p.level(), Items.IRON_INGOT);
			assertTrue(ingots > 5 && drops(p.level(), Items.RAW_IRON) > 5, ingots + " of 40 smelted at a 50% chance");
			p.connection.breakBlock(new BlockPos(0, 60, 20));
			// A block with no ore still drops its plain item.
			assertEquals(1, drops(p.level(), Items.COBBLESTONE)); // no ore: never smelted
			game.run("milatec dismiss");
			mineOres(p, 71, 20);
			// After dismissing, 20 more ores add no ingots.
			assertEquals(ingots, drops(p.level(), Items.IRON_INGOT));
		}
	}

	@Test
	void summonedPetGrantsItsModifiersAndEffectsUntilReplacedOrDismissed() {
		try (var game = new TestGame()) {
			var p = out(game, "wolf", 50);
			// A wolf at level 50 multiplies the base attack damage of 2.0 by 1.15.
			assertEquals(2.0 * 1.15, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
			out(game, "zombie", 100);
			// Summoning the zombie removes the wolf's modifier, and a zombie at level 100 adds 6
			// to the 20 maximum health.
			assertEquals(2.0, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
			assertEquals(26.0, p.getMaxHealth(), 1e-4);
			p.setHealth(26);
			out(game, "blaze", 10);
			assertEquals(20.0, p.getHealth(), 1e-4); // cut down to the maximum without the zombie
			// The blaze grants fire resistance with an infinite duration.
			assertTrue(p.getEffect(MobEffects.FIRE_RESISTANCE).isInfiniteDuration());
			out(game, "villager", 49);
			// Switching to a villager below 50 removes the blaze's effect and does not yet grant
			// hero of the village.
			assertFalse(p.hasEffect(MobEffects.FIRE_RESISTANCE) || p.hasEffect(MobEffects.HERO_OF_THE_VILLAGE));
			game.run("milatec setlevel Player villager 50");
			// Raising the level of the summoned pet applies the new perk at once.
			assertTrue(p.hasEffect(MobEffects.HERO_OF_THE_VILLAGE));
			assertEquals(1.0, p.getAttributeValue(Attributes.LUCK), 1e-9);
			game.run("milatec dismiss");
			assertFalse(p.hasEffect(MobEffects.HERO_OF_THE_VILLAGE));
			// Dismissing takes away both the effect and the luck.
			assertEquals(0.0, p.getAttributeValue(Attributes.LUCK), 1e-9);
			out(game, "zombie", 100);
			p.setHealth(26);
			game.run("milatec dismiss");
			assertEquals(20.0, p.getHealth(), 1e-4); // cut down to the maximum without the zombie
		}
	}

	@Test
	void parrotReportsItsTimerWarnsOfTheNearestEnemyAndFindsLoot() {
		try (var game = new TestGame()) {
			var p = out(game, "parrot", 50);
			var near = EntityTypes.ZOMBIE.spawn(p.level(), 5, 64, 0);
			var far = EntityTypes.ZOMBIE.spawn(p.level(), 10, 64, 0);
			SENT.clear();
			// Twenty ticks are enough for the parrot's timer to reach the HUD.
			game.tick(20);
			var timer = sent(p, Network.AbilityPayload.class).get(0);
			assertEquals("hud.milatec.parrot", timer.key());
			assertEquals(10800, timer.total()); // 18000 - 144 per level
			// The remaining value counts down from the total, so after these few ticks it lies
			// just below 10800.
			assertTrue(timer.remaining() > 10700 && timer.remaining() <= 10800);
			// Only the nearest enemy, 5 blocks away, is marked with glowing.
			assertTrue(near.hasEffect(MobEffects.GLOWING) && !far.hasEffect(MobEffects.GLOWING));

			// One below the 10800 total, so the next tick fires the find and resets the timer to
			// 0.
			PetManager.data(p).findTimer = 10799;
			game.tick(1);
			assertEquals(0, PetManager.data(p).findTimer);
			var inv = p.getInventory();
			assertTrue(IntStream.range(0, inv.getContainerSize()).anyMatch(i -> !inv.getItem(i).isEmpty())); // a find

			game.run("milatec dismiss");
			SENT.clear();
			game.tick(60); // the HUD learns once that the ability is gone
			// Exactly one payload, with an empty key, is sent in those 60 ticks.
			assertEquals(List.of(""), sent(p, Network.AbilityPayload.class).stream().map(Network.AbilityPayload::key).toList());
		}
	}

	@Test
	void hooksOnTheOwnerPuffPlayDeadSonicBoomAndHitEffects() {
		try (var game = new TestGame()) {
			var p = game.player;
			var level = p.level();
			var ds = level.damageSources();
			level.setBlock(new BlockPos(1, 63, 0), Blocks.WATER.defaultBlockState(), 3);
			out(game, "pufferfish", 50);
			var zombie = EntityTypes.ZOMBIE.spawn(level, 2, 64, 0);
			var creeper = EntityTypes.CREEPER.spawn(level, 0, 64, 2);
			// A hit on the owner makes the pufferfish puff: the zombie loses 5 of its 20 health.
			p.hurtServer(level, ds.mobAttack(zombie), 1);
			assertEquals(15f, zombie.getHealth(), 1e-4); // 2 + 6 x 0.5
			assertTrue(zombie.hasEffect(MobEffects.WEAKNESS)); // undead are weakened
			assertEquals(1, creeper.getEffect(MobEffects.POISON).getAmplifier()); // poison II from 50
			p.hurtServer(level, ds.mobAttack(zombie), 1);
			assertEquals(15f, zombie.getHealth(), 1e-4); // cooldown

			out(game, "axolotl", 10);
			p.setHealth(20);
			// Ten damage leaves 10 of 20 health, which is half and too high for the axolotl's
			// heal.
			p.hurtServer(level, ds.mobAttack(zombie), 10);
			assertFalse(p.hasEffect(MobEffects.REGENERATION)); // 10 of 20 left
			p.hurtServer(level, ds.mobAttack(zombie), 5);
			// Five more damage leaves 5 of 20, below the 30% line of 6.
			assertEquals(1, p.getEffect(MobEffects.REGENERATION).getAmplifier()); // below 30%

			// Removes the earlier mobs so the new zombie is the only one near the owner.
			zombie.discard();
			creeper.discard();
			out(game, "warden", 50);
			var target = EntityTypes.ZOMBIE.spawn(level, 12, 64, 0);
			game.tick(20);
			assertEquals(13f, target.getHealth(), 1e-4); // 4 + 6 x 0.5, from 12 blocks
			game.tick(40);
			assertEquals(13f, target.getHealth(), 1e-4); // cooldown of 280 ticks at 50

			out(game, "wither_skeleton", 100); // the owner's melee hits wither and heal 15% of the damage
			p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(10);
			p.setHealth(10);
			// With attack 10, the heal of 15% is 1.5, taking 10 health to 11.5.
			p.connection.attack(target);
			assertEquals(11.5f, p.getHealth(), 1e-4);
			assertTrue(target.hasEffect(MobEffects.WITHER));
			p.connection.attack(target); // the kill gives strength II from 50
			assertEquals(1, p.getEffect(MobEffects.STRENGTH).getAmplifier());
			out(game, "blaze", 10); // the blaze's owner sets the target on fire for 2 s + 0.2 s per level
			LivingEntity burning = EntityTypes.ZOMBIE.spawn(level, 3, 64, 3);
			p.connection.attack(burning);
			// At level 10 the fire lasts 2 s + 10 × 0.2 s = 4 s, which is 80 ticks.
			assertEquals(80, burning.getRemainingFireTicks());
		}
	}

	@Test
	void endermanDodgesProjectilesAndEndermiteMakesPearlsSafeAndQuick() {
		try (var game = new TestGame()) {
			var p = out(game, "enderman", 100);
			var level = p.level();
			var ds = level.damageSources();
			var shooter = EntityTypes.ZOMBIE.spawn(level, 5, 64, 0);
			// mobProjectile needs a projectile entity; the fireball only serves as that source and
			// is never added to the level.
			var ball = new SmallFireball(level, shooter, new Vec3(1, 0, 0));
			seed(p, 5);
			int dodged = 0;
			for (int i = 0; i < 40; i++) {
				p.setHealth(20);
				// hurtServer returns false when the hit is dodged.
				if (!p.hurtServer(level, ds.mobProjectile(ball, shooter), 1)) dodged++;
			}
			assertTrue(dodged > 2 && dodged < 30, dodged + " of 40 dodged at 25%");
			// Melee attacks are never dodged: each of the 20 lands.
			for (int i = 0; i < 20; i++) assertTrue(p.hurtServer(level, ds.mobAttack(shooter), 0.5f));

			out(game, "endermite", 50);
			p.setHealth(20);
			// Ender pearl damage is cancelled while the endermite is out.
			assertFalse(p.hurtServer(level, ds.enderPearl(ball, p), 5));
			p.getInventory().setItem(p.getInventory().getSelectedSlot(), new ItemStack(Items.ENDER_PEARL, 4));
			// Using the pearl from the selected slot throws it and starts the item cooldown.
			p.connection.useItem(MAIN_HAND);
			ItemStack pearl = new ItemStack(Items.ENDER_PEARL);
			game.tick(12);
			assertTrue(p.getCooldowns().isOnCooldown(pearl));
			game.tick(1);
			assertFalse(p.getCooldowns().isOnCooldown(pearl)); // 20 - 16 x 50 / 100 = 12 ticks
			game.run("milatec dismiss");
			// After dismissing, pearl damage applies again.
			assertTrue(p.hurtServer(level, ds.enderPearl(ball, p), 5));
		}
	}

	@Test
	void allayFetchesDropsAroundItsOwnerAndDeliversThem() {
		try (var game = new TestGame()) {
			var p = out(game, "allay", 1);
			// The diamond lies 4 blocks east of the owner, inside the fetch range; the emerald
			// lies outside it.
			var diamond = new ItemEntity(p.level(), 4.5, 64, 0.5, new ItemStack(Items.DIAMOND));
			var beyond = new ItemEntity(p.level(), 0.5, 64, 6.5, new ItemStack(Items.EMERALD)); // radius 5.1
			p.level().addFreshEntity(diamond);
			p.level().addFreshEntity(beyond);
			// Ticks one at a time, up to 300 ticks, until the diamond reaches the inventory.
			for (int i = 0; i < 300 && p.getInventory().countItem(Items.DIAMOND) == 0; i++) game.tick(1);
			assertEquals(1, p.getInventory().countItem(Items.DIAMOND));
			assertTrue(diamond.isRemoved() && !beyond.isRemoved());
			// The allay hands the item over and keeps nothing in its hand.
			assertTrue(PetManager.activeEntity(p).getMainHandItem().isEmpty());
		}
	}

	@Test
	void slimeFlipsOnlyOverASlimeChunk() {
		// The client receiver for FlipPayload is needed for the server to send it at all.
		try (var game = new TestGame(); var client = clientReceives(Network.FlipPayload.TYPE)) {
			var p = game.player;
			int slime = -1, plain = -1;
			for (int cx = 1; slime < 0 || plain < 0; cx++) {
				// Walks chunks along z = 0 with the vanilla slime-chunk test, where nextInt(10)
				// equal to 0 marks a slime chunk, until one slime chunk and one plain chunk are
				// found.
				if (WorldgenRandom.seedSlimeChunk(cx, 0, 42L, 987234911L).nextInt(10) == 0) slime = cx;
				else plain = cx;
			}
			// Stands at the centre of the plain chunk, x = cx × 16 + 8.
			p.teleportTo(plain * 16 + 8, 64, 8);
			out(game, "slime", 5);
			SENT.clear();
			game.tick(60);
			// No flip is sent outside a slime chunk.
			assertTrue(sent(p, Network.FlipPayload.class).isEmpty());
			game.run("milatec dismiss");
			p.teleportTo(slime * 16 + 8, 64, 8);
			game.run("milatec call slime");
			SENT.clear();
			game.tick(60);
			int id = PetManager.activeEntity(p).getId();
			// Inside a slime chunk, exactly one flip is sent, carrying the pet entity's id and the
			// value 40.
			assertEquals(List.of(new Network.FlipPayload(id, 40)), sent(p, Network.FlipPayload.class));
		}
	}

	@Test
	void mooshroomGiftsStewOnceADayByLevel() {
		try (var game = new TestGame()) {
			var p = out(game, "mooshroom", 10);
			var inv = p.getInventory();
			int[][] want = {{10, 1, 0}, {60, 1, 1}, {80, 2, 2}}; // level, mushroom stews, suspicious stews
			for (int[] w : want) {
				game.run("milatec setlevel Player mooshroom " + w[0]);
				// One tick short of 24000, so the next tick ends the day and gives the gift.
				PetManager.data(p).dayTimer = 23_999;
				game.tick(1);
				// The counts are running totals, because the inventory is not emptied between
				// rounds.
				assertEquals(List.of(w[1], w[2]), List.of(inv.countItem(Items.MUSHROOM_STEW), inv.countItem(Items.SUSPICIOUS_STEW)));
			}
			// The timer restarts at 0 after the gift.
			assertEquals(0, PetManager.data(p).dayTimer);
		}
	}

	@Test
	void villagerPetTradesItsOfferListWithLimitsPerDay() {
		try (var game = new TestGame()) {
			var p = out(game, "villager", 50);
			var v = (Villager) PetManager.activeEntity(p);
			// Using the villager pet opens its trade screen for the owner.
			assertEquals(InteractionResult.SUCCESS, p.connection.interact(v, MAIN_HAND));
			assertEquals(v, p.tradingWith());
			assertEquals(12, v.getOffers().size()); // 2, and 2 more per 10 levels
			// Offer 10 sells ender pearls.
			assertEquals(Items.ENDER_PEARL, v.getOffers().get(10).getResult().getItem());
			p.getInventory().add(new ItemStack(Items.EMERALD, 30));
			// The 30 emeralds pay for offer 10 and offer 0, and trade returns true for each.
			assertTrue(v.trade(p, 10) && v.trade(p, 0));
			assertEquals(1, p.getInventory().countItem(Items.ENDER_PEARL));
			// The limited offer 10 has its use recorded in a counter in the pet data.
			assertEquals(1, PetManager.data(p).counter("vtrade:10@0"));
			assertEquals(0, PetManager.data(p).counter("vtrade:0@0")); // unlimited trades are not counted
			p.closeMerchant();
			p.connection.interact(v, MAIN_HAND);
			// Reopening rebuilds the offers with the stored use: 1 of a maximum of 4.
			assertEquals(List.of(1, 4), List.of(v.getOffers().get(10).getUses(), v.getOffers().get(10).getMaxUses()));
		}
	}

	@Test
	void ambientSoundsFollowTheServerIntervalAndEachPlayersVolume() {
		try (var game = new TestGame()) {
			var p = game.player;
			var guest = game.join("Guest", 0);
			// Sets the server-wide ambient sound interval to 1; each player's own volume setting
			// then scales what reaches them.
			game.run("milatec sound 1");
			act(p, VOLUME, "50");
			act(guest, VOLUME, "0");
			out(game, "parrot", 5);
			SENT.clear();
			game.tick(60);
			// At volume 50, each of the three sounds in 60 ticks reaches p at 0.5, while the guest
			// at volume 0 gets none.
			assertEquals(List.of(0.5f, 0.5f, 0.5f), sent(p, ClientboundSoundPacket.class).stream().map(s -> s.volume()).toList());
			assertTrue(sent(guest, ClientboundSoundPacket.class).isEmpty());
			game.run("milatec sound 0");
			SENT.clear();
			game.tick(60);
			// Setting the interval to 0 stops sounds for every player.
			assertTrue(sent(null, ClientboundSoundPacket.class).isEmpty());
		}
	}

	@Test
	void skinTintsReachEveryPlayerTrackingThePetAndVariantsDressIt() {
		try (var game = new TestGame(); var client = clientReceives(Network.TintPayload.TYPE)) {
			var p = game.player;
			var guest = game.join("Guest", 0);
			out(game, "zombie", 5);
			// Grants the zombie skins so the tint can be chosen.
			game.run("milatec skins Player zombie");
			act(p, SKIN, "zombie|tint_gold");
			SENT.clear();
			game.tick(1);
			// The payload carries the pet entity's id and the tint as an ARGB int.
			var gold = new Network.TintPayload(PetManager.activeEntity(p).getId(), 0xFFFFD34D);
			assertEquals(List.of(gold), sent(p, Network.TintPayload.class));
			// The guest tracking the pet gets the same payload as the owner.
			assertEquals(List.of(gold), sent(guest, Network.TintPayload.class));
			act(p, SKIN, "zombie|default");
			SENT.clear();
			game.tick(1);
			// The default skin sends no tint payload.
			assertTrue(sent(null, Network.TintPayload.class).isEmpty());

			out(game, "wolf", 5);
			act(p, SKIN, "wolf|black"); // not owned yet
			assertEquals("pale", wolfVariant(p));
			game.run("milatec skins Player wolf");
			act(p, SKIN, "wolf|black");
			// Once the skin is owned, the variant changes on the pet entity.
			assertEquals("black", wolfVariant(p));
		}
	}

	@Test
	void biomePerksFollowTheBiomeUnderTheOwner() {
		try (var game = new TestGame()) {
			var p = out(game, "polar_bear", 50);
			var level = p.level();
			game.tick(20);
			assertEquals(0.1, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9); // plains
			level.setBiome(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("snowy_plains")));
			// Snowy plains under the owner raise movement speed on the next check.
			game.tick(20);
			assertTrue(p.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0.1);

			level.setBiome(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("ocean")));
			// An ocean biome with water next to the owner gives the dolphin something to scan.
			level.setBlock(new BlockPos(1, 63, 0), Blocks.WATER.defaultBlockState(), 3);
			out(game, "dolphin", 50);
			game.tick(40);
			assertTrue(Perks.treasureRemaining(p) > 0); // the scan ran and its cooldown started

			out(game, "parrot", 50);
			seed(p, 1);
			for (int i = 0; i < 8; i++) {
				// Forces eight finds in a row under the ocean biome; with seed 1, at least one of
				// them comes from the ocean pool.
				PetManager.data(p).findTimer = 10799;
				game.tick(1);
			}
			var inv = p.getInventory();
			assertTrue(IntStream.range(0, inv.getContainerSize()).anyMatch(i -> inv.getItem(i).is(Items.COD)
					|| inv.getItem(i).is(Items.SALMON) || inv.getItem(i).is(Items.PRISMARINE_CRYSTALS))); // the ocean pool
		}
	}

	@Test
	void beeGrowsTheCropsAroundItsOwner() {
		try (var game = new TestGame()) {
			var p = out(game, "bee", 100);
			for (int x = 1; x <= 5; x++) p.level().setBlock(new BlockPos(x, 64, 2), Blocks.WHEAT.defaultBlockState(), 3);
			game.tick(200);
			// At least one of the five wheat blocks has grown within 200 ticks.
			assertTrue(IntStream.rangeClosed(1, 5).anyMatch(x -> p.level().getBlockState(new BlockPos(x, 64, 2)).getValue(CropBlock.AGE) > 0));
		}
	}

	@Test
	void longFallsFlutterTheChickensOwnerAndTheCatGiftsASurvivedOne() {
		try (var game = new TestGame()) {
			var p = out(game, "chicken", 10);
			p.setOnGround(false);
			p.fallDistance = 3;
			game.tick(1);
			// A fall of 3 blocks is below the threshold, while a fall of 5 triggers slow falling.
			assertFalse(p.hasEffect(MobEffects.SLOW_FALLING));
			p.fallDistance = 5;
			game.tick(1);
			assertTrue(p.hasEffect(MobEffects.SLOW_FALLING));
			p.setOnGround(true);

			out(game, "cat", 10);
			// Sets the cat's training focus; a survived fall then gives one training unit.
			act(p, FOCUS, "cat|2");
			var cat = PetManager.data(p).progress(PetType.CAT);
			int units = cat.trainUnits;
			p.setOnGround(false);
			p.fallDistance = 5;
			game.tick(1);
			p.setOnGround(true);
			// Landing completes the fall, and the unit is given at that point.
			game.tick(1);
			assertEquals(units + 1, cat.trainUnits);
		}
	}

	@Test
	void theOcelotGiftsOnlyDistanceWalkedWithIt() {
		try (var game = new TestGame()) {
			var p = out(game, "rabbit", 10);
			// The first check sets the walking baseline while the rabbit is out.
			game.tick(20);
			p.awardStat(Stats.CUSTOM.get(Stats.WALK_ONE_CM), 1_000_000); // walked before the ocelot: no gift
			out(game, "ocelot", 10);
			act(p, FOCUS, "ocelot|2");
			var ocelot = PetManager.data(p).progress(PetType.OCELOT);
			// Ticks once with the ocelot out and focused, before any walking it should count.
			game.tick(20);
			assertEquals(List.of(0, 0), List.of(ocelot.training[PetTraining.GABE], ocelot.trainUnits));
			p.awardStat(Stats.CUSTOM.get(Stats.WALK_ONE_CM), 40_000); // 400 blocks: one unit
			game.tick(20);
			assertEquals(1, ocelot.trainUnits);
		}
	}
}

/*
 * Checks vanilla mob and player behaviour as altered for pets. This covers who may attack a pet,
 * sleep blocking, saving, enderman stares, visibility, turtle movement, damage scaling by pet
 * type, piglin bartering and pet-fired small fireballs. The helper out sets a pet's level, zeroes
 * its talents and calls it for the default player, so a test can swap the active pet between
 * assertions. hit refills the victim before each hit and returns the health that hit took. Each
 * test runs in its own TestGame, with mobs spawned at fixed coordinates near the player and ticks
 * added where an effect needs the server to run.
 */
package de.milatec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import de.milatec.net.*;
import de.milatec.pet.*;

import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.server.level.*;
import net.minecraft.util.*;
import net.minecraft.world.damagesource.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.animal.dolphin.*;
import net.minecraft.world.entity.animal.turtle.*;
import net.minecraft.world.entity.item.*;
import net.minecraft.world.entity.monster.*;
import net.minecraft.world.entity.monster.piglin.*;
import net.minecraft.world.entity.projectile.hurtingprojectile.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.phys.*;

import org.junit.jupiter.api.*;

import standin.*;

/** S15: vanilla behaviour changed by the mod's mixins, and the pets' small fireballs (SmallFireballMixin). */
class VanillaMixinsTest {
	/**
	 * The fixed name Player means this only serves game.player. Setting talents to 0 0 0 makes the
	 * numbers below depend on the level alone. The result is whichever entity is active after the
	 * call.
	 */
	static Mob out(TestGame game, String pet, int lvl) {
		game.run("milatec setlevel Player " + pet + " " + lvl);
		game.run("milatec talents Player " + pet + " 0 0 0");
		game.run("milatec call " + pet);
		return PetManager.activeEntity(game.player);
	}

	/**
	 * Healing to full first makes the return value the damage of this one hit after every
	 * reduction. The value is capped at the victim's max health. For example, with a warden pet at
	 * level 100, a 10-point mob attack returns 8.
	 */
	static float hit(LivingEntity victim, DamageSource source, float amount) {
		victim.setHealth(victim.getMaxHealth());
		victim.hurtServer((ServerLevel) victim.level(), source, amount);
		return victim.getMaxHealth() - victim.getHealth();
	}

	@Test
	void petsAreSparedByNonEnemiesDolphinsTargetAnyEnemyAndPetsNeitherBlockRestNorGetSaved() {
		try (var game = new TestGame()) {
			var p = game.player;
			var level = p.level();
			var pet = out(game, "zombie", 5);
			// The golem, the wild zombie and the pet zombie let canAttack be compared across
			// sides: the golem spares the pet but still attacks the wild zombie, while the wild
			// zombie may attack the pet.
			var golem = EntityTypes.IRON_GOLEM.spawn(level, 3, 64, 0);
			var wild = EntityTypes.ZOMBIE.spawn(level, 4, 64, 0);
			assertFalse(golem.canAttack(pet));
			assertTrue(wild.canAttack(pet));
			assertTrue(golem.canAttack(wild));

			// The pet zombie does not keep the player from resting, is not saved, and
			// saveAsPassenger returns false for it, while the wild zombie still returns true.
			assertFalse(((Monster) pet).isPreventingPlayerRest(level, p));
			assertTrue(wild.isPreventingPlayerRest(level, p));
			assertFalse(pet.shouldBeSaved());
			assertFalse(pet.saveAsPassenger((k, v) -> {}));
			assertTrue(wild.saveAsPassenger((k, v) -> {}));

			var guest = game.join("Guest", 0);
			game.run("milatec setlevel Guest zombie 5");
			game.runAs(guest, "milatec call zombie");
			var guestPet = PetManager.activeEntity(guest);
			// The water block gives the dolphins water near where they are summoned and spawned.
			level.setBlock(new BlockPos(1, 63, 0), Blocks.WATER.defaultBlockState(), 3);
			var dolphin = (Dolphin) out(game, "dolphin", 5);
			var wildDolphin = EntityTypes.DOLPHIN.spawn(level, 2, 63, 2);
			// The owner's dolphin may attack the guest's pet, while a wild dolphin may not. Once
			// the wild zombie is killed, the dolphin's canAttack on it is false.
			assertTrue(dolphin.canAttack(guestPet));
			assertFalse(wildDolphin.canAttack(guestPet));
			wild.kill(level);
			assertFalse(dolphin.canAttack(wild));
		}
	}

	@Test
	void endermanStareVisibilityAndTurtleSpeedFollowThePet() {
		try (var game = new TestGame()) {
			var p = game.player;
			var level = p.level();
			var angry = EntityTypes.ENDERMAN.spawn(level, 5, 64, 0);
			// With no pet out, a stared-at enderman targets the player, a zombie sees the player
			// at 1.0 visibility, and a wild turtle heading over land gets a speed modifier of 0.3.
			angry.checkStare(p);
			assertSame(p, angry.getTarget());
			var zombie = EntityTypes.ZOMBIE.spawn(level, 8, 64, 0);
			assertEquals(1.0, p.getVisibilityPercent(level, zombie), 1e-9);
			var wildTurtle = EntityTypes.TURTLE.spawn(level, 3, 64, 3);
			wildTurtle.getMoveControl().setWantedPosition(20, 64, 3, 1.0);
			wildTurtle.getMoveControl().tick();
			assertEquals(0.3, wildTurtle.getMoveControl().getSpeedModifier(), 1e-9); // brakes on land

			// An enderman pet keeps a freshly spawned enderman calm under the same stare.
			out(game, "enderman", 5);
			var calm = EntityTypes.ENDERMAN.spawn(level, 5, 64, 0);
			calm.checkStare(p);
			assertNull(calm.getTarget());

			// An ocelot pet at level 50 lowers the player's visibility to this zombie from 1.0 to
			// 0.75.
			out(game, "ocelot", 50);
			assertEquals(0.75, p.getVisibilityPercent(level, zombie), 1e-9);

			// A turtle pet keeps the full 1.0 modifier on land, and its movement speed attribute
			// reads 0.30.
			var turtle = out(game, "turtle", 5);
			turtle.getMoveControl().setWantedPosition(20, 64, 3, 1.0);
			turtle.getMoveControl().tick();
			assertEquals(1.0, turtle.getMoveControl().getSpeedModifier(), 1e-9);
			assertEquals(0.30, turtle.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
		}
	}

	@Test
	void damageIsScaledByTheVictimsPetAndByTheAttackersPet() {
		try (var game = new TestGame()) {
			var p = game.player;
			var level = p.level();
			var ds = level.damageSources();
			var zombie = EntityTypes.ZOMBIE.spawn(level, 3, 64, 0);
			// A fireball owned by the zombie, so the hit below counts as a mob projectile.
			var ball = new SmallFireball(level, zombie, new Vec3(1, 0, 0));
			// Each pet at level 100 reduces one kind of 10-point hit: a warden pet takes mob
			// attacks to 8, a ghast pet explosions to 5, a turtle pet mob projectiles to 7, and a
			// slime pet falls to 5.
			out(game, "warden", 100);
			assertEquals(8f, hit(p, ds.mobAttack(zombie), 10), 1e-4);
			out(game, "ghast", 100);
			assertEquals(5f, hit(p, ds.explosion(zombie, zombie), 10), 1e-4);
			out(game, "turtle", 100);
			assertEquals(7f, hit(p, ds.mobProjectile(ball, zombie), 10), 1e-4);
			out(game, "slime", 100);
			assertEquals(5f, hit(p, ds.fall(), 10), 1e-4);
			// The slime pet also launches the player upward at 0.9 after a fall; velocity is
			// zeroed before the next fall.
			assertEquals(0.9, p.getDeltaMovement().y, 1e-6); // bounced back up
			p.setDeltaMovement(Vec3.ZERO);
			p.setShiftKeyDown(true);
			// Sneaking keeps the halving (8 becomes 4) but stops the bounce, so vertical velocity
			// stays 0.
			assertEquals(4f, hit(p, ds.fall(), 8), 1e-4);
			assertEquals(0.0, p.getDeltaMovement().y, 1e-9);
			p.setShiftKeyDown(false);

			// 100 max health keeps every hit below under the cap, so hit returns the full damage.
			zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
			var mine = new SmallFireball(level, p, new Vec3(1, 0, 0));
			// With a ghast pet, the player's own small fireball turns 4 into 6, while a plain
			// player attack stays at 4.
			out(game, "ghast", 100);
			assertEquals(6f, hit(zombie, ds.mobProjectile(mine, p), 4), 1e-4);
			assertEquals(4f, hit(zombie, ds.playerAttack(p), 4), 1e-4);
			// The piglin brute pet with 4 base attack damage: an iron-axe melee hit takes the
			// zombie from 100 to 95, while the player's small fireball drops back to 4.
			out(game, "piglin_brute", 100);
			p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(4);
			p.getInventory().setItem(p.getInventory().getSelectedSlot(),
					new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("iron_axe"))));
			zombie.setHealth(100);
			p.connection.attack(zombie);
			assertEquals(95f, zombie.getHealth(), 1e-4); // an axe hits 25% harder
			assertEquals(4f, hit(zombie, ds.mobProjectile(mine, p), 4), 1e-4);
		}
	}

	@Test
	void piglinsBarterDoubleGoodsForThePiglinBrutesOwnerByChance() {
		try (var game = new TestGame()) {
			var p = game.player;
			var level = p.level();
			out(game, "piglin_brute", 100); // 10% + 20% at perk level 100
			((RandomSource.Simple) p.getRandom()).random().setSeed(11);
			var piglin = EntityTypes.PIGLIN.spawn(level, 8, 64, 0);
			int doubled = 0;
			for (int i = 0; i < 50; i++) doubled += barter(game, piglin) == 2 ? 1 : 0;
			// The barter counter grows by one per ingot, doubled or not: 50 here, and 70 after 20
			// more with the pet dismissed, when each barter gives exactly one stack.
			assertEquals(50, PetManager.data(p).counter("barter"));
			assertTrue(doubled > 5 && doubled < 30, doubled + " of 50 doubled at 30%");

			game.run("milatec dismiss");
			for (int i = 0; i < 20; i++) assertEquals(1, barter(game, piglin));
			assertEquals(70, PetManager.data(p).counter("barter"));
		}
	}

	/** The player throws one gold ingot to the piglin; returns the number of stacks it gives back. */
	static int barter(TestGame game, Piglin piglin) {
		// The ingot is placed on the piglin and one tick runs, after which it must be gone. Goods
		// are all non-gold item entities in the box from x 0 to 20 around the piglin at x 8. They
		// are discarded so the next call does not count them again.
		ItemEntity gold = game.player.drop(new ItemStack(Items.GOLD_INGOT), false, Prediction.SERVER_ONLY);
		gold.setPos(piglin.position());
		game.tick(1);
		List<ItemEntity> goods = piglin.level().getEntitiesOfClass(ItemEntity.class, new AABB(0, 60, -5, 20, 70, 5),
				e -> !e.getItem().is(Items.GOLD_INGOT));
		goods.forEach(ItemEntity::discard);
		assertTrue(gold.isRemoved());
		return goods.size();
	}

	@Test
	void petSmallFireballsDealThePetsDamageWhileOtherFireballsStayVanilla() {
		try (var game = new TestGame()) {
			var p = game.player;
			var level = p.level();
			// A blaze pet at level 20 and a 500-health zombie. The TARGET action marks the zombie
			// by id, and the loop ticks up to 100 times until the first hit lands.
			var blaze = out(game, "blaze", 20);
			var target = EntityTypes.ZOMBIE.spawn(level, 6, 64, 0);
			target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(500);
			target.setHealth(500);
			Net.toServer(p, new Network.ActionPayload(Network.ActionPayload.TARGET, "" + target.getId()));
			for (int i = 0; i < 100 && target.getHealth() == 500; i++) game.tick(1);
			// The health lost must equal PetCombat.damageAgainst for this pet and target. At level
			// 20 that is 1 + 20 x 0.06 = 2.2, and the pet's fireball does not set the target on
			// fire.
			float expected = PetCombat.damageAgainst(blaze, PetType.BLAZE, 20, target);
			assertEquals(500 - expected, target.getHealth(), 1e-4);
			assertEquals(2.2f, expected, 1e-4); // (1 + 20 x 0.06) x 1.0, no strength talent
			assertFalse(target.isOnFire());

			var other = EntityTypes.ZOMBIE.spawn(level, 40, 64, 40);
			var wildBlaze = EntityTypes.BLAZE.spawn(level, 60, 64, 60);
			var stray = new SmallFireball(level, wildBlaze, new Vec3(1, 0, 0));
			stray.addTag(PetManager.PET_FIREBALL_TAG); // tagged, but its shooter is no pet
			// The fireball is placed just short of the zombie at x 40, far from the pet. Within 2
			// ticks it hits with vanilla damage, leaving 15 health, and sets the zombie on fire.
			stray.setPos(39.2, 64.5, 40);
			level.addFreshEntity(stray);
			game.tick(2);
			assertEquals(15f, other.getHealth(), 1e-4);
			assertTrue(other.isOnFire());
		}
	}
}

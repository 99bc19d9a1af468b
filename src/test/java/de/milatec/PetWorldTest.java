/*
 * Summons pets by command and then lets server ticks drive them: damage filtering, falling and
 * timed recovery, following the owner, waiting for water, combat modes, marks and move orders,
 * target rules, and persistence across leaving, respawn and a server restart. call and hit wrap
 * the command and a damage event so each check reads as a before and after.
 * PetManager.activeEntity is the shared probe: it is null whenever no pet is out, as while the pet
 * is down or waiting for water.
 */
package de.milatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import de.milatec.pet.PetCombat;
import de.milatec.pet.PetData;
import de.milatec.pet.PetManager;
import de.milatec.pet.PetTraining;
import de.milatec.pet.PetType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** S7: the pet in the world, summoned and then left to the server's ticks. */
class PetWorldTest {
    /**
     * Returns the entity that is active after the command; a call that summons nothing yields
     * null.
     */
    private static Mob call(TestGame game, String pet) {
        game.run("milatec call " + pet);
        return PetManager.activeEntity(game.player);
    }

    /**
     * Returns the health actually lost, so 0 means the hit was ignored entirely.
     */
    private static float hit(LivingEntity target, DamageSource source, float amount) {
        float before = target.getHealth();
        target.hurtServer((ServerLevel) target.level(), source, amount);
        return before - target.getHealth();
    }

    @Test
    void foesHurtThePetAndAtZeroItIsDownUntilRecovered() {
        try (TestGame game = new TestGame()) {
            ServerPlayer p = game.player, guest = game.join("Guest", 0);
            ServerLevel level = p.level();
            game.run("milatec setlevel Player wolf 100");
            Mob wolf = call(game, "wolf");
            assertTrue(wolf.getCustomName().getString().endsWith("Lvl 100"));
            // Max health must match PetCombat.maxHealth for the level set above and the current
            // training percent.
            assertEquals(PetCombat.maxHealth(PetType.WOLF, 100, PetTraining.percent(PetManager.data(p).progress(PetType.WOLF), 0)),
                    wolf.getMaxHealth(), 1e-4);
            var sources = level.damageSources();
            Mob zombie = EntityTypes.ZOMBIE.spawn(level, 3, 64, 0);
            // A hostile mob's 2 damage goes through in full.
            assertEquals(2f, hit(wolf, sources.mobAttack(zombie), 2f));

            // players, golems, other pets, players' tamed animals and falls do not hurt it
            assertFalse(guest.connection.attack(wolf));
            game.run("milatec setlevel Guest chicken 1");
            game.runAs(guest, "milatec call chicken");
            Wolf tame = EntityTypes.WOLF.spawn(level, 2, 64, 2);
            tame.setOwner(guest);
            // Each source deals the same 2 damage; the source's text names the case that failed.
            for (DamageSource s : List.of(sources.playerAttack(guest), sources.fall(),
                    sources.mobAttack(EntityTypes.IRON_GOLEM.spawn(level, 2, 64, 0)),
                    sources.mobAttack(EntityTypes.SNOW_GOLEM.spawn(level, 2, 64, 1)),
                    sources.mobAttack(PetManager.activeEntity(guest)), sources.mobAttack(tame)))
                assertEquals(0f, hit(wolf, s, 2f), s.toString());

            // a deadly hit: the pet falls and is down for its recovery time
            long now = level.getGameTime();
            // 1000 damage far exceeds max health: the pet is removed instead of lying dead,
            // downPet records its id and downUntil is the current game time plus its recovery
            // ticks.
            hit(wolf, sources.mobAttack(zombie), 1000f);
            assertTrue(wolf.isRemoved());
            assertNull(PetManager.activeEntity(p));
            PetData d = PetManager.data(p);
            assertEquals("wolf", d.downPet);
            assertEquals(now + PetCombat.recoveryTicks(PetType.WOLF, 100), d.downUntil);
            // While down, calling the pet summons nothing.
            assertNull(call(game, "wolf"));

            // when the clock runs out it is back by itself, at full health
            game.tick((int) (d.downUntil - level.getGameTime()) + 20);
            Mob back = PetManager.activeEntity(p);
            assertNotNull(back);
            // An empty downPet means no pet is down.
            assertEquals("", d.downPet);
            assertEquals(back.getMaxHealth(), back.getHealth());
        }
    }

    @Test
    void aPetLeftBehindIsBackNearItsOwner() {
        try (TestGame game = new TestGame()) {
            ServerPlayer p = game.player;
            // a land pet walks after a nearby owner
            game.run("milatec setlevel Player chicken 1");
            Mob chicken = call(game, "chicken");
            // The owner steps 8 blocks away; after 60 ticks the chicken must be within 3.5 blocks.
            p.setPos(8.5, 64, 0.5);
            game.tick(60);
            assertTrue(chicken.distanceTo(p) < 3.5, chicken.position() + "");

            // far behind: goal-driven, tamed and brain-driven pets all come back
            for (String pet : List.of("chicken", "wolf", "villager")) {
                game.run("milatec setlevel Player " + pet + " 1");
                Mob mob = call(game, pet);
                p.setPos(p.getX() + 30, 64, 0.5);
                game.tick(40);
                assertTrue(mob.distanceTo(p) < 5, pet + " at " + mob.position());
            }
        }
    }

    @Test
    void aWaterPetWaitsUntilWaterIsNear() {
        try (TestGame game = new TestGame()) {
            ServerPlayer p = game.player;
            game.run("milatec setlevel Player dolphin 1");
            // With no water near, the dolphin is not summoned and stays absent over 60 ticks,
            // while the waiting message is sent exactly once rather than once per tick.
            assertNull(call(game, "dolphin"));
            game.tick(60);
            assertNull(PetManager.activeEntity(p));
            String wait = Component.translatable("msg.milatec.water_wait", PetManager.petName(p, PetType.DOLPHIN)).getString();
            assertEquals(1, game.messages.stream().filter(m -> m.contains(wait)).count(), game.messages.toString());

            // Water placed 4 blocks away lets the waiting summon go ahead within 20 ticks, and the
            // dolphin appears in the water.
            p.level().setBlock(new BlockPos(4, 63, 0), Blocks.WATER.defaultBlockState(), 3);
            game.tick(20);
            Mob dolphin = PetManager.activeEntity(p);
            assertNotNull(dolphin);
            assertTrue(dolphin.isInWater());
        }
    }

    @Test
    void modeMarkAndMoveOrderDecideWhatThePetDoes() {
        try (TestGame game = new TestGame()) {
            ServerPlayer p = game.player;
            ServerLevel level = p.level();
            game.run("milatec setlevel Player wolf 20");
            Mob wolf = call(game, "wolf");
            Mob zombie = EntityTypes.ZOMBIE.spawn(level, 4, 64, 0);
            // 500 health keeps the zombie alive through the fight, so it remains a valid target
            // for the later checks.
            zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(500);
            zombie.setHealth(500);

            // Defend is the starting mode here: a nearby hostile alone does not draw the pet.
            game.tick(20);   // defend: a hostile nearby is left alone
            assertNull(wolf.getTarget());
            game.run("milatec mode aggressive");
            game.tick(20);
            assertSame(zombie, wolf.getTarget());
            game.tick(40);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());

            // a move order beats every threat; it ends when the pet arrives
            Vec3 dest = new Vec3(0.5, 64, 20.5);
            PetCombat.orderMove(p, dest);
            game.tick(10);
            assertNull(wolf.getTarget());
            // Ticks one at a time for at most 200 ticks and stops as soon as the order clears,
            // which happens on arrival.
            for (int i = 0; i < 200 && PetCombat.order(p) != null; i++) game.tick(1);
            assertTrue(PetCombat.reached(wolf, dest), wolf.position() + "");

            game.run("milatec mode passive");   // passive: not even the owner's attacker
            // The zombie's hit makes it the owner's attacker; passive mode ignores that, and
            // switching to defend makes the wolf take it as target.
            hit(p, level.damageSources().mobAttack(zombie), 1f);
            game.tick(20);
            assertNull(wolf.getTarget());
            game.run("milatec mode defend");    // defend: the owner's attacker
            game.tick(20);
            assertSame(zombie, wolf.getTarget());

            // a marked creeper is fought even in passive mode
            game.run("milatec mode passive");
            Mob creeper = EntityTypes.CREEPER.spawn(level, -4, 64, 0);
            // Marking overrides passive mode, so the creeper becomes the target.
            PetCombat.mark(p, creeper);
            game.tick(20);
            assertSame(creeper, wolf.getTarget());
        }
    }

    @Test
    void targetingSparesFriendsAndFarMobs() {
        try (TestGame game = new TestGame()) {
            ServerPlayer p = game.player, guest = game.join("Guest", 0);
            ServerLevel level = p.level();
            game.run("milatec setlevel Player wolf 1");
            Mob wolf = call(game, "wolf");
            game.run("milatec setlevel Guest cat 1");
            game.runAs(guest, "milatec call cat");
            Wolf tame = EntityTypes.WOLF.spawn(level, 2, 64, 2);
            tame.setOwner(guest);
            // An unmarked zombie 3 blocks away is the one valid target in this setup.
            assertTrue(PetCombat.isValidTarget(wolf, p, EntityTypes.ZOMBIE.spawn(level, 3, 64, 0)));
            // Rejected: both players, the pet itself, the guest's pet, a tamed wolf, an unmarked
            // creeper, an iron golem and a zombie 30 blocks away.
            for (LivingEntity e : List.of(guest, p, wolf, PetManager.activeEntity(guest), tame,
                    EntityTypes.CREEPER.spawn(level, 3, 64, 0), EntityTypes.IRON_GOLEM.spawn(level, 3, 64, 0),
                    EntityTypes.ZOMBIE.spawn(level, 30, 64, 0)))
                assertFalse(PetCombat.isValidTarget(wolf, p, e), e.toString());
            Mob creeper = EntityTypes.CREEPER.spawn(level, 3, 64, 0);
            PetCombat.mark(p, creeper);   // a marked creeper may be fought
            assertTrue(PetCombat.isValidTarget(wolf, p, creeper));
            // Villagers cannot be marked at all.
            assertFalse(PetCombat.isMarkable(p, EntityTypes.VILLAGER.spawn(level, 3, 64, 0)));
        }
    }

    @Test
    void thePetFollowsItsOwnerThroughLeavingRespawnAndRestart() {
        // The world path is kept so a second game can reopen the same save.
        Path world = TestGame.newWorld();
        try (TestGame game = new TestGame(world)) {
            // an unpaired pet entity (a stray from a save) is removed
            Mob stray = EntityTypes.WOLF.create(game.server.overworld(), EntitySpawnReason.LOAD);
            stray.addTag(PetManager.PET_TAG);
            game.server.overworld().addFreshEntity(stray);
            game.tick(1);
            assertTrue(stray.isRemoved());

            game.run("milatec setlevel Player wolf 1");
            Mob wolf = call(game, "wolf");
            wolf.setHealth(wolf.getMaxHealth() / 2);
            // Calling while the pet is out stores its state and spawns it again; the half health
            // survives the round trip.
            wolf = call(game, "wolf"); // banked and respawned in the same tick
            assertEquals(wolf.getMaxHealth() / 2, wolf.getHealth(), 0.01f);
            // Taking the player off the server also removes its pet.
            game.server.getPlayerList().remove(game.player);
            assertTrue(wolf.isRemoved());

            ServerPlayer p = game.join("Player", 4);
            game.tick(20);
            Mob back = PetManager.activeEntity(p);
            assertNotNull(back);
            // On rejoin the pet comes back within 20 ticks, still hurt: below 70% of max health.
            assertTrue(back.getHealth() < back.getMaxHealth() * 0.7f, back.getHealth() + "");

            p.setPos(20.5, 64, 0.5);
            // Respawn gives a new player object; its pet is a new entity placed within 3 blocks of
            // it.
            ServerPlayer respawned = game.server.getPlayerList().respawn(p, false);
            game.tick(20);
            Mob again = PetManager.activeEntity(respawned);
            assertNotSame(back, again);
            assertTrue(again.distanceTo(respawned) < 3);
            again.setHealth(again.getMaxHealth() / 4);
        }
        // The restarted game reads the saved state: health set to a quarter of max is stored as hp
        // 0.25.
        try (TestGame game = new TestGame(world)) {
            assertEquals(0.25f, PetManager.data(game.player).progress(PetType.WOLF).hp, 0.01f);
        }
    }
}

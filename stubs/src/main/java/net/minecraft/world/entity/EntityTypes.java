// Stand-in for Minecraft's EntityTypes: the vanilla entity types the mod and the jobs use.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.MushroomCow;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.feline.Ocelot;
import net.minecraft.world.entity.animal.fish.Pufferfish;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.golem.SnowGolem;
import net.minecraft.world.entity.animal.panda.Panda;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.animal.polarbear.PolarBear;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.animal.turtle.Turtle;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.level.Level;

/**
 * The game declares these constants on EntityType itself. Here each one also carries a fixed
 * health and sound, which the game keeps elsewhere.
 */
public final class EntityTypes {
    /**
     * The game picks the allay's ambient sound from its own ambient sounds, by whether it holds an
     * item; the item-taken sound here is fixed.
     */
    public static final EntityType<Allay> ALLAY = register("allay", Allay::new, 0.35f, 0.6f, 20, SoundEvents.ALLAY_ITEM_TAKEN);
    public static final EntityType<Axolotl> AXOLOTL = register("axolotl", Axolotl::new, 0.75f, 0.42f, 14, null);
    public static final EntityType<Bee> BEE = register("bee", Bee::new, 0.7f, 0.6f, 10, null);
    public static final EntityType<Blaze> BLAZE = register("blaze", Blaze::new, 0.6f, 1.8f, 20, null);
    public static final EntityType<Cat> CAT = register("cat", Cat::new, 0.6f, 0.7f, 10, null);
    public static final EntityType<Chicken> CHICKEN = register("chicken", Chicken::new, 0.4f, 0.7f, 4, null);
    public static final EntityType<Creeper> CREEPER = register("creeper", Creeper::new, 0.6f, 1.7f, 20, null);
    /**
     * In the game the dolphin's ambient sound depends on whether it is in water; the play sound
     * used here is a separate event.
     */
    public static final EntityType<Dolphin> DOLPHIN = register("dolphin", Dolphin::new, 0.9f, 0.6f, 10, SoundEvents.DOLPHIN_PLAY);
    /**
     * The game sizes the elder guardian at 1.9975 by 1.9975, not 2.0.
     */
    public static final EntityType<ElderGuardian> ELDER_GUARDIAN = register("elder_guardian", ElderGuardian::new, 2.0f, 2.0f, 80, null);
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", EnderDragon::new, 16.0f, 8.0f, 200, null);
    public static final EntityType<Enderman> ENDERMAN = register("enderman", Enderman::new, 0.6f, 2.9f, 40, null);
    public static final EntityType<Endermite> ENDERMITE = register("endermite", Endermite::new, 0.4f, 0.3f, 8, null);
    public static final EntityType<Ghast> GHAST = register("ghast", Ghast::new, 4.0f, 4.0f, 10, null);
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", IronGolem::new, 1.4f, 2.7f, 100, null);
    public static final EntityType<MushroomCow> MOOSHROOM = register("mooshroom", MushroomCow::new, 0.9f, 1.4f, 10, null);
    public static final EntityType<Ocelot> OCELOT = register("ocelot", Ocelot::new, 0.6f, 0.7f, 10, null);
    public static final EntityType<Panda> PANDA = register("panda", Panda::new, 1.3f, 1.25f, 20, null);
    public static final EntityType<Parrot> PARROT = register("parrot", Parrot::new, 0.5f, 0.9f, 6, SoundEvents.PARROT_AMBIENT);
    public static final EntityType<Piglin> PIGLIN = register("piglin", Piglin::new, 0.6f, 1.95f, 16, null);
    public static final EntityType<PiglinBrute> PIGLIN_BRUTE = register("piglin_brute", PiglinBrute::new, 0.6f, 1.95f, 50, null);
    public static final EntityType<PolarBear> POLAR_BEAR = register("polar_bear", PolarBear::new, 1.4f, 1.4f, 30, null);
    public static final EntityType<Pufferfish> PUFFERFISH = register("pufferfish", Pufferfish::new, 0.7f, 0.7f, 3, null);
    public static final EntityType<Rabbit> RABBIT = register("rabbit", Rabbit::new, 0.4f, 0.5f, 3, null);
    public static final EntityType<Silverfish> SILVERFISH = register("silverfish", Silverfish::new, 0.4f, 0.3f, 8, null);
    /**
     * Size and health are fixed here. In the game they scale with the slime's size, and health is
     * the size squared, so 16 fits only size 4.
     */
    public static final EntityType<Slime> SLIME = register("slime", Slime::new, 0.52f, 0.52f, 16, null);
    public static final EntityType<SnowGolem> SNOW_GOLEM = register("snow_golem", SnowGolem::new, 0.7f, 1.9f, 4, null);
    public static final EntityType<Turtle> TURTLE = register("turtle", Turtle::new, 1.2f, 0.4f, 30, null);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, 0.6f, 1.95f, 20, null);
    public static final EntityType<Warden> WARDEN = register("warden", Warden::new, 0.9f, 2.9f, 500, null);
    public static final EntityType<WitherSkeleton> WITHER_SKELETON = register("wither_skeleton", WitherSkeleton::new, 0.7f, 2.4f, 20, null);
    /**
     * Health stays at 8 here; the game raises a wolf's maximum health when it is tamed.
     */
    public static final EntityType<Wolf> WOLF = register("wolf", Wolf::new, 0.6f, 0.85f, 8, null);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6f, 1.95f, 20, null);
    public static final EntityType<Player> PLAYER = register("player", null, 0.6f, 1.8f, 20, null);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25f, 0.25f, 0, null);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", ExperienceOrb::new, 0.5f, 0.5f, 0, null);
    public static final EntityType<SmallFireball> SMALL_FIREBALL = register("small_fireball", SmallFireball::new, 0.3125f, 0.3125f, 0, null);
    public static final EntityType<LargeFireball> FIREBALL = register("fireball", LargeFireball::new, 1.0f, 1.0f, 0, null);
    public static final EntityType<FishingHook> FISHING_BOBBER = register("fishing_bobber", FishingHook::new, 0.25f, 0.25f, 0, null);

    private EntityTypes() {
    }

    private static <T extends Entity> EntityType<T> register(String id, BiFunction<EntityType<T>, Level, T> factory, float width,
                                                             float height, float health, SoundEvent ambient) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, new EntityType<>(factory, width, height, health, ambient));
    }
}

/*
 * Lists each pet type with a unique id, its game entity type, movement mode, a scale value and a
 * rarity, from which its chat color is taken. Per-type multipliers and a combat role come from
 * switches on the constant itself. Ids read from elsewhere pass through migrateId, so renamed
 * legacy ids still resolve through the id map in byId. The spawn egg id and all translation keys
 * are built from the entity's registry path or the id.
 */
package de.milatec.pet;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;

/** All pet types with their base stats. */
public enum PetType {

	/**
	 * Declaration order fixes each constant's ordinal and the order of values() and ALL, so
	 * inserting a constant in the middle shifts the ordinals of every constant after it.
	 */
	WOLF("wolf", EntityTypes.WOLF, Mode.TAMED, 0, Rarity.COMMON),
	CAT("cat", EntityTypes.CAT, Mode.TAMED, 0, Rarity.COMMON),
	PARROT("parrot", EntityTypes.PARROT, Mode.TAMED, 0.75, Rarity.RARE),

	CHICKEN("chicken", EntityTypes.CHICKEN, Mode.LAND, 0, Rarity.COMMON),
	RABBIT("rabbit", EntityTypes.RABBIT, Mode.LAND, 0, Rarity.RARE),

	PANDA("panda", EntityTypes.PANDA, Mode.LAND, 0, Rarity.RARE),
	TURTLE("turtle", EntityTypes.TURTLE, Mode.LAND, 0, Rarity.COMMON),
	AXOLOTL("axolotl", EntityTypes.AXOLOTL, Mode.WATER, 0, Rarity.RARE),
	DOLPHIN("dolphin", EntityTypes.DOLPHIN, Mode.WATER, 0, Rarity.RARE),
	PUFFERFISH("pufferfish", EntityTypes.PUFFERFISH, Mode.WATER, 0.7, Rarity.COMMON),
	ELDER_GUARDIAN("elder_guardian", EntityTypes.ELDER_GUARDIAN, Mode.WATER, 0.2, Rarity.EPIC),

	GHAST("ghast", EntityTypes.GHAST, Mode.FLY, 0.18, Rarity.EPIC),

	WARDEN("warden", EntityTypes.WARDEN, Mode.LAND, 0.3, Rarity.LEGENDARY),
	ZOMBIE("zombie", EntityTypes.ZOMBIE, Mode.LAND, 0, Rarity.COMMON),
	ENDERMITE("endermite", EntityTypes.ENDERMITE, Mode.LAND, 0.7, Rarity.RARE),

	ALLAY("allay", EntityTypes.ALLAY, Mode.FLY, 0, Rarity.RARE),
	POLAR_BEAR("polar_bear", EntityTypes.POLAR_BEAR, Mode.LAND, 0, Rarity.RARE),
	BLAZE("blaze", EntityTypes.BLAZE, Mode.FLY, 0.5, Rarity.EPIC),
	WITHER_SKELETON("wither_skeleton", EntityTypes.WITHER_SKELETON, Mode.LAND, 0.45, Rarity.LEGENDARY),
	OCELOT("ocelot", EntityTypes.OCELOT, Mode.LAND, 0, Rarity.RARE),
	SILVERFISH("silverfish", EntityTypes.SILVERFISH, Mode.LAND, 0.7, Rarity.COMMON),
	ENDERMAN("enderman", EntityTypes.ENDERMAN, Mode.LAND, 0.35, Rarity.LEGENDARY),
	PIGLIN_BRUTE("piglin_brute", EntityTypes.PIGLIN_BRUTE, Mode.LAND, 0, Rarity.LEGENDARY),
	BEE("bee", EntityTypes.BEE, Mode.FLY, 0, Rarity.COMMON),

	MOOSHROOM("mooshroom", EntityTypes.MOOSHROOM, Mode.LAND, 0, Rarity.RARE),
	VILLAGER("villager", EntityTypes.VILLAGER, Mode.LAND, 0, Rarity.EPIC),
	SLIME("slime", EntityTypes.SLIME, Mode.LAND, 0, Rarity.COMMON);

	/**
	 * Must be unique across constants, because BY_ID is built with Collectors.toMap, which throws
	 * IllegalStateException on a duplicate key while the enum initializes.
	 */
	public final String id;
	public final EntityType<?> entityType;
	public final ChatFormatting color;
	public final Mode mode;
	public final double scale;
	/** Base rarity of this pet type; also decides its color. */
	public final Rarity rarity;

	public enum Mode {TAMED, LAND, FLY, WATER}

	PetType(String id, EntityType<?> entityType, Mode mode, double scale, Rarity rarity) {
		this.id = id;
		this.entityType = entityType;
		this.color = rarity.color; // the color always follows the rarity
		this.mode = mode;
		this.scale = scale;
		this.rarity = rarity;
	}

	/** Combat role of a pet type. */
	public enum Role {FIGHTER, NORMAL, SMALL, RANGED}

	/**
	 * The id also forms the translation keys. For example, POLAR_BEAR gives
	 * "pet.milatec.polar_bear", and description adds ".desc".
	 */
	public String nameKey() { return "pet.milatec." + id; }

	public MutableComponent displayName() { return Component.translatable(nameKey()); }

	public MutableComponent description() { return Component.translatable(nameKey() + ".desc"); }

	/** EXP multiplier per pet type, ranging from 0.7 to 1.3. */
	public double expFactor() {
		// The switch has no default, so a new constant fails to compile until it gets a case here,
		// in healthFactor and in damageFactor.
		return switch (this) {
			case WOLF -> 1.0;
			case CAT -> 0.8;
			case PARROT -> 1.0;
			case CHICKEN -> 0.7;
			case RABBIT -> 0.9;
			case PANDA -> 1.0;
			case TURTLE -> 0.8;
			case AXOLOTL -> 1.0;
			case DOLPHIN -> 1.0;
			case PUFFERFISH -> 0.8;
			case ELDER_GUARDIAN -> 1.2;
			case GHAST -> 1.2;
			case WARDEN -> 1.3;
			case ZOMBIE -> 0.9;
			case ENDERMITE -> 0.9;
			case ALLAY -> 1.0;
			case POLAR_BEAR -> 1.1;
			case BLAZE -> 1.2;
			case WITHER_SKELETON -> 1.25;
			case OCELOT -> 1.0;
			case SILVERFISH -> 0.9;
			case ENDERMAN -> 1.2;
			case PIGLIN_BRUTE -> 1.25;
			case BEE -> 0.8;
			case MOOSHROOM -> 0.9;
			case VILLAGER -> 1.3;
			case SLIME -> 0.9;
		};
	}

	/** Health multiplier per pet type. */
	public double healthFactor() {
		// Covers every constant with no default, like expFactor; values run from 0.5 for the
		// smallest pets to 2.0 for WARDEN.
		return switch (this) {
			case WOLF -> 1.2;
			case CAT -> 0.9;
			case PARROT -> 0.6;
			case CHICKEN -> 0.5;
			case RABBIT -> 0.5;
			case PANDA -> 1.4;
			case TURTLE -> 1.6;
			case AXOLOTL -> 1.0;
			case DOLPHIN -> 1.0;
			case PUFFERFISH -> 0.6;
			case ELDER_GUARDIAN -> 1.8;
			case GHAST -> 0.8;
			case WARDEN -> 2.0;
			case ZOMBIE -> 1.2;
			case ENDERMITE -> 0.5;
			case ALLAY -> 0.7;
			case POLAR_BEAR -> 1.6;
			case BLAZE -> 1.0;
			case WITHER_SKELETON -> 1.2;
			case OCELOT -> 0.8;
			case SILVERFISH -> 0.5;
			case ENDERMAN -> 1.2;
			case PIGLIN_BRUTE -> 1.6;
			case BEE -> 0.6;
			case MOOSHROOM -> 1.0;
			case VILLAGER -> 0.9;
			case SLIME -> 0.8;
		};
	}

	public double damageFactor() {
		// Exhaustive like the other factor switches; values run from 0.5 for CHICKEN to 1.4 for
		// WITHER_SKELETON.
		return switch (this) {
			case WOLF -> 1.25;
			case CAT -> 1.0;
			case PARROT -> 0.6;
			case CHICKEN -> 0.5;
			case RABBIT -> 0.6;
			case PANDA -> 1.1;
			case TURTLE -> 0.7;
			case AXOLOTL -> 1.0;
			case DOLPHIN -> 1.0;
			case PUFFERFISH -> 0.6;
			case ELDER_GUARDIAN -> 0.9;
			case GHAST -> 1.2;
			case WARDEN -> 1.3;
			case ZOMBIE -> 1.1;
			case ENDERMITE -> 0.7;
			case ALLAY -> 0.6;
			case POLAR_BEAR -> 1.3;
			case BLAZE -> 1.0;
			case WITHER_SKELETON -> 1.4;
			case OCELOT -> 1.0;
			case SILVERFISH -> 0.6;
			case ENDERMAN -> 1.3;
			case PIGLIN_BRUTE -> 1.25;
			case BEE -> 0.7;
			case MOOSHROOM -> 0.8;
			case VILLAGER -> 0.6;
			case SLIME -> 0.8;
		};
	}

	/**
	 * Unlike the factor switches this one has a default, so a new constant silently becomes NORMAL
	 * unless listed in one of the three groups.
	 */
	public Role role() {
		return switch (this) {
			case WOLF, WARDEN, ZOMBIE, POLAR_BEAR, WITHER_SKELETON, ENDERMAN, PIGLIN_BRUTE -> Role.FIGHTER;
			case PARROT, CHICKEN, RABBIT, PUFFERFISH, ENDERMITE, ALLAY, SILVERFISH, BEE, SLIME -> Role.SMALL;
			case ELDER_GUARDIAN, GHAST, BLAZE -> Role.RANGED;
			default -> Role.NORMAL;
		};
	}

	/**
	 * Built once from values() with List.of, so it is unmodifiable and keeps declaration order.
	 */
	public static final List<PetType> ALL = List.of(values());

	/**
	 * Maps current ids only; legacy ids never appear as keys here and must go through migrateId
	 * first.
	 */
	private static final Map<String, PetType> BY_ID =
			Arrays.stream(values()).collect(Collectors.toMap(p -> p.id, p -> p));

	/** Old pet ids mapped to the ids that replaced them. */
	private static final Map<String, String> LEGACY_IDS = Map.of(
			"owl", "allay", "penguin", "polar_bear", "phoenix", "blaze", "reaper", "wither_skeleton",
			"tiger", "ocelot", "worm", "silverfish", "blue_dragon", "enderman", "red_dragon", "piglin_brute");

	/**
	 * The null check matters because a Map.of map throws NullPointerException on a null lookup. An
	 * unknown id passes through unchanged: "tiger" becomes "ocelot", while "wolf" stays "wolf".
	 */
	public static String migrateId(String id) {
		return id == null ? null : LEGACY_IDS.getOrDefault(id, id);
	}

	public static PetType byId(String id) {
		// Returns null for null or unrecognized ids; for example "penguin" migrates to
		// "polar_bear" and resolves to POLAR_BEAR.
		return id == null ? null : BY_ID.get(migrateId(id));
	}

	/** The ID of the spawn egg item for this pet type (e.g. "minecraft:blaze_spawn_egg"). */
	public String spawnEggModel() {
		// Only the path of the registry key is used and the namespace is fixed to "minecraft", so
		// WITHER_SKELETON gives "minecraft:wither_skeleton_spawn_egg".
		String path = BuiltInRegistries.ENTITY_TYPE.getKey(entityType).getPath();
		return "minecraft:" + path + "_spawn_egg";
	}

	/** Rarity of a pet with its weight and color. */
	public enum Rarity {
		/**
		 * Weights fall from 12 to 3 as rarity rises, summing to 28 over the four constants; each
		 * color is copied into PetType.color by the PetType constructor.
		 */
		COMMON(12, ChatFormatting.WHITE),
		RARE(8, ChatFormatting.AQUA),
		EPIC(5, ChatFormatting.LIGHT_PURPLE),
		LEGENDARY(3, ChatFormatting.GOLD);

		public final int weight;
		public final ChatFormatting color;

		Rarity(int weight, ChatFormatting color) {
			this.weight = weight;
			this.color = color;
		}

		/**
		 * Translates the plain key() value, for example "rarity.milatec.epic" for EPIC.
		 */
		public MutableComponent displayName() { return Component.translatable(key()); }

		public MutableComponent petLabel() { return Component.translatable(key() + ".pet"); }

		/**
		 * Locale.ROOT keeps the key independent of the default locale. For example, LEGENDARY
		 * gives "rarity.milatec.legendary", and petLabel adds ".pet".
		 */
		public String key() { return "rarity.milatec." + name().toLowerCase(Locale.ROOT); }
	}
}

/*
 * Lists the skin ids each pet type offers, applies a chosen skin as a vanilla variant or gene on
 * the mob, and maps tint skins to ARGB colors. of() is the single list of valid ids: defaultSkin,
 * exists and randomLocked all read it, and apply refuses any skin it does not list. Types with
 * vanilla variants use those variant names, resolved either in a registry or among enum constants
 * by serialized name. All other types share the default skin plus six tints, for which apply sets
 * nothing on the mob.
 */
package de.milatec.pet;

import de.milatec.MilaTec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.cow.MushroomCow;
import net.minecraft.world.entity.animal.panda.Panda;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.animal.rabbit.Rabbit;

/**
 * Skin/variant ids per pet type. Types with vanilla variants map onto vanilla variant components; all
 * other types get the default skin plus six tints ({@code tint_*}).
 */
public final class PetSkins {
	public static final String DEFAULT = "default";

	/** skin id -> ARGB tint color */
	private static final Map<String, Integer> TINTS = Map.of(
			"tint_gold", 0xFFFFD34D,
			"tint_frost", 0xFFA5E6FF,
			"tint_shadow", 0xFF6A6A80,
			"tint_emerald", 0xFF7BE395,
			"tint_ruby", 0xFFFF7A7A,
			"tint_amethyst", 0xFFC79BFF);

	/**
	 * Fixes the order of the tint skins, since iteration order of a Map.of is unspecified.
	 */
	private static final List<String> TINT_ORDER = List.of("tint_gold", "tint_frost", "tint_shadow",
			"tint_emerald", "tint_ruby", "tint_amethyst");

	private PetSkins() {
	}

	/** All skin ids for a type, default skin first. */
	public static List<String> of(PetType type) {
		// Builds each list anew on every call; the default branch yields an immutable list with
		// default first, then the six tints in TINT_ORDER.
		return switch (type) {
			case WOLF -> List.of("pale", "ashen", "black", "chestnut", "rusty", "spotted", "snowy", "striped", "woods");
			case CAT -> List.of("tabby", "black", "red", "siamese", "british_shorthair", "calico", "persian",
					"ragdoll", "white", "jellie", "all_black");
			case PARROT -> List.of("red_blue", "blue", "green", "yellow_blue", "gray");
			case RABBIT -> List.of("brown", "white", "black", "white_splotched", "gold", "salt", "evil");
			case AXOLOTL -> List.of("lucy", "wild", "gold", "cyan", "blue");
			case CHICKEN -> List.of("temperate", "warm", "cold");
			case MOOSHROOM -> List.of("red", "brown");
			case PANDA -> List.of("normal", "lazy", "worried", "playful", "brown", "weak", "aggressive");
			case VILLAGER -> List.of("plains", "desert", "jungle", "savanna", "snow", "swamp", "taiga");
			default -> {
				List<String> shared = new ArrayList<>();
				shared.add(DEFAULT);
				shared.addAll(TINT_ORDER);
				yield List.copyOf(shared);
			}
		};
	}

	public static String defaultSkin(PetType type) {
		// The first listed id, such as pale for WOLF or default for tinted types.
		return of(type).get(0);
	}

	public static boolean exists(PetType type, String skin) {
		return of(type).contains(skin);
	}

	/** Tint color (ARGB) for a tint skin, {@code -1} when untinted. */
	public static int tint(String skin) {
		Integer color = TINTS.get(skin);
		// -1 equals 0xFFFFFFFF, opaque white in ARGB.
		return color == null ? -1 : color;
	}

	/** Translation key of the skin name (client). */
	public static String key(String skin) {
		return "skin.milatec." + skin;
	}

	/** Applies a skin to a pet mob (no-op for unknown skins and types without vanilla variants). */
	public static void apply(Mob mob, PetType type, String skin) {
		// Acts only on the server and only for an id that of() lists for this type.
		if (!(mob.level() instanceof ServerLevel level) || skin == null || !exists(type, skin)) {
			return;
		}
		try {
			// Registry-backed variants go through set, while enum-backed ones are matched through
			// byName.
			switch (type) {
				case WOLF -> set(level, mob, Registries.WOLF_VARIANT, DataComponents.WOLF_VARIANT, skin);
				case CAT -> set(level, mob, Registries.CAT_VARIANT, DataComponents.CAT_VARIANT, skin);
				case PARROT -> mob.setComponent(DataComponents.PARROT_VARIANT,
						byName(Parrot.Variant.values(), skin));
				case RABBIT -> mob.setComponent(DataComponents.RABBIT_VARIANT,
						byName(Rabbit.Variant.values(), skin));
				case AXOLOTL -> mob.setComponent(DataComponents.AXOLOTL_VARIANT,
						byName(Axolotl.Variant.values(), skin));
				case CHICKEN -> set(level, mob, Registries.CHICKEN_VARIANT, DataComponents.CHICKEN_VARIANT, skin);
				case MOOSHROOM -> mob.setComponent(DataComponents.MOOSHROOM_VARIANT,
						byName(MushroomCow.Variant.values(), skin));
				case PANDA -> {
					// Both genes get the same value taken from the skin id.
					if (mob instanceof Panda panda) {
						Panda.Gene gene = byName(Panda.Gene.values(), skin);
						panda.setMainGene(gene);
						panda.setHiddenGene(gene);
					}
				}
				case VILLAGER -> set(level, mob, Registries.VILLAGER_TYPE, DataComponents.VILLAGER_VARIANT, skin);
				default -> {
				}
			}
		} catch (RuntimeException e) {
			// Lookup or component failures are logged with the skin and the type id and not
			// rethrown.
			MilaTec.LOGGER.warn("Pet Companions: could not apply skin {} to {}", skin, type.id, e);
		}
	}

	private static <T> void set(ServerLevel level, Mob mob, ResourceKey<Registry<T>> registry,
			DataComponentType<Holder<T>> component, String id) {
		// lookupOrThrow throws when the registry is absent, which apply catches; an id that is not
		// in the registry sets nothing. Ids go into the default namespace, so pale becomes
		// minecraft:pale.
		level.registryAccess().lookupOrThrow(registry)
				.get(ResourceKey.create(registry, Identifier.withDefaultNamespace(id)))
				.ifPresent(holder -> mob.setComponent(component, holder));
	}

	private static <E extends Enum<E> & StringRepresentable> E byName(E[] values, String id) {
		for (E value : values) {
			if (value.getSerializedName().equals(id)) {
				return value;
			}
		}
		// With no match the first constant is returned; apply passes only listed ids, so this
		// matters only where a listed name differs from every serialized name.
		return values[0];
	}

	/** Random skin of the pet type that the player has not unlocked yet, or null. */
	public static String randomLocked(PetType type, PetData.Progress progress, RandomSource random) {
		// Gathers the type's skins that the progress lacks and picks one uniformly at random; null
		// once every skin is unlocked.
		List<String> locked = new ArrayList<>();
		for (String skin : of(type)) {
			if (!progress.hasSkin(type, skin)) {
				locked.add(skin);
			}
		}
		return locked.isEmpty() ? null : locked.get(random.nextInt(locked.size()));
	}
}

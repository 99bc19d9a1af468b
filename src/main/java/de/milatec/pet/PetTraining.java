package de.milatec.pet;

import de.milatec.net.Network;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;

/**
 * Pet talents: training points in the 3 categories raise the pet's strength,
 * only the focused talent trains. Also: talent crystals.
 */
public final class PetTraining {
	private PetTraining() {}

	/**
	 * Indices into the talents and training arrays and into KEYS; the order of KEYS must match
	 * these values.
	 */
	public static final int VIT = 0, KRAFT = 1, GABE = 2;
	public static final String[] KEYS = {"vitality", "strength", "gift"};
	/**
	 * Highest value roll can produce: (15 + 15 + 1) / 2 = 15.
	 */
	public static final int MAX_TALENT = 15;
	public static final int MAX_PER_TALENT = 10;
	/**
	 * Every kind trains exactly two talents, so two full categories (10 + 10) reach this total
	 * cap.
	 */
	public static final int MAX_TOTAL = 20;

	public enum Kind { TANK, FIGHTER, HELPER, AGILE }

	/**
	 * The switch has no default, so a new PetType fails to compile until it is given a kind here.
	 */
	public static Kind kind(PetType t) {
		return switch (t) {
			case WARDEN, TURTLE, ELDER_GUARDIAN, POLAR_BEAR, PANDA -> Kind.TANK;
			case WOLF, WITHER_SKELETON, PIGLIN_BRUTE, ENDERMAN, ZOMBIE, BLAZE, GHAST, AXOLOTL -> Kind.FIGHTER;
			case ALLAY, PARROT, BEE, MOOSHROOM, VILLAGER, SILVERFISH, CAT, SLIME -> Kind.HELPER;
			case CHICKEN, RABBIT, OCELOT, ENDERMITE, DOLPHIN, PUFFERFISH -> Kind.AGILE;
		};
	}

	/** Talents a pet type can train; the first one is the default focus. */
	public static int[] trainable(PetType t) {
		return switch (kind(t)) {
			case TANK -> new int[]{VIT, KRAFT};
			case FIGHTER -> new int[]{KRAFT, GABE};
			case HELPER, AGILE -> new int[]{GABE, VIT};
		};
	}

	public static boolean canTrain(PetType t, int talent) {
		for (int k : trainable(t)) if (k == talent) return true;
		return false;
	}

	/** Rolls the missing talents and the first focus of this pet type. */
	static void ensureRolled(PetType type, PetData.Progress pr) {
		RandomSource r = RandomSource.create();
		// A negative talent means not yet rolled; rolled values are never replaced. Only -2 marks
		// an unset focus, while other negative values stay as training switched off.
		for (int k = 0; k < 3; k++) if (pr.talents[k] < 0) pr.talents[k] = roll(r);
		if (pr.focus == -2) pr.focus = trainable(type)[0];
	}

	/** Talent roll: the average of two random values, giving levels 0-15 with high values rare. */
	static int roll(RandomSource r) {
		// Each nextInt(16) gives 0-15, and the +1 rounds odd sums up. Two zeros give 1 / 2 = 0 and
		// two 15s give 31 / 2 = 15. A 15 needs a sum of 29 or 30, which is 3 of 256 outcomes.
		return (r.nextInt(16) + r.nextInt(16) + 1) / 2;
	}

	/** Total strength of a talent: rolled talent + training points. */
	public static int percent(PetData.Progress pr, int talent) {
		if (pr == null) return 0;
		// An unrolled (negative) talent counts as 0. Example: talent 8 plus 10 training points
		// gives 18.
		return Math.max(0, pr.talents[talent]) + pr.training[talent];
	}

	public static int totalTraining(PetData.Progress pr) {
		return pr.training[VIT] + pr.training[KRAFT] + pr.training[GABE];
	}

	/** Perk level: the pet level raised by the gift talent, capped at 125. */
	public static int perkLevel(PetData.Progress pr) {
		if (pr == null) return 0;
		// Example: level 50 with gift 20 gives round(50 * 1.2) = 60.
		return (int) Math.min(Perks.MAX_PERK, Math.round(pr.lvl * (1 + percent(pr, GABE) / 100.0)));
	}

	/** Training units needed for the next point in this category. Helpers and agile pets gain gift faster, the Allay slower. */
	public static int need(PetType type, int talent, int points) {
		Kind k = kind(type);
		double base = 20;
		if (talent == VIT && k == Kind.TANK) base = 14;
		// The Allay is a helper, so it is excluded here before the next line sets its base to 30.
		if (talent == GABE && (k == Kind.HELPER || k == Kind.AGILE) && type != PetType.ALLAY) base = 12;
		if (talent == GABE && type == PetType.ALLAY) base = 30; // slow gift progression
		// Each point costs 10% more than the last, rounded. With base 20 that is 20 at 0 points,
		// 32 at 5 and 47 at 9.
		return (int) Math.round(base * Math.pow(1.1, points));
	}

	public static boolean canGain(PetType type, PetData.Progress pr) {
		// A negative focus means training is off. Either the per-talent cap or the total cap stops
		// gains.
		return pr != null && pr.focus >= 0 && canTrain(type, pr.focus)
				&& pr.training[pr.focus] < MAX_PER_TALENT && totalTraining(pr) < MAX_TOTAL;
	}

	// --- Focus ---

	public static void setFocus(ServerPlayer p, PetType type, int talent) {
		PetData.Progress pr = PetManager.data(p).progress(type);
		if (pr == null) return;
		// A negative talent turns training off. A talent this type cannot train is ignored without
		// a message.
		if (talent >= 0 && !canTrain(type, talent)) return;
		// Stored units belong to the old focus, so switching drops them; choosing the same focus
		// again keeps them.
		if (pr.focus != talent) pr.trainUnits = 0;
		pr.focus = talent;
		PetManager.msg(p, Component.translatable("msg.milatec.training.focus", PetManager.petName(p, type),
						talent < 0 ? Component.translatable("talent.milatec.off") : Component.translatable("talent.milatec." + KEYS[talent]).withStyle(ChatFormatting.GOLD))
				.withStyle(ChatFormatting.YELLOW));
		Network.sendState(p);
	}

	// --- Triggers ---

	private static final Map<UUID, float[]> PARTIAL = new HashMap<>();
	/**
	 * Holds players whose training changed since the last state sync; everySecond flushes it.
	 * PARTIAL keeps unit fractions per player and talent, not per pet type.
	 */
	private static final Set<UUID> DIRTY = new HashSet<>();
	/**
	 * Each everySecond call adds 20 / 6000 = 1/300 unit, so one unit per 300 calls.
	 */
	private static final int GIFT_TIME_TICKS = 6000; // ticks of time with the pet per gift training unit

	/** Adds partial training units to the active pet if the talent is its focus. */
	public static void progress(ServerPlayer p, int talent, float amount) {
		PetData d = PetManager.data(p);
		PetType type = d.activeType();
		// No gains without an owned active pet, or while that pet's downTicks is above 0.
		if (type == null || !d.owns(type) || d.downTicks(type, p.level().getGameTime()) > 0) return;
		var pr = d.progress(type);
		// This is checked before accumulating, so fractions never pile up for an unfocused or
		// capped talent.
		if (pr.focus != talent || !canGain(type, pr)) return;
		float[] part = PARTIAL.computeIfAbsent(p.getUUID(), k -> new float[3]);
		part[talent] += amount;
		// Only whole units go on and the remainder stays. Example: three gains of 0.4 give 1 unit
		// and keep 0.2.
		int whole = (int) part[talent];
		if (whole <= 0) return;
		part[talent] -= whole;
		addUnits(p, type, pr, whole);
		// The state is sent later by everySecond rather than on every gain.
		DIRTY.add(p.getUUID());
	}

	/** Adds units, converts them into points and announces them in chat. Returns the points gained. */
	public static int addUnits(ServerPlayer p, PetType type, PetData.Progress pr, int units) {
		// This method does not send state itself; callers must sync it.
		int gained = 0;
		pr.trainUnits += units;
		// One batch can yield several points. The cost is recomputed after each point, and canGain
		// stops the loop at the caps.
		while (canGain(type, pr) && pr.trainUnits >= need(type, pr.focus, pr.training[pr.focus])) {
			pr.trainUnits -= need(type, pr.focus, pr.training[pr.focus]);
			pr.training[pr.focus]++;
			gained++;
			PetManager.msg(p, Component.translatable("msg.milatec.training.point", PetManager.petName(p, type),
							Component.translatable("talent.milatec." + KEYS[pr.focus]).withStyle(ChatFormatting.GOLD), pr.training[pr.focus])
					.withStyle(ChatFormatting.GREEN));
			p.level().playSound(null, p.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5f, 1.8f);
			// addUnits may run for a pet that is not active; only the active one is refreshed.
			if (type == PetManager.data(p).activeType()) PetManager.refreshAfterTraining(p, type);
		}
		// Once capped, leftover units are dropped instead of kept.
		if (!canGain(type, pr)) pr.trainUnits = 0;
		return gained;
	}

	/** Strength training: killing enemies, half as much when the pet didn't land the kill. */
	public static void onKill(ServerPlayer owner, LivingEntity victim, boolean byPet) {
		if (!(victim instanceof Enemy)) return;
		// One unit per 20 max health, rounded and kept within 1-25. So 20 health gives 1, 100
		// gives 5, and 600 or more gives 25.
		float units = Math.max(1, Math.min(25, Math.round(victim.getMaxHealth() / 20f)));
		// Halved units carry over in PARTIAL, so 1 unit gives 0.5.
		progress(owner, KRAFT, byPet ? units : units / 2f);
	}

	public static void onPetHurt(ServerPlayer owner, float damage) {
		// One vitality unit per 5 damage taken, so 10 damage gives 2.
		progress(owner, VIT, damage / 5f);
	}

	/** Gift training from interactions with the pet. */
	public static void onGift(ServerPlayer p, float amount) {
		progress(p, GABE, amount);
	}

	public static void everySecond(ServerPlayer p) {
		progress(p, GABE, 20f / GIFT_TIME_TICKS);
		// remove is true only if the player was marked, so the state is sent at most once per
		// call.
		if (DIRTY.remove(p.getUUID())) Network.sendState(p);
	}

	public static void forget(UUID player) {
		// Both maps keep a player's entry until this is called.
		PARTIAL.remove(player);
		DIRTY.remove(player);
	}

	// --- Talent crystals ---

	/** Uses a talent crystal on a pet: rerolls the focused talent (or the weakest one), keeping the better value. */
	public static boolean useCrystal(ServerPlayer p, PetType type) {
		PetData.Progress pr = PetManager.data(p).progress(type);
		if (pr == null) return false;
		int talent = pr.focus;
		if (talent < 0) {
			talent = 0;
			// The comparison is strict, so on a tie the lower index wins.
			for (int k = 1; k < 3; k++) if (pr.talents[k] < pr.talents[talent]) talent = k;
		}
		Component name = Component.translatable("talent.milatec." + KEYS[talent]).withStyle(ChatFormatting.GOLD);
		// At the maximum this returns false with no change and no sound.
		if (pr.talents[talent] >= MAX_TALENT) {
			PetManager.msg(p, Component.translatable("msg.milatec.crystal.max", PetManager.petName(p, type), name).withStyle(ChatFormatting.YELLOW));
			return false;
		}
		int old = pr.talents[talent];
		int rolled = roll(p.getRandom());
		// Taking the max keeps a worse roll from lowering the talent.
		pr.talents[talent] = Math.max(old, rolled);
		if (pr.talents[talent] > old)
			PetManager.msg(p, Component.translatable("msg.milatec.crystal.better", PetManager.petName(p, type), name).withStyle(ChatFormatting.GREEN));
		else
			PetManager.msg(p, Component.translatable("msg.milatec.crystal.same", PetManager.petName(p, type), name).withStyle(ChatFormatting.GRAY));
		p.level().playSound(null, p.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1, 1.2f);
		if (type == PetManager.data(p).activeType()) PetManager.refreshAfterTraining(p, type);
		Network.sendState(p);
		return true;
	}
}

package de.milatec.pet;

import de.milatec.net.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToIntFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The evolution seals. Every ten levels a pet's progress is sealed until the
 * seal's tasks are done and its XP and item costs are paid.
 *
 * <p>Each seal has a base task (its goal scaled by the stage) plus the
 * stage's special tasks. Tasks either stream off a vanilla statistic, fire on
 * a gameplay event, or count while a state holds.
 */
public final class PetGates {
	/**
	 * The event keys below are matched against the key handed to event() with plain string
	 * equality. The prefixed ones are completed by appending the noted path.
	 */
	public static final String KILL = "kill:";            // + entity path
	public static final String KILL_OVERWORLD = "kill_ow:"; // + entity path
	public static final String KILL_HOSTILE = "kill_hostile";
	public static final String KILL_UNDEAD = "kill_undead";
	public static final String KILL_WATER = "kill_water";
	public static final String KILL_SNEAK = "kill_sneak";
	public static final String KILL_JOCKEY = "kill_chicken_jockey";
	public static final String GHAST_RETURN = "ghast_return";
	public static final String LOOT = "loot:";            // + chest path
	public static final String BREW = "brew:";            // + potion path
	public static final String TRADE = "trade";
	public static final String TRADE_MASTER = "trade_master";
	/**
	 * The omen level is appended as a digit, so "raid_omen_5" and "raid_omen_1" are distinct keys.
	 */
	public static final String RAID_OMEN = "raid_omen_";  // + omen level
	public static final String CURE = "cure_zombie";
	public static final String PARROT_WARN = "parrot_warn";
	public static final String PUFFER_POISON = "puffer_poison";
	public static final String ALLAY_PULL = "allay_pull";
	public static final String MINE_ANY = "mine_any";
	public static final String MINE_UNDERWATER = "mine_underwater";
	public static final String MINE_SPAWNER = "mine_spawner";
	public static final String SILK_NEST = "silk_nest";
	public static final String HARVEST_HONEY = "harvest_honey";
	public static final String MILK_BROWN = "milk_brown";
	public static final String BRED_BROWN_PANDA = "bred_brown_panda";

	/** One evolution task: label key, goal, and either an event key or a stat
	 *  source; state tasks count while their condition holds. */
	public record Task(String label, int goal, String event,
					   ToIntFunction<ServerPlayer> stat, boolean state) {}

	/** One line of a seal's item bill. */
	public record Cost(Item item, int count) {}

	/** The base task per pet, its goal scaled by the stage. */
	private static final Map<PetType, Task> RUN = new HashMap<>();
	/** The special tasks per pet, keyed by stage. */
	private static final Map<PetType, Map<Integer, List<Task>>> SPECIAL = new HashMap<>();

	/** The food each pet's seal costs, and its scale {factor, divisor}:
	 *  {@code factor} per stage, or one per {@code divisor} stages when the
	 *  factor is 0. */
	private static final Map<PetType, Cost> FOOD = new HashMap<>();
	/**
	 * Holds {factor, divisor} per pet. When the factor is 0, the divisor must be above 0, or
	 * costs() divides by zero.
	 */
	private static final Map<PetType, int[]> FOOD_SCALE = new HashMap<>();

	static {
		// Stage 5 here asks for 125 hostile kills plus a ravager, and stage 9 asks for 225 plus an
		// evoker. Stages without specials get only the scaled base task.
		define(PetType.WOLF, Items.BONE, 8, 0, run("task.milatec.defeat_hostile_mobs", 25, KILL_HOSTILE),
				fixed(1, KILL + "ravager", "task.milatec.defeat_a_ravager"),
				fixed(1, KILL + "evoker", "task.milatec.defeat_an_evoker"));
		define(PetType.CAT, Items.COD, 8, 0, stat("task.milatec.catch_fish", 8, custom(Stats.FISH_CAUGHT)),
				fixed(1, KILL + "witch", "task.milatec.defeat_a_witch"),
				fixed(50, KILL + "phantom", "task.milatec.defeat_phantoms"));
		define(PetType.PARROT, Items.PUMPKIN_SEEDS, 16, 0, run("task.milatec.mark_enemies_with_a_warning_call", 20, PARROT_WARN),
				fixed(1, LOOT + "jungle_temple", "task.milatec.open_a_jungle_temple_chest"),
				stat("task.milatec.play_music_discs", 10, custom(Stats.PLAY_RECORD)));
		define(PetType.CHICKEN, Items.WHEAT_SEEDS, 16, 0,
				stat("task.milatec.throw_eggs", 16, used(Items.EGG, Items.BROWN_EGG, Items.BLUE_EGG)),
				fixed(10, PetUnlocks.BRED + "chicken", "task.milatec.breed_chickens"),
				fixed(1, KILL_JOCKEY, "task.milatec.defeat_a_chicken_jockey"));
		define(PetType.RABBIT, Items.CARROT, 8, 0, stat("task.milatec.walk_m", 2000, meters(Stats.WALK_ONE_CM, Stats.SPRINT_ONE_CM)),
				stat("task.milatec.eat_golden_carrots", 16, used(Items.GOLDEN_CARROT)),
				stat("task.milatec.collect_rabbit_s_feet", 5, picked(Items.RABBIT_FOOT)));
		define(PetType.PANDA, Items.BAMBOO, 32, 0, stat("task.milatec.mine_bamboo_sugar_cane", 64, mined(Blocks.BAMBOO, Blocks.SUGAR_CANE)),
				fixed(5, PetUnlocks.BRED + "panda", "task.milatec.breed_pandas"),
				fixed(1, BRED_BROWN_PANDA, "task.milatec.breed_a_brown_panda"));
		define(PetType.TURTLE, Items.SEAGRASS, 16, 0, stat("task.milatec.travel_underwater_m", 500, meters(Stats.WALK_UNDER_WATER_ONE_CM, Stats.SWIM_ONE_CM)),
				fixed(5, PetUnlocks.BRED + "turtle", "task.milatec.breed_turtles"),
				fixed(1, BREW + "turtle_master", "task.milatec.brew_a_potion_of_the_turtle_master"));
		define(PetType.AXOLOTL, Items.TROPICAL_FISH_BUCKET, 1, 0, run("task.milatec.defeat_mobs_in_water", 10, KILL_WATER),
				fixed(10, KILL + "guardian", "task.milatec.defeat_guardians"),
				fixed(25, PetUnlocks.BRED + "axolotl", "task.milatec.breed_axolotls"));
		define(PetType.DOLPHIN, Items.COD, 8, 0, stat("task.milatec.swim_m", 1000, meters(Stats.SWIM_ONE_CM, Stats.WALK_UNDER_WATER_ONE_CM)),
				fixed(1, LOOT + "shipwreck_treasure", "task.milatec.open_a_shipwreck_treasure_chest"),
				fixed(3, LOOT + "buried_treasure", "task.milatec.dig_up_buried_treasure"));
		define(PetType.PUFFERFISH, Items.KELP, 16, 0, run("task.milatec.hit_enemies_with_puff_up", 10, PUFFER_POISON),
				fixed(3, BREW + "poison", "task.milatec.brew_potions_of_poison"),
				fixed(1, KILL + "elder_guardian", "task.milatec.defeat_an_elder_guardian"));
		define(PetType.ELDER_GUARDIAN, Items.PRISMARINE_CRYSTALS, 4, 0, run("task.milatec.mine_blocks_underwater", 64, MINE_UNDERWATER),
				stat("task.milatec.dry_wet_sponges", 10, crafted(Items.SPONGE)),
				stat("task.milatec.craft_a_conduit", 1, crafted(Items.CONDUIT)));
		define(PetType.GHAST, Items.GHAST_TEAR, 1, 0, run("task.milatec.defeat_ghasts", 3, KILL + "ghast"),
				fixed(1, GHAST_RETURN, "task.milatec.kill_a_ghast_with_its_own_fireball"),
				fixed(1, KILL_OVERWORLD + "ghast", "task.milatec.kill_a_ghast_in_the_overworld"));
		define(PetType.WARDEN, Items.ECHO_SHARD, 0, 2, stat("task.milatec.mine_sculk", 64,
						mined(Blocks.SCULK, Blocks.SCULK_VEIN, Blocks.SCULK_SENSOR,
								Blocks.SCULK_CATALYST, Blocks.SCULK_SHRIEKER)),
				stat("task.milatec.craft_a_recovery_compass", 1, crafted(Items.RECOVERY_COMPASS)),
				fixed(1, KILL + "warden", "task.milatec.defeat_a_warden"));
		// Both cure tasks share one event key but sit at different stages (5 and 9), so only one
		// is ever live at a time.
		define(PetType.ZOMBIE, Items.ROTTEN_FLESH, 16, 0, run("task.milatec.defeat_undead_mobs", 25, KILL_UNDEAD),
				fixed(1, CURE, "task.milatec.cure_zombie_villagers"),
				fixed(10, CURE, "task.milatec.cure_zombie_villagers"));
		define(PetType.ENDERMITE, Items.ENDER_PEARL, 2, 0, stat("task.milatec.throw_ender_pearls", 16, used(Items.ENDER_PEARL)),
				fixed(1, LOOT + "end_city_treasure", "task.milatec.open_an_end_city_chest"),
				fixed(20, KILL + "shulker", "task.milatec.defeat_shulkers"));
		define(PetType.ALLAY, Items.AMETHYST_SHARD, 8, 0, run("task.milatec.items_pulled_in_by_the_allay", 64, ALLAY_PULL),
				fixed(5, PetUnlocks.GIVE_ALLAY, "task.milatec.give_allays_an_item"),
				fixed(1, LOOT + "woodland_mansion", "task.milatec.open_a_woodland_mansion_chest"));
		define(PetType.POLAR_BEAR, Items.SALMON, 8, 0, stat("task.milatec.collect_salmon", 8, picked(Items.SALMON)),
				stat("task.milatec.mine_blue_ice", 64, mined(Blocks.BLUE_ICE)),
				fixed(50, KILL + "stray", "task.milatec.defeat_strays"));
		define(PetType.BLAZE, Items.BLAZE_ROD, 2, 0, run("task.milatec.defeat_blazes", 5, KILL + "blaze"),
				fixed(5, BREW + "fire_resistance", "task.milatec.brew_potions_of_fire_resistance"),
				stat("task.milatec.ride_striders_m", 1000, meters(Stats.STRIDER_ONE_CM)));
		// The same kill key at stages 5 and 9 differs only in goal, 1 against 3.
		define(PetType.WITHER_SKELETON, Items.WITHER_SKELETON_SKULL, 0, 3, run("task.milatec.defeat_wither_skeletons", 10, KILL + "wither_skeleton"),
				fixed(1, KILL + "wither", "task.milatec.defeat_the_wither"),
				fixed(3, KILL + "wither", "task.milatec.defeat_the_wither"));
		define(PetType.OCELOT, Items.TROPICAL_FISH, 4, 0, stat("task.milatec.sneak_m", 200, meters(Stats.CROUCH_ONE_CM)),
				fixed(10, PetUnlocks.FEED_OCELOT, "task.milatec.feed_ocelots"),
				fixed(50, KILL_SNEAK, "task.milatec.defeat_enemies_while_sneaking"));
		define(PetType.SILVERFISH, Items.COBBLESTONE, 64, 0, run("task.milatec.mine_blocks", 500, MINE_ANY),
				fixed(1, MINE_SPAWNER, "task.milatec.mine_a_monster_spawner"),
				stat("task.milatec.mine_ancient_debris", 16, mined(Blocks.ANCIENT_DEBRIS)));
		define(PetType.ENDERMAN, Items.CHORUS_FRUIT, 8, 0, run("task.milatec.defeat_endermen", 10, KILL + "enderman"),
				fixed(1, KILL + "ender_dragon", "task.milatec.defeat_the_ender_dragon"),
				fixed(1, KILL + "ender_dragon", "task.milatec.respawn_and_defeat_the_ender_dragon"));
		define(PetType.PIGLIN_BRUTE, Items.GOLD_INGOT, 4, 0, run("task.milatec.trade_gold_with_piglins", 16, PetUnlocks.BARTER),
				fixed(1, LOOT + "bastion_treasure", "task.milatec.open_a_bastion_treasure_chest"),
				stat("task.milatec.craft_netherite_ingots", 4, crafted(Items.NETHERITE_INGOT)));
		define(PetType.BEE, Items.DANDELION, 16, 0, run("task.milatec.harvest_honey_or_honeycomb", 8, HARVEST_HONEY),
				fixed(1, SILK_NEST, "task.milatec.move_a_bee_nest_with_silk_touch"),
				fixed(20, PetUnlocks.BRED + "bee", "task.milatec.breed_bees"));
		// This stage-5 state task completes on the first tick the player stands in the biome,
		// since its goal is 1.
		define(PetType.MOOSHROOM, Items.RED_MUSHROOM, 8, 0, run("task.milatec.milk_mooshrooms", 8, PetUnlocks.MILK_MOOSHROOM),
				state("task.milatec.enter_a_mushroom_island",
						p -> p.level().getBiome(p.blockPosition()).is(Biomes.MUSHROOM_FIELDS) ? 1 : 0),
				fixed(1, MILK_BROWN, "task.milatec.milk_a_brown_mooshroom"));
		define(PetType.VILLAGER, Items.EMERALD, 8, 0, run("task.milatec.trade_with_villagers", 25, TRADE),
				fixed(1, TRADE_MASTER, "task.milatec.trade_with_a_master_villager"),
				fixed(1, RAID_OMEN + "5", "task.milatec.win_a_raid_with_bad_omen_v"));
		// extra raid tasks at stages 3 and 6
		special(PetType.VILLAGER, 3, fixed(1, RAID_OMEN + "1", "task.milatec.win_a_raid"));
		special(PetType.VILLAGER, 6, fixed(1, RAID_OMEN + "2", "task.milatec.win_a_raid_with_bad_omen_ii"));
		define(PetType.SLIME, Items.SLIME_BALL, 4, 0, run("task.milatec.defeat_slimes", 20, KILL + "slime"),
				stat("task.milatec.craft_slime_blocks", 32, crafted(Items.SLIME_BLOCK)),
				fixed(50, KILL + "magma_cube", "task.milatec.defeat_magma_cubes"));
	}

	private PetGates() {}

	/**
	 * The food Cost count is never read; costs() derives the amount from FOOD_SCALE. Call order
	 * matters: special5 and special9 are appended after any earlier special() call for the same
	 * stage.
	 */
	private static void define(PetType t, Item food, int factor, int divisor, Task run, Task special5, Task special9) {
		FOOD.put(t, new Cost(food, 0));
		FOOD_SCALE.put(t, new int[] { factor, divisor });
		RUN.put(t, run);
		special(t, 5, special5);
		special(t, 9, special9);
	}

	private static void special(PetType t, int stage, Task task) {
		// Progress is stored by position in tasks(), with the base task at index 0 and specials
		// following in insertion order. Reordering or inserting special() calls shifts which
		// stored count belongs to which task.
		SPECIAL.computeIfAbsent(t, k -> new HashMap<>()).computeIfAbsent(stage, k -> new ArrayList<>()).add(task);
	}

	// --- task builders -------------------------------------------------------

	private static Task run(String label, int base, String event) {
		return new Task(label, base, event, null, false);
	}

	private static Task stat(String label, int base, ToIntFunction<ServerPlayer> stat) {
		return new Task(label, base, null, stat, false);
	}

	/** A fixed-goal event task. */
	private static Task fixed(int goal, String event, String label) {
		return new Task(label, goal, event, null, false);
	}

	private static Task st(String label, int goal, ToIntFunction<ServerPlayer> stat) {
		return new Task(label, goal, null, stat, false);
	}

	/** A binary "currently in a state" check: counts while true. */
	private static Task state(String label, ToIntFunction<ServerPlayer> cond) {
		return new Task(label, 1, null, cond, true);
	}

	// --- stat funcs ----------------------------------------------------------

	private static ToIntFunction<ServerPlayer> custom(Identifier stat) {
		// Reads the player's running total for this custom statistic, not a per-stage count.
		// tick() turns it into deltas.
		return p -> p.getStats().getValue(Stats.CUSTOM.get(stat));
	}

	private static ToIntFunction<ServerPlayer> used(Item... items) {
		return p -> {
			int n = 0;
			for (Item i : items) n += p.getStats().getValue(Stats.ITEM_USED.get(i));
			return n;
		};
	}

	private static ToIntFunction<ServerPlayer> picked(Item... items) {
		return p -> {
			int n = 0;
			for (Item i : items) n += p.getStats().getValue(Stats.ITEM_PICKED_UP.get(i));
			return n;
		};
	}

	private static ToIntFunction<ServerPlayer> crafted(Item item) {
		return p -> p.getStats().getValue(Stats.ITEM_CRAFTED.get(item));
	}

	private static ToIntFunction<ServerPlayer> mined(Block... blocks) {
		return p -> {
			int n = 0;
			for (Block b : blocks) n += p.getStats().getValue(Stats.BLOCK_MINED.get(b));
			return n;
		};
	}

	/** Sums distances tracked in centimetres (stat /100 = metres). */
	private static ToIntFunction<ServerPlayer> meters(Identifier... stats) {
		return p -> {
			// Sums in a long so several large centimetre stats cannot overflow before dividing.
			// For example, 150000 + 100000 cm gives 2500 m.
			long cm = 0;
			for (Identifier s : stats) cm += p.getStats().getValue(Stats.CUSTOM.get(s));
			return (int) (cm / 100);
		};
	}

	/** Sums distances in kilometres (stat units / 100 000 = km). */
	private static ToIntFunction<ServerPlayer> km(Identifier... stats) {
		return p -> {
			long cm = 0;
			for (Identifier s : stats) cm += p.getStats().getValue(Stats.CUSTOM.get(s));
			return (int) (cm / 100_000);
		};
	}

	// --- API -----------------------------------------------------------------

	/** The task list for {@code stage} of this pet (its base run scaled to the
	 *  stage, plus this stage's special tasks). */
	public static List<Task> tasks(PetType t, int stage) {
		List<Task> out = new ArrayList<>();
		Task r = RUN.get(t);
		// The base goal is multiplied by the stage. Catching fish is 8 at stage 1 and 72 at stage
		// 9.
		if (r != null) out.add(new Task(r.label(), r.goal() * stage, r.event(), r.stat(), r.state()));
		out.addAll(SPECIAL.getOrDefault(t, Map.of()).getOrDefault(stage, List.of()));
		return out;
	}

	/** The seal bill for {@code stage}: the pet's food, scaled by stage, plus
	 *  the stage's rarity-scaled tribute. */
	public static List<Cost> costs(PetType t, int stage) {
		// The LinkedHashMap keeps the food line first and folds a tribute item equal to the food
		// into one line. For example, a piglin brute at stage 2 owes 8 + 8×mult gold ingots.
		Map<Item, Integer> sum = new LinkedHashMap<>();
		Cost food = FOOD.get(t);
		int[] scale = FOOD_SCALE.get(t);
		if (food != null) {
			// With factor 0 this is ceil(stage / divisor). For the warden (divisor 2), stage 3
			// gives 2 and stage 9 gives 5. For the wither skeleton (divisor 3), stage 9 gives 3.
			int n = scale[0] > 0 ? scale[0] * stage : (stage + scale[1] - 1) / scale[1];
			sum.merge(food.item(), n, Integer::sum);
		}
		// Rarity scales the stackable tribute items (Epic 1.5x, Legendary 2x);
		// unstackable ones stay flat.
		double mult = switch (t.rarity) {
			case EPIC -> 1.5;
			case LEGENDARY -> 2.0;
			default -> 1.0;
		};
		// Stage must be 1 to 9, because stage 0 or 10 and above falls outside TRIBUTE.
		for (Cost c : TRIBUTE[stage - 1]) {
			// Rounds up, so 3 diamonds at Epic (4.5) become 5. Items with a max stack size of 1,
			// such as the totem, are never scaled.
			int n = c.item().getDefaultMaxStackSize() > 1
					? (int) Math.ceil(c.count() * mult) : c.count();
			sum.merge(c.item(), n, Integer::sum);
		}
		List<Cost> out = new ArrayList<>();
		sum.forEach((i, n) -> out.add(new Cost(i, n)));
		return out;
	}

	/** XP levels a seal costs: 5 per stage, 50 for the last one. */
	public static int xpCost(int stage) {
		// Stage 8 costs 40 levels, and stage 9 jumps to 50.
		return stage == 9 ? 50 : 5 * stage;
	}

	/** The stage the pet is sealed at ({@code lvl/10}), or 0 if it isn't sealed. */
	public static int sealStage(PetData.Progress pr) {
		// Level 30 with the seal set gives stage 3. A null progress gives 0, which every caller
		// treats as "no seal".
		return pr != null && pr.sealed() ? pr.lvl / 10 : 0;
	}

	/** The tribute per stage (index stage-1). */
	private static final Cost[][] TRIBUTE = {
			{ new Cost(Items.IRON_INGOT, 8) },
			{ new Cost(Items.GOLD_INGOT, 8) },
			{ new Cost(Items.DIAMOND, 3) },
			{ new Cost(Items.DIAMOND, 5), new Cost(Items.EMERALD, 16) },
			{ new Cost(Items.NETHERITE_SCRAP, 2) },
			{ new Cost(Items.NETHERITE_INGOT, 1) },
			{ new Cost(Items.TOTEM_OF_UNDYING, 1), new Cost(Items.NETHERITE_INGOT, 1) },
			{ new Cost(Items.GOLDEN_APPLE, 8), new Cost(Items.DIAMOND_BLOCK, 1) },
			{ new Cost(Items.NETHER_STAR, 1) },
	};

	// --- stat-task samples (new stage resets, cross-pet swap discards the jump) ---

	private record Sample(String pet, int stage, int[] values) {}

	private static final Map<UUID, Sample> SAMPLES = new HashMap<>();
	private static final Set<UUID> DIRTY = new HashSet<>();

	// --- helpers -------------------------------------------------------------

	/** Progress credited on task {@code i}, clamped to its goal. */
	private static int done(PetData.Progress pr, int i, Task t) {
		// A missing entry counts as 0. Stored values above the goal are reported as the goal.
		return Math.min(t.goal(), pr.tasks.getOrDefault(String.valueOf(i), 0));
	}

	// --- progress gathering --------------------------------------------------

	/** Credits an action to the active pet's current tasks. */
	public static void event(ServerPlayer p, String key, int amount) {
		PetData d = PetManager.data(p);
		PetType t = d.activeType();
		// Only the active, owned pet gains progress, so actions done with another pet out are
		// lost.
		if (t == null || !d.owns(t)) return;
		PetData.Progress pr = d.progress(t);
		int stage = sealStage(pr);
		if (stage == 0) return;

		List<Task> tasks = tasks(t, stage);
		for (int i = 0; i < tasks.size(); i++) {
			Task task = tasks.get(i);
			// Every task of the current stage with this key is credited, so one action can advance
			// several tasks.
			if (key.equals(task.event()))
				add(p, pr, i, task, amount);
		}
	}

	/** Adds {@code amount} progress to task {@code i}, capped at its goal; marks
	 *  the player dirty and announces the task when it completes. */
	private static void add(ServerPlayer p, PetData.Progress pr, int i, Task task, int amount) {
		// Zero and negative amounts are dropped. This also swallows negative stat deltas in
		// tick().
		if (amount <= 0) return;
		int have = done(pr, i, task);
		// Once a task is complete, further credit returns here, so the completion message plays
		// only once.
		if (have >= task.goal()) return;
		int now = Math.min(task.goal(), have + amount);
		pr.tasks.put(String.valueOf(i), now);
		// The client is only updated by tick(), which sends once per marked player.
		DIRTY.add(p.getUUID());
		if (now >= task.goal()) {
			PetManager.msg(p, Component.translatable("msg.milatec.seal.task_done",
					Component.translatable(task.label()).withStyle(ChatFormatting.WHITE)).withStyle(ChatFormatting.GREEN));
			p.level().playSound(null, p.blockPosition(), SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, 0.7f, 1.4f);
		}
	}

	/** Polls the active pet's stat tasks each tick: stat-tasks credit the counter
	 *  delta since the previous sample (only for the same pet + stage, so a swap
	 *  or stage change discards the jump), state-tasks credit while they hold,
	 *  all capped at the goal. Sends the state to the client when progress changed. */
	public static void tick(ServerPlayer p) {
		PetData d = PetManager.data(p);
		PetType t = d.activeType();
		PetData.Progress pr = t == null || !d.owns(t) ? null : d.progress(t);
		int stage = sealStage(pr);
		if (stage == 0) {
			SAMPLES.remove(p.getUUID()); // not sealed - nothing to sample
		} else {
			List<Task> tasks = tasks(t, stage);
			int[] now = new int[tasks.size()]; // current stat value per task
			for (int i = 0; i < tasks.size(); i++)
				now[i] = tasks.get(i).stat() == null ? 0 : tasks.get(i).stat().applyAsInt(p);
			Sample s = SAMPLES.get(p.getUUID());

			for (int i = 0; i < tasks.size(); i++) {
				Task task = tasks.get(i);
				if (task.stat() == null) continue;
				if (task.state()) {        // "currently in a state": credit while it holds
					add(p, pr, i, task, now[i]);
				} else if (s != null && s.pet().equals(t.id) && s.stage() == stage) {
					// Same pet and stage means the same task list, so values[i] lines up with task
					// i.
					add(p, pr, i, task, now[i] - s.values()[i]);   // streaming delta, capped via add()
				}
			}

			// The sample is refreshed every tick, including the first, to serve as the next
			// baseline.
			SAMPLES.put(p.getUUID(), new Sample(t.id, stage, now));
		}
		// Progress recorded by event() since the last tick is sent here too.
		if (DIRTY.remove(p.getUUID())) Network.sendState(p); // flush real changes only
	}

	/** Drops a departing player's transient tracking state (call on logout). */
	public static void forget(UUID player) {
		// Without this, both maps keep entries for every player who ever logged in.
		SAMPLES.remove(player);
		DIRTY.remove(player);
	}

	// --- break + snapshot ----------------------------------------------------

	/** Tries to break {@code t}'s seal. Checks tasks, then XP, then every cost;
	 *  consumes them only on full success. Creative skips XP and items but still
	 *  needs the tasks done. Reports the first missing thing otherwise. */
	public static void tryBreak(ServerPlayer p, PetType t) {
		PetData d = PetManager.data(p);
		PetData.Progress pr = d.owns(t) ? d.progress(t) : null;
		int stage = sealStage(pr);
		if (stage == 0) return; // not sealed (no barrier to break)

		List<Task> tasks = tasks(t, stage);
		for (int i = 0; i < tasks.size(); i++)
			if (done(pr, i, tasks.get(i)) < tasks.get(i).goal()) {
				PetManager.msg(p, Component.translatable("msg.milatec.seal.not_done",
						Component.translatable(tasks.get(i).label())).withStyle(ChatFormatting.RED));
				return;
			}

		boolean creative = p.isCreative();
		int tax = xpCost(stage);
		List<Cost> bill = costs(t, stage);
		// Items are only removed after the XP check and every item check have passed, so a refusal
		// takes nothing.
		if (!creative) {                       // all-or-nothing: check every cost before consuming any
			if (p.experienceLevel < tax) {
				PetManager.msg(p, Component.translatable("msg.milatec.seal.missing_xp", p.experienceLevel, tax)
						.withStyle(ChatFormatting.RED));
				return;
			}
			for (Cost c : bill) {
				int have = count(p.getInventory(), c.item());
				if (have < c.count()) {
					PetManager.msg(p, Component.translatable("msg.milatec.seal.missing_item",
							new ItemStack(c.item()).getHoverName(), have, c.count()).withStyle(ChatFormatting.RED));
					return;
				}
			}
			// The checks above guarantee every line can be taken in full.
			for (Cost c : bill) remove(p.getInventory(), c.item(), c.count());
			p.giveExperienceLevels(-tax);
		}

		// Creative players reach this with nothing paid.
		open(p, t, pr);
	}

	/** Opens {@code t}'s barrier (levels freed) and clears its task progress. */
	public static void open(ServerPlayer p, PetType t, PetData.Progress pr) {
		// Sets gate to the current ten-level step, for example 3 at level 35.
		pr.gate = pr.lvl / 10;                 // open the barrier
		// Needed because stored counts are keyed by task index, which the next stage's list reuses
		// for different tasks.
		pr.tasks.clear();                      // the next barrier starts from zero
		// Forces a fresh baseline so stat totals from this stage do not count toward the next.
		SAMPLES.remove(p.getUUID());
		PetManager.msg(p, Component.translatable("msg.milatec.seal.broken")
				.withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)
				.append(Component.translatable("msg.milatec.seal.can_level", t.displayName()).withStyle(ChatFormatting.GREEN)));
		p.level().playSound(null, p.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
				SoundSource.PLAYERS, 0.8f, 1.0f);
		PetManager.afterSealBroken(p, t, pr);
	}

	private static int count(Inventory inv, Item item) {
		int n = 0;
		// Counts every slot of the inventory container, not just the hotbar.
		for (int i = 0; i < inv.getContainerSize(); i++) {
			ItemStack s = inv.getItem(i);
			if (s.is(item)) n += s.getCount();
		}
		return n;
	}

	private static void remove(Inventory inv, Item item, int amount) {
		for (int i = 0; i < inv.getContainerSize() && amount > 0; i++) {
			ItemStack s = inv.getItem(i);
			if (s.is(item)) {
				int take = Math.min(amount, s.getCount());
				s.shrink(take);
				amount -= take;
			}
		}
		// Shrunk stacks are changed in place, so the inventory is flagged for saving and sync.
		inv.setChanged();
	}

	/** Aggregates the player's seal state for the menu, skipping pets that
	 *  aren't sealed or unknown. */
	public static List<Network.Seal> seals(ServerPlayer p) {
		PetData d = PetManager.data(p);
		List<Network.Seal> out = new ArrayList<>();
		d.pets.forEach((id, pr) -> {
			// Ids with no matching PetType are skipped along with unsealed pets.
			PetType t = PetType.byId(id);
			int stage = sealStage(pr);
			if (t == null || stage == 0) return;
			List<Network.ReqState> tasks = new ArrayList<>();
			List<Task> defs = tasks(t, stage);
			for (int i = 0; i < defs.size(); i++)
				tasks.add(new Network.ReqState(defs.get(i).label(), done(pr, i, defs.get(i)), defs.get(i).goal()));
			List<Network.CostState> costs = new ArrayList<>();
			for (Cost c : costs(t, stage))
				costs.add(new Network.CostState(BuiltInRegistries.ITEM.getKey(c.item()).toString(), c.count()));
			out.add(new Network.Seal(id, stage, xpCost(stage), costs, tasks));
		});
		return out;
	}
}

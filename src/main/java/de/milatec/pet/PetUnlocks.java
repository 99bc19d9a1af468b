/*
 * Holds one fixed table of unlock requirements per pet type, built once when the class loads, and
 * evaluates it against a server player. Each requirement pairs a GUI label and a goal with a
 * reader function that pulls a number from vanilla statistics, advancement progress, the
 * inventory, world state or a named counter in the player's PetData. check() records the one
 * requirement that must be detected by polling (a nearby wild polar bear), then asks PetManager to
 * unlock every unowned type whose requirements are all met. count() is the path for actions no
 * statistic records: it bumps the counter, forwards the same event to PetGates, then runs check().
 * lockedProgress() evaluates the same readers to build the checklist sent to the GUI.
 */
package de.milatec.pet;

import de.milatec.MilaTec;
import de.milatec.net.Network;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.CriterionProgress;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.polarbear.PolarBear;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.end.EnderDragonFight;

/**
 * Unlock progress for pets: a list of hard requirements per pet type. A pet is unlocked
 * for the player only once every one of its requirements is met. Each requirement is a
 * checklist line shown in the pet GUI while locked.
 *
 * Requirements read vanilla Statistics / Advancements where they can and fall back to
 * the per-player {@link PetData} counters for actions no stat records.
 */
public final class PetUnlocks {
    /**
     * Every member is static, so the class is never instantiated.
     */
    private PetUnlocks() {}

    /** One requirement line: what to show, how to read current progress, and the goal. */
    public record Req(String label, int goal, ToIntFunction<ServerPlayer> value) {
        /**
         * Progress is capped at the goal, so 100 bones against a goal of 64 reports 64. Because
         * complete() only tests current < goal, the cap changes what the checklist shows, never
         * whether a pet unlocks.
         */
        public int current(ServerPlayer p) {
            return Math.min(goal, value.applyAsInt(p));
        }
    }

    /** type -> its requirements. */
    private static final Map<PetType, List<Req>> REQS = new EnumMap<>(PetType.class);

    // --- counter keys for things no vanilla stat records ---
    public static final String BRED = "bred_";
    /**
     * These keys name counters in PetData; count() writes them and the counter() readers read
     * them, so both sides must use the same string.
     */
    public static final String FEED_OCELOT = "feed_ocelot";
    public static final String FEED_DOLPHIN = "feed_dolphin";
    public static final String MILK_MOOSHROOM = "milk_mooshroom";
    public static final String GIVE_ALLAY = "give_allay";
    public static final String BARTER = "barter";
    public static final String SEEN_POLAR_BEAR = "seen_polar_bear";
    public static final String FISHED_PUFFERFISH = "fished_pufferfish";
    public static final String KILLED_BIG_SLIME = "killed_big_slime";

    static {
        // Runs once at class load. Within each add call, argument order is the order of the GUI
        // checklist lines. A type never added here gets an empty list from requirements(), which
        // complete() treats as already met.
        add(PetType.WOLF,
                req("task.milatec.have_64_bones_in_your_inventory", 64, inInventory(Items.BONE)),
                req("task.milatec.tame_a_wolf", 1, PetUnlocks::tamedWolf));
        add(PetType.CAT,
                req("task.milatec.eat_fish", 64, used(Items.COD, Items.COOKED_COD, Items.SALMON,
                        Items.COOKED_SALMON, Items.TROPICAL_FISH)));
        add(PetType.PARROT,
                req("task.milatec.find_a_jungle", 1, PetUnlocks::visitedJungle),
                req("task.milatec.collect_seeds", 128, picked(Items.WHEAT_SEEDS, Items.PUMPKIN_SEEDS,
                        Items.MELON_SEEDS, Items.BEETROOT_SEEDS, Items.TORCHFLOWER_SEEDS, Items.PITCHER_POD)));
        add(PetType.CHICKEN,
                req("task.milatec.throw_eggs", 64, used(Items.EGG, Items.BROWN_EGG, Items.BLUE_EGG)));
        add(PetType.RABBIT,
                req("task.milatec.walk_m", 10000, meters(Stats.WALK_ONE_CM, Stats.SPRINT_ONE_CM)));
        add(PetType.PANDA,
                req("task.milatec.mine_bamboo", 128, mined(Blocks.BAMBOO)));
        add(PetType.TURTLE,
                req("task.milatec.breed_turtles", 1, counter(BRED + "turtle")),
                req("task.milatec.swim_m", 1000, meters(Stats.SWIM_ONE_CM, Stats.WALK_UNDER_WATER_ONE_CM)));
        add(PetType.AXOLOTL,
                req("task.milatec.breed_axolotls", 1, counter(BRED + "axolotl")));
        add(PetType.DOLPHIN,
                req("task.milatec.swim_m", 1000, meters(Stats.SWIM_ONE_CM, Stats.WALK_UNDER_WATER_ONE_CM)),
                req("task.milatec.feed_a_dolphin", 1, counter(FEED_DOLPHIN)));
        add(PetType.PUFFERFISH,
                req("task.milatec.fish_up_pufferfish", 16, counter(FISHED_PUFFERFISH)),
                req("task.milatec.eat_a_pufferfish", 1, used(Items.PUFFERFISH)));
        add(PetType.ELDER_GUARDIAN,
                req("task.milatec.kill_elder_guardians", 3, killed(EntityTypes.ELDER_GUARDIAN)));
        add(PetType.GHAST,
                req("task.milatec.kill_ghasts", 10, killed(EntityTypes.GHAST)),
                req("task.milatec.find_a_dried_ghast", 1, picked(Items.DRIED_GHAST)));
        add(PetType.WARDEN,
                req("task.milatec.kill_a_warden", 1, killed(EntityTypes.WARDEN)));
        add(PetType.ZOMBIE,
                req("task.milatec.kill_zombies", 50, killed(EntityTypes.ZOMBIE)));
        add(PetType.ENDERMITE,
                req("task.milatec.throw_ender_pearls", 50, used(Items.ENDER_PEARL)));
        add(PetType.ALLAY,
                req("task.milatec.give_allays_an_item", 3, counter(GIVE_ALLAY)));
        add(PetType.POLAR_BEAR,
                req("task.milatec.mine_ice", 64, mined(Blocks.ICE, Blocks.PACKED_ICE, Blocks.BLUE_ICE)),
                req("task.milatec.find_a_polar_bear", 1, counter(SEEN_POLAR_BEAR)));
        add(PetType.BLAZE,
                req("task.milatec.kill_blazes", 50, killed(EntityTypes.BLAZE)));
        add(PetType.WITHER_SKELETON,
                req("task.milatec.collect_a_wither_rose", 1, picked(Items.WITHER_ROSE)),
                req("task.milatec.kill_wither_skeletons", 50, killed(EntityTypes.WITHER_SKELETON)));
        add(PetType.OCELOT,
                req("task.milatec.feed_ocelots_fish", 5, counter(FEED_OCELOT)));
        add(PetType.SILVERFISH,
                req("task.milatec.mine_stone", 1024, mined(Blocks.STONE, Blocks.COBBLESTONE, Blocks.GRANITE,
                        Blocks.DIORITE, Blocks.ANDESITE, Blocks.TUFF, Blocks.DEEPSLATE, Blocks.COBBLED_DEEPSLATE)));
        add(PetType.ENDERMAN,
                req("task.milatec.ender_dragon_defeated_world", 1, PetUnlocks::dragonKilled),
                req("task.milatec.kill_endermen", 25, killed(EntityTypes.ENDERMAN)));
        add(PetType.PIGLIN_BRUTE,
                req("task.milatec.loot_a_bastion_chest", 1, p -> advancementDone(p, "nether/loot_bastion") ? 1 : 0),
                req("task.milatec.defeat_a_piglin_brute", 1, killed(EntityTypes.PIGLIN_BRUTE)),
                req("task.milatec.barter_with_piglins", 50, counter(BARTER)));
        add(PetType.BEE,
                req("task.milatec.breed_bees", 5, counter(BRED + "bee")));
        add(PetType.MOOSHROOM,
                req("task.milatec.milk_mushroom_stew_from_mooshrooms", 2, counter(MILK_MOOSHROOM)));
        add(PetType.VILLAGER,
                req("task.milatec.cure_a_zombie_villager", 1,
                        p -> advancementDone(p, "story/cure_zombie_villager") ? 1 : 0),
                req("task.milatec.win_a_raid", 1,
                        p -> advancementDone(p, "adventure/hero_of_the_village") ? 1 : 0));
        add(PetType.SLIME,
                req("task.milatec.defeat_a_big_slime", 1, counter(KILLED_BIG_SLIME)),
                req("task.milatec.have_32_slimeballs_in_your_inventory", 32, inInventory(Items.SLIME_BALL)));
    }

    /**
     * List.of makes the list unmodifiable; a second add for the same type would replace the first
     * list.
     */
    private static void add(PetType t, Req... reqs) {
        REQS.put(t, List.of(reqs));
    }

    private static Req req(String label, int goal, ToIntFunction<ServerPlayer> value) {
        return new Req(label, goal, value);
    }

    /**
     * Returns an empty list for types without an entry instead of null, so callers can loop
     * without a check.
     */
    public static List<Req> requirements(PetType t) {
        return REQS.getOrDefault(t, List.of());
    }

    // ---------------- vanilla-stat readers ----------------

    private static ToIntFunction<ServerPlayer> picked(Item... items) {
        // Each call sums the per-item statistics afresh; nothing is cached, so values are live
        // each time.
        return p -> {
            int n = 0;
            for (Item i : items) n += p.getStats().getValue(Stats.ITEM_PICKED_UP.get(i));
            return n;
        };
    }

    private static ToIntFunction<ServerPlayer> used(Item... items) {
        return p -> {
            int n = 0;
            for (Item i : items) n += p.getStats().getValue(Stats.ITEM_USED.get(i));
            return n;
        };
    }

    private static ToIntFunction<ServerPlayer> mined(Block... blocks) {
        return p -> {
            int n = 0;
            for (Block b : blocks) n += p.getStats().getValue(Stats.BLOCK_MINED.get(b));
            return n;
        };
    }

    /**
     * Only a single entity type, unlike the varargs readers above.
     */
    private static ToIntFunction<ServerPlayer> killed(EntityType<?> type) {
        return p -> p.getStats().getValue(Stats.ENTITY_KILLED.get(type));
    }

    private static ToIntFunction<ServerPlayer> custom(Identifier stat) {
        return p -> p.getStats().getValue(Stats.CUSTOM.get(stat));
    }

    /** Sum of distance stats (cm) converted to whole blocks (m). */
    private static ToIntFunction<ServerPlayer> meters(Identifier... stats) {
        // Sums in a long, then integer-divides by 100, truncating: 250 cm walked plus 175 cm
        // sprinted is 425 cm, read as 4 m. The result is capped at Integer.MAX_VALUE before the
        // cast.
        return p -> {
            long cm = 0;
            for (Identifier s : stats) cm += p.getStats().getValue(Stats.CUSTOM.get(s));
            return (int) Math.min(Integer.MAX_VALUE, cm / 100);
        };
    }

    private static ToIntFunction<ServerPlayer> counter(String key) {
        // Reads the per-player counter at evaluation time, so counts made via count() appear on
        // the next check.
        return p -> PetManager.data(p).counter(key);
    }

    /** Total count of an item in the player's inventory (for "have N … in your inventory" tasks). */
    private static ToIntFunction<ServerPlayer> inInventory(Item item) {
        // Walks every slot the inventory reports and adds stack sizes of matching stacks: stacks
        // of 64 and 10 bones give 74, which Req.current caps at 64. Items moved out of the
        // inventory lower the value again.
        return p -> {
            int n = 0;
            Inventory inv = p.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                if (inv.getItem(i).is(item)) n += inv.getItem(i).getCount();
            }
            return n;
        };
    }

    // ---------------- world-state / progression checks ----------------

    /** 1 once a wolf has been tamed (advancement criterion done). */
    private static int tamedWolf(ServerPlayer p) {
        // Any single completed criterion of the advancement counts, not completion of the whole
        // advancement.
        AdvancementProgress pr = progress(p, Identifier.withDefaultNamespace("husbandry/whole_pack"));
        return pr != null && pr.getCompletedCriteria().iterator().hasNext() ? 1 : 0;
    }

    /** 1 once a jungle biome variant has been visited ("find a jungle"). */
    private static int visitedJungle(ServerPlayer p) {
        // Looks up individual criteria by biome id, so visiting one of the three jungle variants
        // is enough even though the advancement itself stays unfinished.
        AdvancementProgress pr = progress(p, Identifier.withDefaultNamespace("adventure/adventuring_time"));
        if (pr == null) return 0;
        for (String biome : List.of("minecraft:jungle", "minecraft:sparse_jungle", "minecraft:bamboo_jungle")) {
            CriterionProgress c = pr.getCriterion(biome);
            if (c != null && c.isDone()) return 1;
        }
        return 0;
    }

    /** 1 once the Ender Dragon has been defeated in this world (world-wide, not per player). */
    private static int dragonKilled(ServerPlayer p) {
        // The End level or its dragon fight may be absent; either case yields 0 instead of
        // throwing.
        ServerLevel end = p.level().getServer().getLevel(Level.END);
        EnderDragonFight fight = end == null ? null : end.getDragonFight();
        return fight != null && fight.hasPreviouslyKilledDragon() ? 1 : 0;
    }

    private static boolean advancementDone(ServerPlayer p, String path) {
        // Requires the whole advancement to be done; an unknown id makes progress() return null
        // and this return false.
        AdvancementProgress pr = progress(p, Identifier.withDefaultNamespace(path));
        return pr != null && pr.isDone();
    }

    private static AdvancementProgress progress(ServerPlayer p, Identifier id) {
        // Returns null when the server has no such advancement; getOrStartProgress fetches this
        // player's progress for it.
        AdvancementHolder h = p.level().getServer().getAdvancements().get(id);
        return h == null ? null : p.getAdvancements().getOrStartProgress(h);
    }

    // ---------------- unlock logic ----------------

    /** Whether every requirement for this pet is met. */
    public static boolean complete(ServerPlayer p, PetType t) {
        // Stops at the first unmet requirement; an empty list falls through and returns true.
        for (Req r : requirements(t)) if (r.current(p) < r.goal()) return false;
        return true;
    }

    /** Polling pass for the state-based requirements + an unlock sweep. */
    public static void check(ServerPlayer p) {
        PetData d = PetManager.data(p);
        // Detect the "find a polar bear" requirement: a wild polar bear near the player.
        if (d.counter(SEEN_POLAR_BEAR) == 0 && !p.level()
                .getEntitiesOfClass(PolarBear.class, p.getBoundingBox().inflate(16.0), b -> !PetManager.isPet(b))
                .isEmpty()) {
            d.addCounter(SEEN_POLAR_BEAR, 1);
        }
        // Only unowned types are tested, so an owned pet is not unlocked again by later calls.
        for (PetType t : PetType.ALL) {
            if (!d.owns(t) && complete(p, t)) PetManager.unlock(p, t);
        }
    }

    /** Bump a counter (for actions no vanilla stat records) and re-check unlocks. */
    public static void count(ServerPlayer p, String key) { count(p, key, 1); }
    /**
     * The counter is added before check() runs, so a pet whose last missing requirement was this
     * action unlocks in the same call.
     */
    public static void count(ServerPlayer p, String key, int amount) {
        PetManager.data(p).addCounter(key, amount);
        // Also notify the gate event system of the same action.
        PetGates.event(p, key, amount);
        check(p);
    }

    /** Grant the pet's unlock advancement to this player. */
    public static void award(ServerPlayer p, PetType t) {
        // The advancement id is built from the pet type's id under "pets/"; if the server has
        // none, nothing is awarded. The criterion name "unlock" is the same one revoke clears.
        AdvancementHolder h = p.level().getServer().getAdvancements().get(MilaTec.id("pets/" + t.id));
        if (h != null) p.getAdvancements().award(h, "unlock");
    }

    /** Clear a pet's unlock advancement on this player. */
    public static void revoke(ServerPlayer p, PetType t) {
        // Mirrors award: same id, same criterion, and a no-op when the advancement is missing.
        AdvancementHolder h = p.level().getServer().getAdvancements().get(MilaTec.id("pets/" + t.id));
        if (h != null) p.getAdvancements().revoke(h, "unlock");
    }

    /** Live progress for every not-yet-owned pet, shown as a checklist in the GUI. */
    public static List<Network.Locked> lockedProgress(ServerPlayer p) {
        // Owned types are skipped entirely; an unowned type with no requirements still appears,
        // with an empty checklist. Values go through Req.current, so they are capped at each goal.
        PetData d = PetManager.data(p);
        List<Network.Locked> out = new ArrayList<>();
        for (PetType t : PetType.ALL) {
            if (d.owns(t)) continue;
            List<Network.ReqState> reqs = new ArrayList<>();
            for (Req r : requirements(t)) reqs.add(new Network.ReqState(r.label(), r.current(p), r.goal()));
            out.add(new Network.Locked(t.id, reqs));
        }
        return out;
    }
}

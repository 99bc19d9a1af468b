/*
 * Holds the pet-expedition rules and runs each trip from start to payout. load reads the bundled
 * JSON or a config override into static fields, and every other method reads those fields. start
 * checks the target and both pets, rolls success once, and stores the target, end tick, partner,
 * mode and result on each pet's progress. everySecond announces a finished trip once. claim pays a
 * finished trip through the lead pet: exp, training, loot, exploration points and skins, or rest
 * time after a failure. Per-player values live in PetData counters under string-prefixed keys, and
 * the in-memory set TOLD records which returns were already announced.
 */
package de.milatec.pet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.milatec.MilaTec;
import de.milatec.ModItems;
import de.milatec.ModVillagers;
import de.milatec.net.Network;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.CriterionProgress;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Pet expeditions: targets, durations, camp stages and exploration, loaded from the
 * built-in expeditions file or an override in the config folder.
 */
public final class Expeditions {
    /**
     * One weighted drop of a target; min..max is the stack size, tier is the lowest exploration
     * stage that can roll it, and capDays is the wait in game days between very rare finds, at
     * least 1 after parsing.
     */
    public record Loot(Item item, int min, int max, int weight, int tier,
                       boolean veryRare, int capDays) {
    }

    /** An advancement gate: the expedition is NOT offered before this has been earned
     *  (empty {@code criterion} = the advancement itself). */
    public record Requirement(Identifier advancement, String criterion) {
    }

    /**
     * One destination; mapX and mapY default to 50 each when the JSON has no map array, and talent
     * is the index produced by talentIndex.
     */
    public record Target(String id, String icon, List<Requirement> requires,
                         List<String> pets, List<String> home, int talent,
                         List<Loot> loot, List<String> skins, int mapX, int mapY) {
        /**
         * Pets listed only under home also suit, so home pets need not be repeated in pets.
         */
        public boolean suits(PetType t) {
            return pets.contains(t.id) || home.contains(t.id);
        }

        public boolean isHome(PetType t) {
            return home.contains(t.id);
        }
    }

    /**
     * One selectable trip length: rolls is the number of loot rolls, exp scales expBase, training
     * is units given to each pet, shard, crystal and skin are chances between 0 and 1, and explore
     * is the number of points added to the target on success.
     */
    public record Duration(int minutes, int rolls, double exp, int training,
                           double shard, double crystal, double skin, int explore) {
    }

    public record Cost(Item item, int count) {
    }

    /**
     * Camp upgrade level: slots caps the expeditions that can run at once, bonus is added to the
     * chance, durationFactor scales travel time, and cost is paid to reach this stage.
     */
    public record CampStage(int slots, int bonus, double durationFactor, List<Cost> cost) {
    }

    /**
     * Empty until load succeeds, so target lookups return null and start rejects every request
     * before then.
     */
    private static List<Target> targets = List.of();
    private static List<Duration> durations = List.of();
    /**
     * A single free stage by default, so campStage still works before or without a loaded camp
     * section.
     */
    private static List<CampStage> camp = List.of(new CampStage(1, 0, 1.0, List.of()));
    /**
     * Index 0 is never compared in exploreStage, so the array length is the number of stages and
     * entries from index 1 on are the point minimums.
     */
    private static int[] exploreThresholds = {0, 10, 30, 60, 100};
    private static int exploreBonus = 2;
    private static double exploreDuration = 0.05;
    private static double exploreExp = 0.10;
    private static int expMinLevel = 10;
    /**
     * Upper limit on the total time reduction; durations never drop below 1 - maxCut of the base,
     * which is 0.5 with this default.
     */
    private static double maxCut = 0.5;
    /**
     * Multiplier on exp and training when two pets travel together.
     */
    private static double teamShare = 0.6;
    /** Share of the exp gain a failed team expedition still yields. */
    private static final double PARTIAL_EXP = 0.25;
    private static double haste = 0.3;
    private static double hasteHome = 0.35;
    private static int secureBonus = 15;
    /**
     * Rest after a failure, added to the game-time seconds and stored per pet under the REST key.
     */
    private static int failRestSeconds = 300;
    /**
     * A very rare loot entry qualifies only on trips at least this many minutes long.
     */
    private static int veryRareMinutes = 180;
    private static int shardStage = 2;
    private static int crystalStage = 4;
    /** Exploration stage from which rare skins can be found. */
    private static int rareSkinStage = 3;
    /** Chance that a found skin is taken from the target's region skins. */
    private static double skinRegionChance = 0.7;
    /**
     * Matched against a bare skin name or against "petId:skin".
     */
    private static Set<String> rareSkins = Set.of();

    /**
     * Holds "uuid|petId" keys of finished trips already announced; everySecond adds to it and
     * start, claim and forget remove from it.
     */
    private static final Set<String> TOLD = new HashSet<>();
    /**
     * Counter key and key prefixes inside PetData.counters; the target or pet id is appended to
     * each prefix.
     */
    private static final String CAMP = "camp_level";
    private static final String EXPLORE = "explore:";
    private static final String VERY_RARE = "vrare:";
    private static final String REST = "exp_rest:";

    private Expeditions() {
    }

    public static List<Target> targets() {
        return targets;
    }

    public static List<Duration> durations() {
        return durations;
    }

    public static List<CampStage> camp() {
        return camp;
    }

    public static double haste() {
        return haste;
    }

    public static double hasteHome() {
        return hasteHome;
    }

    public static int secureBonus() {
        return secureBonus;
    }

    public static double maxCut() {
        return maxCut;
    }

    /**
     * Linear search by id; returns null for an unknown id, which start and claim both handle.
     */
    public static Target target(String id) {
        for (Target t : targets) {
            if (t.id.equals(id)) return t;
        }
        return null;
    }

    /** Loads expeditions; a config file without a camp section is ignored with a
     *  warning – no crash, no migration. */
    public static void load() {
        // The bundled file is parsed first, so a failing override can fall back to it.
        JsonObject builtIn = null;
        try (InputStream in = Expeditions.class.getResourceAsStream("/milatec/expeditions.json");
             Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            builtIn = JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            MilaTec.LOGGER.error("Pet Companions: could not load expeditions", e);
        }
        JsonObject root = builtIn;
        Path override = FabricLoader.getInstance().getConfigDir().resolve("milatec-expeditions.json");
        // An override is used only if it has a camp section; otherwise it is logged and the
        // bundled data stays the root.
        if (Files.exists(override)) {
            try (Reader r = Files.newBufferedReader(override, StandardCharsets.UTF_8)) {
                JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                if (o.has("camp")) {
                    root = o;
                    MilaTec.LOGGER.info("Pet Companions: expeditions from {}", override);
                } else {
                    MilaTec.LOGGER.warn("Pet Companions: {} uses the old format (before 1.1.2) and is ignored – built-in expeditions are used", override);
                }
            } catch (Exception e) {
                MilaTec.LOGGER.error("Pet Companions: could not read {}, using built-in expeditions", override, e);
            }
        }
        // If neither source could be read, the current static values are kept: the defaults above
        // or those of an earlier load.
        if (root == null) return;
        try {
            parse(root);
        } catch (Exception e) {
            MilaTec.LOGGER.error("Pet Companions: invalid expeditions file, using built-in", e);
            // Falls back only when the failing root was the override; a failing bundled file is
            // just logged.
            if (root != builtIn && builtIn != null) parse(builtIn);
        }
    }

    private static Item item(String id) {
        // The item registry returns AIR for unknown ids, so AIR marks a bad id; callers drop such
        // cost and loot entries.
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == Items.AIR) MilaTec.LOGGER.warn("Pet Companions: unknown expedition item {}", id);
        return item;
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> l = new ArrayList<>();
        // Each id is run through PetType.migrateId; a missing key yields an empty list, and the
        // result is immutable.
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) l.add(PetType.migrateId(e.getAsString()));
        return List.copyOf(l);
    }

    private static void parse(JsonObject root) {
        // All lists are built in locals first, so an error inside the duration, camp or target
        // arrays leaves the previously loaded fields unchanged.
        List<Duration> ds = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray("durations")) {
            JsonObject o = e.getAsJsonObject();
            ds.add(new Duration(o.get("minutes").getAsInt(), o.get("rolls").getAsInt(),
                    o.get("exp").getAsDouble(), o.get("training").getAsInt(),
                    o.has("shard") ? o.get("shard").getAsDouble() : 0,
                    o.has("crystal") ? o.get("crystal").getAsDouble() : 0,
                    o.has("skin") ? o.get("skin").getAsDouble() : 0,
                    o.has("explore") ? o.get("explore").getAsInt() : 1));
        }
        List<CampStage> cs = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray("camp")) {
            JsonObject o = e.getAsJsonObject();
            List<Cost> cost = new ArrayList<>();
            if (o.has("cost")) {
                for (JsonElement c : o.getAsJsonArray("cost")) {
                    JsonObject co = c.getAsJsonObject();
                    Item it = item(co.get("item").getAsString());
                    // Cost entries with unknown items are skipped, which makes that stage cheaper
                    // instead of failing the load.
                    if (it != Items.AIR) cost.add(new Cost(it, co.get("count").getAsInt()));
                }
            }
            cs.add(new CampStage(o.get("slots").getAsInt(), o.get("bonus").getAsInt(),
                    o.get("duration").getAsDouble(), List.copyOf(cost)));
        }
        JsonObject ex = root.getAsJsonObject("exploration");
        JsonArray th = ex.getAsJsonArray("thresholds");
        int[] thresholds = new int[th.size()];
        for (int i = 0; i < th.size(); i++) thresholds[i] = th.get(i).getAsInt();
        JsonObject rules = root.getAsJsonObject("rules");
        List<Target> ts = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray("targets")) {
            JsonObject o = e.getAsJsonObject();
            List<Loot> loot = new ArrayList<>();
            for (JsonElement l : o.getAsJsonArray("loot")) {
                JsonObject lo = l.getAsJsonObject();
                Item it = item(lo.get("item").getAsString());
                if (it == Items.AIR) continue;
                loot.add(new Loot(it, lo.get("min").getAsInt(), lo.get("max").getAsInt(),
                        lo.get("weight").getAsInt(),
                        lo.has("tier") ? lo.get("tier").getAsInt() : 1,
                        lo.has("very_rare") && lo.get("very_rare").getAsBoolean(),
                        lo.has("cap_days") ? Math.max(1, lo.get("cap_days").getAsInt()) : 1));
            }
            List<Requirement> req = new ArrayList<>();
            if (o.has("requires")) {
                for (JsonElement r : o.getAsJsonArray("requires")) {
                    JsonObject ro = r.getAsJsonObject();
                    req.add(new Requirement(Identifier.parse(ro.get("advancement").getAsString()),
                            ro.has("criterion") ? ro.get("criterion").getAsString() : ""));
                }
            }
            JsonArray map = o.has("map") ? o.getAsJsonArray("map") : null;
            ts.add(new Target(o.get("id").getAsString(),
                    o.has("icon") ? o.get("icon").getAsString() : "minecraft:map",
                    List.copyOf(req), strings(o, "pets"),
                    strings(o, "home"), talentIndex(o.has("talent") ? o.get("talent").getAsString() : "gift"),
                    List.copyOf(loot), strings(o, "skins"),
                    map == null ? 50 : map.get(0).getAsInt(), map == null ? 50 : map.get(1).getAsInt()));
        }
        durations = List.copyOf(ds);
        camp = List.copyOf(cs);
        exploreThresholds = thresholds;
        exploreBonus = ex.get("bonus").getAsInt();
        exploreDuration = ex.get("duration").getAsDouble();
        exploreExp = ex.has("exp") ? ex.get("exp").getAsDouble() : 0.10;
        expMinLevel = rules.has("exp_min_level") ? rules.get("exp_min_level").getAsInt() : 10;
        maxCut = rules.get("max_duration_cut").getAsDouble();
        teamShare = rules.get("team_share").getAsDouble();
        haste = rules.get("haste").getAsDouble();
        hasteHome = rules.get("haste_home").getAsDouble();
        secureBonus = rules.get("secure_bonus").getAsInt();
        failRestSeconds = rules.get("fail_rest_seconds").getAsInt();
        veryRareMinutes = rules.get("very_rare_minutes").getAsInt();
        shardStage = rules.get("shard_stage").getAsInt();
        crystalStage = rules.get("crystal_stage").getAsInt();
        rareSkinStage = rules.get("rare_skin_stage").getAsInt();
        skinRegionChance = rules.get("skin_region_chance").getAsDouble();
        rareSkins = new HashSet<>(strings(rules, "rare_skins"));
        // targets is assigned last, after all rule values.
        targets = List.copyOf(ts);
    }

    /**
     * Maps a talent name to the index passed to PetTraining.percent: vitality 0, strength 1,
     * anything else 2.
     */
    private static int talentIndex(String name) {
        return switch (name) {
            case "vitality" -> 0;
            case "strength" -> 1;
            default -> 2; // gift
        };
    }

    // ----- camp & exploration -----

    public static int campLevel(PetData d) {
        // Clamps the stored counter into 0..camp.size()-1, so a config with fewer stages still
        // yields a valid index; with a stored 7 and four stages the result is 3.
        return Math.max(0, Math.min(camp.size() - 1, d.counter(CAMP)));
    }

    public static CampStage campStage(PetData d) {
        return camp.get(campLevel(d));
    }

    public static int explorePoints(PetData d, Target t) {
        // Points accumulate per player and target under "explore:<id>"; a missing counter reads as
        // 0 through d.counter.
        return d.counter(EXPLORE + t.id);
    }

    /** 1-based exploration stage for a world (starts at 1, grows with trips). */
    public static int exploreStage(PetData d, Target t) {
        // The highest reached threshold wins. With {0,10,30,60,100} and 35 points, i=2 matches 30
        // and stage becomes 3; 100 points give stage 5.
        int pts = explorePoints(d, t);
        int stage = 1;
        for (int i = 1; i < exploreThresholds.length; i++) {
            if (pts >= exploreThresholds[i]) stage = i + 1;
        }
        return stage;
    }

    /** Points needed for the next discovery stage, or -1 at maximum. */
    public static int nextExploreThreshold(PetData d, Target t) {
        // The stage number equals the index of the next threshold: at stage 3 this returns
        // thresholds[3] = 60, and at stage 5 (the array length) it returns -1.
        int stage = exploreStage(d, t);
        return stage >= exploreThresholds.length ? -1 : exploreThresholds[stage];
    }

    /**
     * Any single fulfilled requirement unlocks the target. Requirements naming an advancement
     * unknown to the server are skipped, so a target whose requirements are all unknown stays
     * locked.
     */
    public static boolean unlocked(ServerPlayer p, Target t) {
        if (t.requires().isEmpty()) return true;
        for (Requirement r : t.requires()) {
            AdvancementHolder h = p.level().getServer().getAdvancements().get(r.advancement());
            if (h == null) continue;
            AdvancementProgress prog = p.getAdvancements().getOrStartProgress(h);
            // An empty criterion checks the whole advancement; otherwise only that criterion must
            // be done.
            if (r.criterion().isEmpty()) {
                if (prog.isDone()) return true;
            } else {
                CriterionProgress c = prog.getCriterion(r.criterion());
                if (c != null && c.isDone()) return true;
            }
        }
        return false;
    }

    /** Whether the pet is on an expedition, as lead or as partner. */
    public static boolean onExpedition(PetData.Progress pr) {
        // An empty expTarget marks an idle pet; clear resets it to empty.
        return pr != null && !pr.expTarget.isEmpty();
    }

    public static long remainingTicks(ServerPlayer p, PetData.Progress pr) {
        // Game time is in ticks, so the result is in ticks and is 0 once the end has passed.
        return onExpedition(pr) ? Math.max(0, pr.expEnd - p.level().getGameTime()) : 0;
    }

    /** Running journeys (teams count once: via their lead). */
    public static int running(PetData d) {
        // Partners are stored with expLead false, so counting only leads counts each team once
        // against the camp slots.
        int n = 0;
        for (PetData.Progress pr : d.pets.values()) if (onExpedition(pr) && pr.expLead) n++;
        return n;
    }

    /** Whether an expedition to this target is already running. */
    public static boolean busy(PetData d, Target t) {
        // Checks leads and partners alike; both carry the target id.
        for (PetData.Progress pr : d.pets.values())
            if (onExpedition(pr) && pr.expTarget.equals(t.id)) return true;
        return false;
    }

    /** Remaining rest time after a failed expedition, in seconds. */
    public static int restSeconds(ServerPlayer p, PetType type) {
        // Game time divided by 20 gives seconds, matching the unit in which claim stores the rest
        // deadline.
        long now = p.level().getGameTime() / 20;
        return (int) Math.max(0, PetManager.data(p).counter(REST + type.id) - now);
    }

    /** 0..100 – from home bonus, pet level, talent training, camp bonus and
     *  exploration stage of this world. */
    public static int chance(ServerPlayer p, PetType type, Target t) {
        // Terms: 50 for a home pet or 40 otherwise, up to 40 from level, up to 20 from talent
        // training capped at 15 percent, the camp bonus, and exploreBonus per stage above 1.
        // Example: a home pet at level 50 with 15 percent training, camp bonus 0 and stage 3 gives
        // 50 + 20 + 20 + 0 + 4 = 94.
        PetData d = PetManager.data(p);
        PetData.Progress pr = d.progress(type);
        // A pet the player has no progress for, or one that does not suit the target, gets 0.
        if (pr == null || !t.suits(type)) return 0;
        double c = t.isHome(type) ? 50 : 40;
        c += 40.0 * Math.min(PetData.MAX_LEVEL, pr.lvl) / 100.0;
        c += 20.0 * Math.min(15, PetTraining.percent(pr, t.talent())) / 15.0;
        c += campStage(d).bonus();
        c += exploreBonus * (exploreStage(d, t) - 1);
        return (int) Math.min(100, Math.round(c));
    }

    /** Team chance: the better pet's chance, plus the secure bonus in secure mode. */
    public static int chance(ServerPlayer p, PetType lead, PetType partner, Target t, int mode) {
        // Example: lead 60, partner 70 in secure mode with secureBonus 15 gives max(60,70) + 15 =
        // 85; in haste mode it stays 70.
        int c = chance(p, lead, t);
        if (partner != null) c = Math.max(c, chance(p, partner, t));
        // The bonus is only added to a nonzero chance, so a team in which neither pet suits stays
        // at 0.
        if (c > 0 && partner != null && mode == SECURE) c += secureBonus;
        return Math.min(100, c);
    }

    /** Expedition modes. */
    public static final int SINGLE = 0;
    /**
     * Stored in Progress.expMode; start forces SINGLE without a partner and turns any other value
     * into HASTE with one.
     */
    public static final int HASTE = 1;
    public static final int SECURE = 2;

    /** The maximum reduction through camp and exploration together is respected. */
    public static double durationFactor(PetData d, Target t) {
        // Same formula as durationTicks without the haste term, for showing the solo factor.
        return Math.max(1.0 - maxCut,
                campStage(d).durationFactor() * (1.0 - exploreDuration * (exploreStage(d, t) - 1)));
    }

    public static long durationTicks(PetData d, Target t, Duration dur,
                                     PetType lead, PetType partner, int mode) {
        // Example: camp factor 1.0, stage 3 and exploreDuration 0.05 give 0.9; haste 0.3 lowers it
        // to 0.63, above the 0.5 floor from maxCut 0.5, so 60 minutes becomes 72000 * 0.63 = 45360
        // ticks.
        double f = campStage(d).durationFactor() * (1.0 - exploreDuration * (exploreStage(d, t) - 1));
        if (partner != null && mode == HASTE) {
            // The larger hasteHome reduction applies only if the target is home to both pets.
            f *= 1.0 - (t.isHome(lead) && t.isHome(partner) ? hasteHome : haste);
        }
        f = Math.max(1.0 - maxCut, f);
        return Math.round(dur.minutes() * 60L * 20L * f);
    }

    /**
     * Returns a message key explaining why this pet cannot go, or null if it can; the checks run
     * in this order, so the first failing rule decides the message.
     */
    private static String blocked(ServerPlayer p, PetData d, PetType type, Target t) {
        PetData.Progress pr = d.progress(type);
        if (pr == null || !d.owns(type)) return "msg.milatec.expedition.unknown_pet";
        if (type.id.equals(d.active)) return "msg.milatec.expedition.active";
        if (onExpedition(pr)) return "msg.milatec.expedition.already";
        // A pet is blocked both while down and while resting after a failed trip.
        if (d.downTicks(type, p.level().getGameTime()) > 0 || restSeconds(p, type) > 0)
            return "msg.milatec.expedition.recovering";
        if (!t.suits(type)) return "msg.milatec.expedition.unsuitable";
        return null;
    }

    public static void start(ServerPlayer p, PetType lead, PetType partner,
                             String targetId, int durIndex, int mode) {
        PetData d = PetManager.data(p);
        Target t = target(targetId);
        // A bad target or duration index ends the request without a message.
        if (t == null || durIndex < 0 || durIndex >= durations.size()) return;
        // Rejects a team made of the same pet twice.
        if (partner == lead) return;
        if (partner == null) mode = SINGLE; // no team, no team rules
        else if (mode != HASTE && mode != SECURE) mode = HASTE;
        String reason = null;
        PetType who = lead;
        // Target-wide checks run before the per-pet checks. who switches to the partner only after
        // the lead passed, so the message names the pet that actually failed.
        if (!unlocked(p, t)) reason = "msg.milatec.expedition.unknown";
        else if (busy(d, t)) reason = "msg.milatec.expedition.area_busy";
        else if (running(d) >= campStage(d).slots()) reason = "msg.milatec.expedition.full";
        else {
            reason = blocked(p, d, lead, t);
            if (reason == null && partner != null) {
                reason = blocked(p, d, partner, t);
                who = partner;
            }
        }
        if (reason != null) {
            // Every reason key gets the same three arguments, pet name, slot count and target
            // name, and each message uses whichever it needs.
            PetManager.msg(p, Component.translatable(reason,
                    PetManager.petName(p, who), campStage(d).slots(),
                    Component.translatable("expedition.milatec." + t.id))
                    .withStyle(ChatFormatting.RED));
            return;
        }
        Duration dur = durations.get(durIndex);
        int chance = chance(p, lead, partner, t, mode);
        // Success is rolled now and stored in expResult; claim only reads it. A chance of 0 never
        // succeeds and 100 always does.
        boolean success = p.getRandom().nextInt(100) < chance;
        long now = p.level().getGameTime();
        long end = now + durationTicks(d, t, dur, lead, partner, mode);
        set(d.progress(lead), t, durIndex, now, end, partner == null ? "" : partner.id,
                mode, success, true);
        if (partner != null) {
            set(d.progress(partner), t, durIndex, now, end, lead.id, mode, success, false);
        }
        // Removes any stale announcement key so everySecond reports this new trip when it ends.
        TOLD.remove(key(p, lead));
        MutableComponent names = PetManager.petName(p, lead);
        if (partner != null) names = names.append(Component.literal(" + "))
                .append(PetManager.petName(p, partner));
        PetManager.msg(p, Component.translatable(
                partner == null ? "msg.milatec.expedition.started" : "msg.milatec.expedition.started_team",
                names,
                Component.translatable("expedition.milatec." + t.id).withStyle(ChatFormatting.GOLD),
                PetManager.clock((int) ((end - p.level().getGameTime() + 19) / 20)),
                chance).withStyle(ChatFormatting.GREEN));
        Network.sendState(p);
    }

    private static void set(PetData.Progress pr, Target t, int dur, long start, long end,
                            String partner, int mode, boolean success, boolean lead) {
        pr.expTarget = t.id;
        pr.expDuration = dur;
        pr.expEnd = end;
        pr.expStart = start;
        pr.expPartner = partner;
        pr.expMode = mode;
        pr.expResult = success ? 1 : 0;
        pr.expLead = lead;
    }

    /**
     * Resets the fields that mark a running trip, and expResult -1 means no stored roll;
     * expDuration and expStart keep their old values.
     */
    private static void clear(PetData.Progress pr) {
        pr.expTarget = "";
        pr.expEnd = 0;
        pr.expPartner = "";
        pr.expMode = SINGLE;
        pr.expResult = -1;
        pr.expLead = true;
    }

    /** Base for the exp gain: the average exp to the next level of the pets below
     *  level 100, each at least that of level expMinLevel, raised by exploration. */
    private static int expBase(PetType leadType, PetData.Progress lead,
                               PetType partnerType, PetData.Progress partner, int stage) {
        // Example: a lead needing 500 exp, whose floor from expMinLevel is lower, and a partner at
        // the level cap, which is skipped, give n = 1 and 500; at stage 3 with exploreExp 0.1 the
        // base becomes 500 * 1.2 = 600.
        double sum = 0;
        int n = 0;
        PetType[] types = {leadType, partnerType};
        PetData.Progress[] prs = {lead, partner};
        for (int i = 0; i < 2; i++) {
            var pr = prs[i];
            if (pr == null || types[i] == null || pr.lvl >= PetData.MAX_LEVEL) continue;
            sum += Math.max(pr.next, PetData.Progress.nextFor(types[i], expMinLevel));
            n++;
        }
        // Returns 0 when both pets are capped, so claim skips addExp for both.
        return n == 0 ? 0 : (int) Math.round(sum / n * (1.0 + exploreExp * (stage - 1)));
    }

    /**
     * Must be called before addExp: a pet already at the cap keeps the gain_max text, which the
     * second overload then returns unchanged.
     */
    private static Component gainText(PetData.Progress pr) {
        return pr.lvl >= PetData.MAX_LEVEL
                ? Component.translatable("msg.milatec.expedition.gain_max") : null;
    }

    /**
     * Chooses the text after addExp: reaching the cap on this trip gives gain_reached_max, a
     * sealed pet gives gain_cap, and any other pet gives the plain gain.
     */
    private static Component gainText(Component before, PetData.Progress pr, int exp) {
        if (before != null) return before;
        if (pr.lvl >= PetData.MAX_LEVEL)
            return Component.translatable("msg.milatec.expedition.gain_reached_max", exp);
        return (pr.sealed()
                ? Component.translatable("msg.milatec.expedition.gain_cap", exp)
                : Component.translatable("msg.milatec.expedition.gain", exp));
    }

    /**
     * Only announces returns; claim must still be called to collect the rewards.
     */
    public static void everySecond(ServerPlayer p) {
        PetData d = PetManager.data(p);
        long now = p.level().getGameTime();
        boolean changed = false;
        for (PetType type : PetType.ALL) {
            PetData.Progress pr = d.progress(type);
            if (!onExpedition(pr) || !pr.expLead) continue;
            // TOLD.add returns false if the key is already present, so each finished trip is
            // announced once until the key is removed again.
            if (now >= pr.expEnd && TOLD.add(key(p, type))) {
                PetType mate = pr.expPartner.isEmpty() ? null : PetType.byId(pr.expPartner);
                PetManager.msg(p, (mate == null
                                ? Component.translatable("msg.milatec.expedition.back", PetManager.petName(p, type))
                                : Component.translatable("msg.milatec.expedition.back_team",
                                PetManager.petName(p, type).copy().append(" + ").append(PetManager.petName(p, mate))))
                        .withStyle(ChatFormatting.GOLD));
                p.level().playSound(null, p.blockPosition(), SoundEvents.NOTE_BLOCK_BELL.value(),
                        SoundSource.PLAYERS, 0.8f, 1.2f);
                changed = true;
            }
        }
        if (changed) Network.sendState(p);
    }

    public static void claim(ServerPlayer p, PetType type) {
        PetData d = PetManager.data(p);
        PetData.Progress pr = d.progress(type);
        if (!onExpedition(pr)) return;
        // A partner's progress names its lead in expPartner, so claiming through a partner
        // continues as a claim through the lead.
        if (!pr.expLead) { // the team finishes together – via its lead
            PetType lead = PetType.byId(pr.expPartner);
            // If the lead is missing or no longer travelling, the partner is cleared on its own
            // without rewards.
            if (lead == null || !onExpedition(d.progress(lead))) {
                clear(pr);
                Network.sendState(p);
                return;
            }
            type = lead;
            pr = d.progress(lead);
        }
        // Claiming early returns without changing anything.
        if (remainingTicks(p, pr) > 0) return;
        Target t = target(pr.expTarget);
        Duration dur = (pr.expDuration >= 0 && pr.expDuration < durations.size())
                ? durations.get(pr.expDuration) : null;
        PetType partner = pr.expPartner.isEmpty() ? null : PetType.byId(pr.expPartner);
        PetData.Progress ppr = partner == null ? null : d.progress(partner);
        // Uses the roll stored by start; a negative value, meaning no stored roll, counts as
        // success when the target suits the pet.
        boolean success = pr.expResult == 1 || (pr.expResult < 0 && t != null && t.suits(type));
        // Both pets are cleared before any payout, so a second claim finds nothing to pay.
        clear(pr);
        if (ppr != null) clear(ppr);
        TOLD.remove(key(p, type));
        // A trip whose target or duration index no longer exists after a reload ends without
        // reward.
        if (t == null || dur == null) {
            Network.sendState(p);
            return;
        }
        RandomSource rnd = p.getRandom();
        // Teams get teamShare of exp and training per pet, while a solo pet gets the full amount.
        double share = partner == null ? 1.0 : teamShare;
        MutableComponent names = PetManager.petName(p, type);
        if (partner != null) names = names.append(Component.literal(" + "))
                .append(PetManager.petName(p, partner));
        if (!success && partner != null) { // a failed team still brings back a partial reward
            partialTeam(p, d, t, dur, type, partner, ppr, names, rnd);
            return;
        }
        if (!success) {
            // A failed solo trip still gives half the training; with share 1.0 and 40 training
            // units that is 20.
            PetTraining.addUnits(p, type, d.progress(type), (int) Math.round(dur.training() * share * 0.5));
            if (ppr != null) PetTraining.addUnits(p, partner, ppr, (int) Math.round(dur.training() * share * 0.5));
            // The deadline is in game-time seconds, the unit restSeconds compares against.
            int until = (int) (p.level().getGameTime() / 20) + failRestSeconds;
            d.counters.put(REST + type.id, until);
            if (partner != null) d.counters.put(REST + partner.id, until);
            PetManager.msg(p, Component.translatable(
                    partner == null ? "msg.milatec.expedition.failed" : "msg.milatec.expedition.failed_team",
                    names, Component.translatable("expedition.milatec." + t.id
                            + (partner == null ? ".fail" : ".fail_team")))
                    .withStyle(ChatFormatting.RED));
            p.level().playSound(null, p.blockPosition(), SoundEvents.VILLAGER_NO,
                    SoundSource.PLAYERS, 0.6f, 1.0f);
            Network.sendState(p);
            return;
        }
        // The stage is read before the exploration points are added, so loot, shards, crystals,
        // skins and exp use the stage reached before this trip.
        int stage = exploreStage(d, t);
        PetData.Progress lpr = d.progress(type);
        // Both pets receive the same exp. Example: base 600, duration exp 1.5 and team share 0.6
        // give 540 each.
        int exp = (int) Math.round(expBase(type, lpr, partner, ppr, stage) * dur.exp() * share);
        Component lgain = gainText(lpr);
        // ups is the number of levels gained; the level-up follow-up runs after all messages have
        // been sent.
        int ups = exp > 0 ? lpr.addExp(type, exp) : 0;
        lgain = gainText(lgain, lpr, exp);
        PetTraining.addUnits(p, type, lpr, (int) Math.round(dur.training() * share));
        int pups = 0;
        Component pgain = Component.empty();
        if (ppr != null) {
            pgain = gainText(ppr);
            pups = exp > 0 ? ppr.addExp(partner, exp) : 0;
            pgain = gainText(pgain, ppr, exp);
            PetTraining.addUnits(p, partner, ppr, (int) Math.round(dur.training() * share));
        }
        List<ItemStack> found = new ArrayList<>();
        for (int i = 0; i < dur.rolls(); i++) {
            ItemStack s = rollLoot(p, d, t, dur, stage, rnd);
            // Equal drops are combined where they fit into one stack, so the loot message lists
            // fewer entries.
            if (!s.isEmpty()) merge(found, s);
        }
        // Talent shards and crystals only from their exploration stage on.
        if (stage >= shardStage && dur.shard() > 0 && rnd.nextDouble() < dur.shard())
            found.add(new ItemStack(ModVillagers.TALENT_SHARD));
        if (stage >= crystalStage && dur.crystal() > 0 && rnd.nextDouble() < dur.crystal())
            found.add(new ItemStack(ModItems.TALENT_CRYSTAL));
        // Copies are handed to Perks.give, so the stacks in found stay intact for the loot message
        // below.
        for (ItemStack s : found) Perks.give(p, s.copy());
        int before = stage;
        // Exploration grows only on success; before and after are compared to announce a new
        // stage.
        d.addCounter(EXPLORE + t.id, dur.explore());
        int after = exploreStage(d, t);
        // A found skin goes to the team member that is missing more skins.
        String newSkin = null;
        PetType skinPet = type;
        if (dur.skin() > 0 && rnd.nextDouble() < dur.skin()) {
            // The partner takes the skin only if it lacks strictly more skins, so a tie goes to
            // the lead.
            if (ppr != null && missingSkins(partner, ppr) > missingSkins(type, lpr)) skinPet = partner;
            PetData.Progress spr = d.progress(skinPet);
            newSkin = pickSkin(skinPet, spr, t, stage, rnd);
            // pickSkin returns null when the chosen pet has no eligible missing skin, and then
            // nothing is added or announced.
            if (newSkin != null) spr.skins.add(newSkin);
        }
        MutableComponent loot = Component.empty();
        for (int i = 0; i < found.size(); i++) {
            if (i > 0) loot.append(", ");
            loot.append(Component.literal(found.get(i).getCount() + "× "))
                    .append(found.get(i).getHoverName());
        }
        // The solo message shows the exp number, while the team message shows each pet's gain
        // text.
        PetManager.msg(p, (partner == null
                ? Component.translatable("msg.milatec.expedition.reward", names, exp)
                : Component.translatable("msg.milatec.expedition.reward_team",
                PetManager.petName(p, type), lgain, PetManager.petName(p, partner), pgain))
                .withStyle(ChatFormatting.GREEN));
        if (!found.isEmpty()) {
            PetManager.msg(p, Component.translatable("msg.milatec.expedition.loot", loot)
                    .withStyle(ChatFormatting.GRAY));
        }
        if (after > before) {
            PetManager.msg(p, Component.translatable("msg.milatec.expedition.explored",
                    Component.translatable("expedition.milatec." + t.id), after)
                    .withStyle(ChatFormatting.AQUA));
        }
        if (newSkin != null) {
            PetManager.msg(p, Component.translatable("msg.milatec.skin.found",
                    PetManager.petName(p, skinPet),
                    Component.translatable(PetSkins.key(newSkin)).withStyle(ChatFormatting.GOLD))
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            p.level().playSound(null, p.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                    SoundSource.PLAYERS, 0.7f, 1.5f);
        }
        if (ups > 0) PetManager.afterExpeditionLevelUp(p, type, lpr);
        if (pups > 0) PetManager.afterExpeditionLevelUp(p, partner, ppr);
        p.level().playSound(null, p.blockPosition(), SoundEvents.ITEM_PICKUP,
                SoundSource.PLAYERS, 0.8f, 1.0f);
        Network.sendState(p);
    }

    /** A failed team expedition still yields a quarter of the team exp, half the
     *  training and one loot roll; both pets rest afterwards. */
    private static void partialTeam(ServerPlayer p, PetData d, Target t, Duration dur,
                                    PetType type, PetType partner, PetData.Progress ppr,
                                    MutableComponent names, RandomSource rnd) {
        // Exp is teamShare times PARTIAL_EXP of a full team payout: with base 600 and duration exp
        // 1.5, that is 600 * 1.5 * 0.6 * 0.25 = 135 per pet.
        PetData.Progress lpr = d.progress(type);
        int exp = (int) Math.round(expBase(type, lpr, partner, ppr,
                exploreStage(d, t)) * dur.exp() * teamShare * PARTIAL_EXP);
        Component lgain = gainText(lpr);
        int ups = exp > 0 ? lpr.addExp(type, exp) : 0;
        lgain = gainText(lgain, lpr, exp);
        Component pgain = gainText(ppr);
        int pups = exp > 0 ? ppr.addExp(partner, exp) : 0;
        pgain = gainText(pgain, ppr, exp);
        // Training here is halved from the full duration value, without teamShare.
        PetTraining.addUnits(p, type, lpr, (int) Math.round(dur.training() * 0.5));
        PetTraining.addUnits(p, partner, ppr, (int) Math.round(dur.training() * 0.5));
        int until = (int) (p.level().getGameTime() / 20) + failRestSeconds;
        d.counters.put(REST + type.id, until);
        d.counters.put(REST + partner.id, until);
        // Rolled with stage 1, so only tier-1 loot qualifies regardless of how far the target is
        // explored.
        ItemStack s = rollLoot(p, d, t, dur, 1, rnd);
        if (!s.isEmpty()) Perks.give(p, s.copy());
        PetManager.msg(p, Component.translatable("msg.milatec.expedition.partial_team",
                names, Component.translatable("expedition.milatec." + t.id + ".fail_team"))
                .withStyle(ChatFormatting.GOLD));
        PetManager.msg(p, Component.translatable("msg.milatec.expedition.reward_team",
                PetManager.petName(p, type), lgain, PetManager.petName(p, partner), pgain)
                .withStyle(ChatFormatting.YELLOW));
        if (!s.isEmpty()) {
            PetManager.msg(p, Component.translatable("msg.milatec.expedition.loot",
                    Component.literal(s.getCount() + "× ").append(s.getHoverName()))
                    .withStyle(ChatFormatting.GRAY));
        }
        if (ups > 0) PetManager.afterExpeditionLevelUp(p, type, lpr);
        if (pups > 0) PetManager.afterExpeditionLevelUp(p, partner, ppr);
        p.level().playSound(null, p.blockPosition(), SoundEvents.ITEM_PICKUP,
                SoundSource.PLAYERS, 0.6f, 0.8f);
        Network.sendState(p);
    }

    /** Raises the camp by one stage; outside creative mode the cost is taken from the inventory. */
    public static void upgradeCamp(ServerPlayer p) {
        // Returns silently when the camp is already at its last stage.
        PetData d = PetManager.data(p);
        int lvl = campLevel(d);
        if (lvl + 1 >= camp.size()) return;
        CampStage next = camp.get(lvl + 1);
        Inventory inv = p.getInventory();
        if (!p.isCreative()) {
            // The first pass checks every cost before anything is taken, so a missing item leaves
            // the inventory untouched.
            for (Cost c : next.cost()) {
                if (inv.countItem(c.item()) < c.count()) {
                    PetManager.msg(p, Component.translatable("msg.milatec.camp.missing",
                            c.count(), new ItemStack(c.item()).getHoverName())
                            .withStyle(ChatFormatting.RED));
                    return;
                }
            }
            for (Cost c : next.cost()) { // take the goods only when they are complete
                int left = c.count();
                // Takes from the inventory slots in order until the count is covered; the first
                // pass guarantees that enough items are present.
                for (int i = 0; i < inv.getContainerSize() && left > 0; i++) {
                    ItemStack s = inv.getItem(i);
                    if (s.is(c.item())) {
                        int take = Math.min(left, s.getCount());
                        s.shrink(take);
                        left -= take;
                    }
                }
            }
        }
        // Writes the raw next level; campLevel clamps it on read if the config later has fewer
        // stages.
        d.counters.put(CAMP, lvl + 1);
        PetManager.msg(p, Component.translatable("msg.milatec.camp.upgraded",
                Component.translatable("camp.milatec." + (lvl + 1)), next.slots())
                .withStyle(ChatFormatting.GOLD));
        p.level().playSound(null, p.blockPosition(), SoundEvents.ANVIL_USE,
                SoundSource.PLAYERS, 0.6f, 1.2f);
        Network.sendState(p);
    }

    /** Rolls one weighted loot item. Very rare items need the last exploration stage,
     *  a long enough journey and their cooldown in days since the last very rare find. */
    private static ItemStack rollLoot(ServerPlayer p, PetData d, Target t,
                                      Duration dur, int stage, RandomSource rnd) {
        // Drives the very rare cooldown in whole game days.
        int day = minecraftDay(p);
        String capKey = VERY_RARE + t.id;
        // Drops leftover "@"-suffixed cap entries of this target.
        d.counters.keySet().removeIf(k -> k.startsWith(VERY_RARE + t.id + "@"));
        // The cap counter stores the day plus 1, so a missing counter (0) gives last = -1, meaning
        // no very rare find yet. Example: a find on day 12 stores 13; with cap_days 3 the entry
        // qualifies again from day 15.
        int last = d.counter(capKey) - 1;
        // Very rare entries need the stage to reach the threshold array length, which is the
        // highest stage, and a trip of at least veryRareMinutes.
        boolean rareStage = stage >= exploreThresholds.length && dur.minutes() >= veryRareMinutes;
        Predicate<Loot> ok = l -> l.tier() <= stage && (!l.veryRare() ||
                (rareStage && (last < 0 || day - last >= l.capDays())));
        int total = 0;
        for (Loot l : t.loot()) if (ok.test(l)) total += l.weight();
        // If no entry qualifies, the roll yields nothing.
        if (total <= 0) return ItemStack.EMPTY;
        // Weighted pick: with qualifying weights 5, 3 and 2 the total is 10; r = 6 passes the
        // first entry (6 - 5 = 1) and hits the second (1 - 3 = -2).
        int r = rnd.nextInt(total);
        for (Loot l : t.loot()) {
            if (!ok.test(l)) continue;
            r -= l.weight();
            if (r < 0) {
                if (l.veryRare()) d.counters.put(capKey, day + 1);
                return new ItemStack(l.item(),
                        l.min() + rnd.nextInt(Math.max(1, l.max() - l.min() + 1)));
            }
        }
        return ItemStack.EMPTY;
    }

    private static int minecraftDay(ServerPlayer p) {
        long time = p.level().getOverworldClockTime();
        // Moves the day boundary by 6000 ticks: clock time 17999 is day 0, 18000 is day 1, and
        // 42000 is day 2.
        return (int) ((time + 6000) / 24000);
    }

    /**
     * Counts the skins of the type's skin list that the pet lacks; claim compares these counts to
     * choose the receiver.
     */
    private static int missingSkins(PetType type, PetData.Progress pr) {
        int n = 0;
        for (String s : PetSkins.of(type)) if (!pr.hasSkin(type, s)) n++;
        return n;
    }

    /** Picks a missing skin, usually one of the target's region, otherwise any missing
     *  one; rare skins only from the rare skin stage on. */
    static String pickSkin(PetType type, PetData.Progress pr, Target t, int stage, RandomSource rnd) {
        // missing collects every eligible missing skin, and region the subset that this target
        // offers.
        List<String> missing = new ArrayList<>();
        List<String> region = new ArrayList<>();
        for (String s : PetSkins.of(type)) {
            if (pr.hasSkin(type, s)) continue;
            // Before rareSkinStage, skins listed in rareSkins as a bare name or as "petId:skin"
            // are excluded completely, even as a fallback.
            if (stage < rareSkinStage
                    && (rareSkins.contains(s) || rareSkins.contains(type.id + ":" + s))) continue;
            missing.add(s);
            // Target skins are matched as "petId:skin", while tint skins also match by bare name
            // and so fit every pet type.
            if (t.skins().contains(type.id + ":" + s)
                    || (s.startsWith("tint_") && t.skins().contains(s))) region.add(s);
        }
        if (missing.isEmpty()) return null;
        // With skinRegionChance 0.7, a region skin is drawn about 70 percent of the time if any
        // exist; otherwise the draw uses all missing skins, which may include region skins too.
        List<String> pool = (!region.isEmpty() && rnd.nextDouble() < skinRegionChance) ? region : missing;
        return pool.get(rnd.nextInt(pool.size()));
    }

    private static void merge(List<ItemStack> list, ItemStack s) {
        for (ItemStack o : list) {
            // Merges only when the combined count fits one stack; otherwise the stack is added as
            // a separate entry.
            if (ItemStack.isSameItemSameComponents(o, s)
                    && o.getCount() + s.getCount() <= o.getMaxStackSize()) {
                o.grow(s.getCount());
                return;
            }
        }
        list.add(s);
    }

    private static String key(ServerPlayer p, PetType type) {
        // The key combines player UUID and pet id, so TOLD can hold entries for several players at
        // once.
        return p.getUUID() + "|" + type.id;
    }

    public static void forget(UUID player) {
        // Removes all of a player's announcement keys by their "uuid|" prefix.
        TOLD.removeIf(k -> k.startsWith(player + "|"));
    }

    /**
     * Moves every running trip's end to the current tick, so each can be claimed now and
     * everySecond announces each lead on its next run unless already told.
     */
    public static void finishAll(ServerPlayer p) {
        long now = p.level().getGameTime();
        for (PetData.Progress pr : PetManager.data(p).pets.values())
            if (onExpedition(pr)) pr.expEnd = now;
    }
}

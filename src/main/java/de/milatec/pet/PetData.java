package de.milatec.pet;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class PetData {

    public static final int MAX_LEVEL = 100;

    /** The saved progress of one owned pet. */
    public static final class Progress {

        /** The cosmetic skin state: what is worn now and which skins are owned. */
        record SkinState(String current, List<String> unlocked) {
        }

        /** An expedition's state: its target, length, start and end time, partner, mode, result
         * and lead flag. */
        record ExpState(String target, int duration, long start, long end, String partner, int mode,
                int result, boolean lead) {
        }

        /** The expedition fields as one map codec, inlined into the progress record. */
        private static final MapCodec<ExpState> EXP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("exp_target", "").forGetter(ExpState::target),
                Codec.INT.optionalFieldOf("exp_duration", 0).forGetter(ExpState::duration),
                Codec.LONG.optionalFieldOf("exp_start", 0L).forGetter(ExpState::start),
                Codec.LONG.optionalFieldOf("exp_end", 0L).forGetter(ExpState::end),
                Codec.STRING.optionalFieldOf("exp_partner", "").forGetter(ExpState::partner),
                Codec.INT.optionalFieldOf("exp_mode", 0).forGetter(ExpState::mode),
                Codec.INT.optionalFieldOf("exp_result", -1).forGetter(ExpState::result),
                Codec.BOOL.optionalFieldOf("exp_lead", true).forGetter(ExpState::lead)
        ).apply(i, ExpState::new));

        /** The skin state, stored under its own "skins" entry. */
        private static final Codec<SkinState> SKINS_CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("current", "").forGetter(SkinState::current),
                Codec.STRING.listOf().optionalFieldOf("unlocked", List.of()).forGetter(SkinState::unlocked)
        ).apply(i, SkinState::new));

        /** Missing optional fields default, so older saves still load. */
        public static final Codec<Progress> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("lvl").forGetter(p -> p.lvl),
                Codec.INT.fieldOf("exp").forGetter(p -> p.exp),
                Codec.INT.fieldOf("next").forGetter(p -> p.next),
                Codec.INT.optionalFieldOf("gate", -1).forGetter(p -> p.gate),
                Codec.unboundedMap(Codec.STRING, Codec.INT)
                        .optionalFieldOf("tasks", Map.of()).forGetter(p -> p.tasks),
                Codec.FLOAT.optionalFieldOf("hp", 1f).forGetter(p -> p.hp),
                Codec.LONG.optionalFieldOf("hp_time", 0L).forGetter(p -> p.hpTime),
                Codec.STRING.optionalFieldOf("name", "").forGetter(p -> p.name),
                Codec.INT.listOf().optionalFieldOf("talents", List.of())
                        .forGetter(p -> toList(p.talents)),
                Codec.INT.listOf().optionalFieldOf("training", List.of())
                        .forGetter(p -> toList(p.training)),
                Codec.INT.optionalFieldOf("train_units", 0).forGetter(p -> p.trainUnits),
                Codec.INT.optionalFieldOf("focus", -2).forGetter(p -> p.focus),
                EXP_CODEC.forGetter(p -> new ExpState(p.expTarget, p.expDuration, p.expStart, p.expEnd,
                        p.expPartner, p.expMode, p.expResult, p.expLead)),
                SKINS_CODEC.optionalFieldOf("skins", new SkinState("", List.of()))
                        .forGetter(p -> new SkinState(p.skin, List.copyOf(p.skins)))
        ).apply(i, (lvl, exp, next, gate, tasks, hp, hpTime, name, talents, training, trainUnits, focus, exped,
                skinState) -> new Progress(lvl, exp, next, gate, tasks, hp, hpTime, name, talents, training,
                trainUnits, focus, exped, skinState)));

        private static List<Integer> toList(int[] a) {
            // Boxes the slots so the list codec can write them.
            return Arrays.stream(a).boxed().toList();
        }

        /** Pads/trims a persisted list back to three slots (missing slots get {@code fill}). */
        private static int[] toArray(List<Integer> l, int fill) {
            int[] a = new int[3];
            // For example, [4] with fill -1 gives [4, -1, -1].
            for (int k = 0; k < 3; k++) a[k] = k < l.size() ? l.get(k) : fill;
            return a;
        }

        public int lvl;
        public int exp;
        /** Experience needed for the next level. */
        public int next;
        /** Number of decade gates unlocked; a level that is a multiple of 10 is sealed while this is
         * below level / 10. */
        public int gate;
        /** Per-task counters, keyed by task id. */
        public final Map<String, Integer> tasks;
        /** Current health in [0,1]; 1 = full. */
        public float hp;
        /** Time value stored alongside {@link #hp}. */
        public long hpTime;
        /** Nickname (empty = none). */
        public String name;
        /** Three talent slots (-1 = not chosen yet). */
        public int[] talents;
        /** Three training slots (0 by default). */
        public int[] training;
        /** Progress points poured into the current training choice. */
        public int trainUnits;
        /** The focus choice (-2 by default). */
        public int focus;
        /** The expedition state (see {@link ExpState}). */
        public String expTarget;
        public int expDuration;
        public long expEnd;
        public long expStart;
        public String expPartner;
        public int expMode;
        public int expResult;
        public boolean expLead;
        /** The currently worn skin id (empty = the pet type's default). */
        public String skin;
        /** The unlocked skin ids (the default is always implicitly unlocked). */
        public final List<String> skins;

        /** Level from which the per-level cost grows linearly instead of quadratically. */
        static final int FLAT_FROM = 30;
        /** Linear cost per level from {@code FLAT_FROM} up. */
        static final int FLAT_STEP = 25;

        public boolean hasSkin(PetType type, String id) {
            // The type's default skin counts as owned without being in skins.
            return id.equals(PetSkins.defaultSkin(type)) || skins.contains(id);
        }

        /** The worn skin, validated: an unowned or removed skin falls back to the default. */
        public String currentSkin(PetType type) {
            // Falls back to the default when no skin is set, when the id no longer exists for this
            // type, or when the skin is not owned.
            return !skin.isEmpty() && PetSkins.exists(type, skin) && hasSkin(type, skin)
                    ? skin : PetSkins.defaultSkin(type);
        }

        public Progress(int lvl, int exp, int next) {
            // A new progress derives its gate from the level and starts with full health, no name,
            // unrolled talents and an empty expedition target.
            this(lvl, exp, next, grandfathered(lvl), Map.of(), 1f, 0L, "", List.of(), List.of(),
                    0, -2, new ExpState("", 0, 0L, 0L, "", 0, -1, true), new SkinState("", List.of()));
        }

        private Progress(int lvl, int exp, int next, int gate, Map<String, Integer> tasks, float hp,
                long hpTime, String name, List<Integer> talents, List<Integer> training,
                int trainUnits, int focus, ExpState exped, SkinState skinState) {
            this.skin = skinState.current();
            // The defaults are immutable List.of and Map.of values, so skins here and tasks below
            // are copied into collections that accept changes.
            this.skins = new ArrayList<>(skinState.unlocked());
            // Talents pad with -1 (not chosen) and training with 0, and lists longer than three
            // are cut.
            this.talents = toArray(talents, -1);
            this.training = toArray(training, 0);
            this.trainUnits = trainUnits;
            this.focus = focus;
            // A null target or partner becomes an empty string, matching the codec defaults.
            this.expTarget = exped.target() == null ? "" : exped.target();
            this.expDuration = exped.duration();
            this.expEnd = exped.end();
            this.expStart = exped.start();
            this.expPartner = exped.partner() == null ? "" : exped.partner();
            this.expMode = exped.mode();
            this.expResult = exped.result();
            this.expLead = exped.lead();
            this.name = name == null ? "" : name;
            // Health is clamped into [0,1], so a stored 1.4 loads as 1.
            this.hp = Math.max(0f, Math.min(1f, hp));
            this.hpTime = hpTime;
            this.lvl = lvl;
            this.exp = exp;
            this.next = next;
            // A stored gate of -1, the codec default, means the save has none, so the gate is
            // derived from the level.
            this.gate = gate < 0 ? grandfathered(lvl) : gate;
            this.tasks = new HashMap<>(tasks);
        }

        /** Gate for a save without one: every decade below the level counts as unlocked. */
        public static int grandfathered(int lvl) {
            // (lvl - 1) / 10 does not count the current decade level as unlocked. Level 20 gives
            // 1, so a level-20 pet without a stored gate starts sealed, while level 21 gives 2 and
            // levels 0 and 1 give 0.
            return Math.max(0, (lvl - 1) / 10);
        }

        /** A new pet at level 1 with its talents rolled. */
        public static Progress fresh(PetType type) {
            Progress pr = new Progress(1, 0, nextFor(type, 1));
            // Rolls the talent slots, which the constructor leaves at -1.
            PetTraining.ensureRolled(type, pr);
            return pr;
        }

        public boolean sealed() {
            // Only a level that is a multiple of 10 can be sealed, and never the cap. At level 20
            // with gate 1 the pet is stuck until gate reaches 2, while at level 21 the gate no
            // longer matters.
            return lvl < MAX_LEVEL && lvl % 10 == 0 && gate < lvl / 10;
        }

        /** XP for one level from {@code lvl}: quadratic below {@code FLAT_FROM}, then
         * {@code FLAT_STEP} more per level after that. */
        public static int nextFor(int lvl) {
            if (lvl >= FLAT_FROM) {
                // From FLAT_FROM on, the cost continues from quadratic(30) = 1028 and adds 25 per
                // level, so level 31 costs 1053 and level 40 costs 1278.
                return quadratic(FLAT_FROM) + FLAT_STEP * (lvl - FLAT_FROM);
            }
            return quadratic(lvl);
        }

        private static int quadratic(int lvl) {
            int a = lvl + 1;
            // (lvl + 1)² + 2(lvl + 1) + 5, so level 1 costs 13 and level 29 costs 965.
            return a * a + 2 * a + 5;
        }

        /** The experience still needed to reach the next gate or the hard cap: the current bar's
         * remainder plus every reachable level after it (0 at the cap or while sealed). */
        public long room(PetType type) {
            // A sealed or capped pet can take no more experience.
            if (lvl >= MAX_LEVEL || sealed()) return 0;
            // Clamped so a bar already holding more than next adds nothing negative.
            long room = Math.max(0, next - exp);
            // Adds the full cost of each later level until the first sealed decade level or the
            // cap. At level 15 with gate 1 this is the remainder of 15 plus the costs of 16 to 19,
            // because level 20 cannot be left.
            for (int l = lvl + 1; l < MAX_LEVEL && (l % 10 != 0 || gate >= l / 10); l++) {
                room += nextFor(type, l);
            }
            return room;
        }

        /** XP for one level from {@code lvl}, scaled by the pet type's {@link PetType#expFactor()}. */
        public static int nextFor(PetType type, int lvl) {
            // Scaled by the type's factor, rounded, and never below 1, since a cost of 0 would let
            // the addExp loop level up on no experience. Base 13 at level 1 with factor 1.5 gives
            // 20.
            return Math.max(1, (int) Math.round(nextFor(lvl) * type.expFactor()));
        }

        /** Adds experience, leveling up as far as the stored progress allows. Returns the
         * level-ups; stops at the quest gate (the bar stays full) and the hard cap. */
        public int addExp(PetType type, int gained) {
            // Capped pets ignore gains and keep exp unchanged.
            if (lvl >= MAX_LEVEL) {
                return 0;
            }
            exp += gained;
            int ups = 0;
            // Checking sealed() after each level-up stops the climb on a decade level whose gate
            // is not unlocked, and the surplus stays in exp.
            while (exp >= next && lvl < MAX_LEVEL && !sealed()) {
                exp -= next;
                lvl++;
                ups++;
                next = nextFor(type, lvl);
            }
            if (lvl >= MAX_LEVEL) {
                // At the cap the bar is emptied instead of keeping leftover experience.
                exp = 0;
            }
            if (sealed()) {
                // While sealed, leftover experience is capped at one full bar. A big gain at level
                // 19 with gate 1 ends at level 20 with exp equal to next.
                exp = Math.min(exp, next);
            }
            return ups;
        }
    }

    public static final Codec<PetData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(Codec.STRING, Progress.CODEC)
                    .optionalFieldOf("pets", Map.of()).forGetter(d -> d.pets),
            Codec.STRING.optionalFieldOf("active", "").forGetter(d -> d.active),
            Codec.STRING.optionalFieldOf("last", "").forGetter(d -> d.last),
            Codec.INT.optionalFieldOf("find_timer", 0).forGetter(d -> d.findTimer),
            Codec.INT.optionalFieldOf("day_timer", 0).forGetter(d -> d.dayTimer),
            Codec.STRING.optionalFieldOf("down_pet", "").forGetter(d -> d.downPet),
            Codec.LONG.optionalFieldOf("down_until", 0L).forGetter(d -> d.downUntil),
            Codec.unboundedMap(Codec.STRING, Codec.INT)
                    .optionalFieldOf("counters", Map.of()).forGetter(d -> d.counters),
            Codec.INT.optionalFieldOf("mode", Mode.DEFEND.ordinal()).forGetter(d -> d.mode.ordinal())
    ).apply(i, (pets, active, last, findTimer, dayTimer, downPet, downUntil, counters, mode) -> new PetData(
            pets, active, last, findTimer, dayTimer, downPet, downUntil, counters, mode)));

    /**
     * LinkedHashMap keeps pets in insertion order when iterating.
     */
    public final Map<String, Progress> pets = new LinkedHashMap<>();
    public String active;
    public String last;
    public int findTimer;
    public int dayTimer;
    /** The downed pet and the game time until which it stays down. */
    public String downPet;
    public long downUntil;
    /** Persistent counters, keyed by name. */
    public final Map<String, Integer> counters;
    /** The pet's combat stance. */
    public Mode mode;

    /** The pet's combat stance. The enum order doubles as the stored index — new stances append. */
    public enum Mode {
        AGGRESSIVE,
        DEFEND,
        PASSIVE;

        public String key() {
            return "mode.milatec." + name().toLowerCase(Locale.ROOT);
        }

        public MutableComponent displayName() {
            return Component.translatable(key());
        }

        public MutableComponent hint() {
            return Component.translatable(key() + ".hint");
        }

        public Mode next() {
            Mode[] all = Mode.values();
            // Cycles in declaration order, wrapping from PASSIVE back to AGGRESSIVE.
            return all[(ordinal() + 1) % all.length];
        }

        public static Mode byIndex(int i) {
            Mode[] all = Mode.values();
            // Any index outside the enum falls back to DEFEND, the codec default.
            return i >= 0 && i < all.length ? all[i] : DEFEND;
        }
    }

    public PetData() {
        this(Map.of(), "", "", 0, 0, "", 0L, Map.of(), Mode.DEFEND.ordinal());
    }

    private PetData(Map<String, Progress> pets, String active, String last, int findTimer, int dayTimer,
            String downPet, long downUntil, Map<String, Integer> counters, int mode) {
        // Accept pet ids saved under older names.
        pets.forEach((id, pr) -> this.pets.put(PetType.migrateId(id), pr));
        // Unknown types are skipped; known ones get their talents rolled and their bar recomputed.
        this.pets.forEach((id, pr) -> {
            PetType type = PetType.byId(id);
            // Entries of unknown types stay in the map and are written back on save, but they are
            // not touched.
            if (type == null) return;
            PetTraining.ensureRolled(type, pr);
            // If the cost curve changed, snap the bar to the pet's real requirement.
            pr.next = Progress.nextFor(type, pr.lvl);
            // A recomputed bar smaller than the stored exp is clamped only while sealed; otherwise
            // the surplus is consumed by the next addExp.
            if (pr.sealed()) pr.exp = Math.min(pr.exp, pr.next);
        });
        this.active = PetType.migrateId(active);
        this.last = PetType.migrateId(last);
        this.findTimer = findTimer;
        this.dayTimer = dayTimer;
        this.downPet = PetType.migrateId(downPet);
        this.downUntil = downUntil;
        this.counters = new HashMap<>(counters);
        this.mode = Mode.byIndex(mode);
    }

    public int counter(String key) {
        // Missing counters read as 0.
        return counters.getOrDefault(key, 0);
    }

    public void addCounter(String key, int amount) {
        // Creates the counter at amount or adds amount to it.
        counters.merge(key, amount, Integer::sum);
    }

    /** Ticks until the downed pet recovers; 0 for any other type or once recovered. */
    public long downTicks(PetType type, long gameTime) {
        // The result never goes negative, so a pet whose down time has passed reads 0.
        return type.id.equals(downPet) ? Math.max(0, downUntil - gameTime) : 0;
    }

    public boolean owns(PetType type) {
        return pets.containsKey(type.id);
    }

    public PetType activeType() {
        // Null when no pet is active or the stored id names no known type.
        return active.isEmpty() ? null : PetType.byId(active);
    }

    public Progress progress(PetType type) {
        // Null for an unowned type.
        return pets.get(type.id);
    }

    public int activeLevel() {
        Progress p = active.isEmpty() ? null : pets.get(active);
        // 0 when no pet is active or the active id is not owned.
        return p == null ? 0 : p.lvl;
    }
}

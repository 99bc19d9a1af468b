/*
 * Picks a random parrot loot stack for a player. load reads JSON from the config override or the
 * bundled resource and fills the static tables, replacing the earlier ones. roll uses local_share
 * as the chance to take the first local pool whose dimension, height, biome and structure
 * conditions all match the player's position; otherwise it uses the general list. A weighted
 * window then picks the entry, and its start slides toward the end of the list as the perk band
 * rises. The count is drawn between the entry's min and max.
 */
package de.milatec.pet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.milatec.MilaTec;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Parrot loot tables: a general list plus local pools bound to structures, biomes,
 * dimension and height. Loaded from the config override if present, otherwise from
 * the bundled default.
 */
public final class ParrotLoot {

    /**
     * A missing min defaults to 1 and a missing max defaults to min.
     */
    record Entry(Item item, int min, int max) {}

    /**
     * Null dimension or maxY, and empty structure or biome lists, place no constraint on where the
     * pool applies.
     */
    record Pool(String id, List<String> structures, List<String> biomes, String dimension, Integer maxY,
            List<Entry> items) {}

    /** weights of the slots in the pick window; the window slides along the list with the band */
    private static int[] window = {30, 10, 10, 10, 10, 10, 10, 4, 4, 1, 1};
    /**
     * These are the weights used when a local pool is chosen.
     */
    private static int[] localWindow = {40, 25, 15, 10, 6, 4};
    /**
     * This is the highest band. It is also the divisor in pick, so at band == maxBand the window
     * ends exactly at the last list entry.
     */
    private static int maxBand = 10;
    /**
     * Probability of using a matching local pool instead of the general list.
     */
    private static double localShare = 0.5;
    private static List<Entry> general = List.of();
    private static List<Pool> pools = List.of();

    private ParrotLoot() {}

    public static void load() {
        // The config-dir file takes precedence over the resource bundled in the jar.
        Path override = FabricLoader.getInstance().getConfigDir().resolve("milatec-parrot-loot.json");
        try {
            JsonObject root;
            if (Files.exists(override)) {
                try (Reader r = Files.newBufferedReader(override, StandardCharsets.UTF_8)) {
                    root = JsonParser.parseReader(r).getAsJsonObject();
                }
                MilaTec.LOGGER.info("Pet Companions: parrot loot from {}", override);
            } else {
                try (InputStream in = ParrotLoot.class.getResourceAsStream("/milatec/parrot_loot.json");
                        Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    root = JsonParser.parseReader(r).getAsJsonObject();
                }
            }
            parse(root);
        } catch (Exception e) {
            MilaTec.LOGGER.error("Pet Companions: could not load parrot loot", e);
        }
    }

    /**
     * Absent window arrays keep their current values, but absent max_band or local_share reset to
     * 10 and 0.5. The general and local arrays must be present.
     */
    private static void parse(JsonObject root) {
        if (root.has("window")) {
            window = ints(root.getAsJsonArray("window"));
        }
        if (root.has("local_window")) {
            localWindow = ints(root.getAsJsonArray("local_window"));
        }
        maxBand = root.has("max_band") ? root.get("max_band").getAsInt() : 10;
        localShare = root.has("local_share") ? root.get("local_share").getAsDouble() : 0.5;
        general = entries(root.getAsJsonArray("general"));
        List<Pool> ps = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray("local")) {
            JsonObject o = e.getAsJsonObject();
            ps.add(new Pool(o.get("id").getAsString(), strings(o, "structures"), strings(o, "biomes"),
                    o.has("dimension") ? o.get("dimension").getAsString() : null,
                    o.has("max_y") ? o.get("max_y").getAsInt() : null,
                    entries(o.getAsJsonArray("items"))));
        }
        pools = List.copyOf(ps);
    }

    private static int[] ints(JsonArray a) {
        int[] out = new int[a.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = a.get(i).getAsInt();
        }
        return out;
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                out.add(e.getAsString());
            }
        }
        // An absent key yields an empty list, which poolAt treats as no constraint.
        return List.copyOf(out);
    }

    private static List<Entry> entries(JsonArray a) {
        List<Entry> out = new ArrayList<>();
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(o.get("item").getAsString()));
            // The item registry returns air for unknown ids, so such entries are skipped with a
            // warning.
            if (item == Items.AIR) {
                MilaTec.LOGGER.warn("Pet Companions: unknown parrot loot item {}", o.get("item").getAsString());
                continue;
            }
            int min = o.has("min") ? o.get("min").getAsInt() : 1;
            out.add(new Entry(item, min, o.has("max") ? o.get("max").getAsInt() : min));
        }
        return List.copyOf(out);
    }

    /** one band per 10 perk levels, capped at maxBand */
    static int band(int perkLevel) {
        // For example, perk 57 gives band 5. Negative levels give 0, and high levels stop at
        // maxBand.
        return Math.min(maxBand, Math.max(0, perkLevel) / 10);
    }

    static ItemStack roll(ServerPlayer p, int perkLevel) {
        RandomSource rnd = p.getRandom();
        Pool local = poolAt(p.level(), p.blockPosition());
        List<Entry> list;
        int[] w;
        // The local pool is only considered when it has items. The random draw decides against
        // localShare.
        if (local != null && !local.items.isEmpty() && rnd.nextDouble() < localShare) {
            list = local.items;
            w = localWindow;
        } else {
            list = general;
            w = window;
        }
        if (list.isEmpty()) {
            return ItemStack.EMPTY;
        }
        Entry e = pick(list, w, band(perkLevel), rnd);
        // For min 2 and max 5 this is 2 + nextInt(4), giving 2 to 5. When max is below min,
        // nextInt(1) returns 0, so the count is min.
        return new ItemStack(e.item, e.min + rnd.nextInt(Math.max(1, e.max - e.min + 1)));
    }

    /** weighted pick inside the window, whose start moves toward the end of the list with the band */
    private static Entry pick(List<Entry> list, int[] w, int band, RandomSource rnd) {
        // Only as many weights as the list has entries are used.
        int slots = Math.min(w.length, list.size());
        // For example, with 30 entries, 11 slots, band 5 and maxBand 10, start = 19*5/10 = 9.
        int start = (list.size() - slots) * band / Math.max(1, maxBand);
        int total = 0;
        for (int i = 0; i < slots; i++) {
            total += w[i];
        }
        // With the default weights, total is 100. A draw of 35 drops 30 at slot 0, leaving 5, then
        // 10 at slot 1, going negative. That picks list index start + 1.
        int r = rnd.nextInt(Math.max(1, total));
        for (int i = 0; i < slots; i++) {
            r -= w[i];
            if (r < 0) {
                return list.get(start + i);
            }
        }
        // This is reached only when the weights sum to zero or less.
        return list.get(start);
    }

    /** first local pool whose conditions all hold at the position, or null */
    static Pool poolAt(ServerLevel level, BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        for (Pool pool : pools) {
            // && binds tighter than ||, so each clause reads as "the condition is set and fails".
            // File order decides which pool wins when several match.
            if (pool.dimension != null && !level.dimension().identifier().equals(Identifier.parse(pool.dimension))
                    || pool.maxY != null && pos.getY() > pool.maxY
                    || !pool.biomes.isEmpty() && !matchesBiome(biome, pool.biomes)
                    || !pool.structures.isEmpty() && !insideStructure(level, pos, pool.structures)) {
                continue;
            }
            return pool;
        }
        return null;
    }

    /** ids starting with '#' are tags */
    private static boolean matchesBiome(Holder<Biome> biome, List<String> ids) {
        for (String s : ids) {
            // A '#' prefix names a biome tag. Any other string is compared against the biome's
            // identifier.
            if (s.startsWith("#") ? biome.is(TagKey.create(Registries.BIOME, Identifier.parse(s.substring(1))))
                    : biome.is(Identifier.parse(s))) {
                return true;
            }
        }
        return false;
    }

    /** ids starting with '#' are tags; unknown ids are skipped */
    private static boolean insideStructure(ServerLevel level, BlockPos pos, List<String> ids) {
        Registry<Structure> reg = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        for (String s : ids) {
            HolderSet<Structure> set;
            if (s.startsWith("#")) {
                // Tags and ids missing from the registry are skipped rather than failing the
                // lookup.
                Optional<HolderSet.Named<Structure>> named = reg.get(TagKey.create(Registries.STRUCTURE,
                        Identifier.parse(s.substring(1))));
                if (named.isEmpty()) {
                    continue;
                }
                set = named.get();
            } else {
                Optional<Holder.Reference<Structure>> ref = reg.get(ResourceKey.create(Registries.STRUCTURE,
                        Identifier.parse(s)));
                if (ref.isEmpty()) {
                    continue;
                }
                set = HolderSet.direct(ref.get());
            }
            // isValid is true when a start of one of these structures is found at the position.
            if (level.structureManager().getStructureAt(pos, set).isValid()) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for Minecraft's StructureManager: the structures placed in a level, as centre and radius.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    /** Host side: places a structure. */
    public StructureStart place(Holder<Structure> structure, BlockPos center, int radius) {
        StructureStart s = new StructureStart(structure, center, radius);
        starts.add(s);
        return s;
    }

    /**
     * Matches by distance from a centre within a radius, in placement order; Minecraft's version
     * tests the start's bounding box instead.
     */
    public StructureStart getStructureAt(BlockPos pos, HolderSet<Structure> set) {
        for (StructureStart s : starts)
            if (set.contains(s.structure()) && s.center().distSqr(pos) <= (double) s.radius() * s.radius()) return s;
        return StructureStart.INVALID_START;
    }

    public BlockPos findNearest(Level level, TagKey<Structure> tag, BlockPos from, int range) {
        BlockPos best = null;
        for (StructureStart s : starts) {
            if (!s.structure().is(tag) || s.center().distSqr(from) > (double) range * range) continue;
            if (best == null || s.center().distSqr(from) < best.distSqr(from)) best = s.center();
        }
        return best;
    }
}

// Stand-in for Minecraft's StructureStart.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public record StructureStart(Holder<Structure> structure, BlockPos center, int radius) {
    public static final StructureStart INVALID_START = new StructureStart(null, BlockPos.ZERO, -1);

    public boolean isValid() {
        return structure != null;
    }
}

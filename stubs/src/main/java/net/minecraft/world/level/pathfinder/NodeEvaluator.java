// Stand-in for Minecraft's NodeEvaluator: walkable means free space over a solid block.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class NodeEvaluator {
    public PathType getPathType(Mob mob, BlockPos pos) {
        Level level = mob.level();
        if (level.getBlockState(pos).isSolid() || level.getBlockState(pos.above()).isSolid()) return PathType.BLOCKED;
        if (!level.getFluidState(pos).isEmpty()) return PathType.WATER;
        return level.getBlockState(pos.below()).isSolid() ? PathType.WALKABLE : PathType.OPEN;
    }
}

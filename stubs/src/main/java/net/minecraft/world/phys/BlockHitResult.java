// Stand-in for Minecraft's BlockHitResult: the block a player's click or crosshair hit, or a miss.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;
    private final boolean miss;

    public BlockHitResult(BlockPos blockPos) {
        this(blockPos, false);
    }

    private BlockHitResult(BlockPos blockPos, boolean miss) {
        this.blockPos = blockPos;
        this.miss = miss;
    }

    /** Nothing within reach, looking out from the block at pos. */
    public static BlockHitResult miss(BlockPos pos) {
        return new BlockHitResult(pos, true);
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    @Override
    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}

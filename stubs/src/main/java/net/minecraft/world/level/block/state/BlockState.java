// Stand-in for Minecraft's BlockState: a block with property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final Map<IntegerProperty, Integer> values;

    public BlockState(Block block) {
        this(block, Map.of());
    }

    private BlockState(Block block, Map<IntegerProperty, Integer> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.wrapAsHolder(block).is(tag);
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean isSolid() {
        return block.properties().solid;
    }

    public FluidState getFluidState() {
        return FluidState.of(this);
    }

    /** A random tick: a crop ages by one up to its maximum; bamboo, sugar cane and cactus grow one block up into free air, up to three high. */
    public void randomTick(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        if (block instanceof CropBlock) {
            if (getValue(CropBlock.AGE) < CropBlock.AGE.max()) level.setBlock(pos, setValue(CropBlock.AGE, getValue(CropBlock.AGE) + 1), 2);
            return;
        }
        if (!is(Blocks.BAMBOO) && !is(Blocks.SUGAR_CANE) && !is(Blocks.CACTUS)) return;
        if (!level.getBlockState(pos.above()).isAir() || level.getBlockState(pos.below(2)).is(block)) return;
        level.setBlock(pos.above(), block.defaultBlockState(), 3);
    }

    /**
     * An unset property reads as its minimum here, unlike Minecraft, which throws for a property
     * the state does not have.
     */
    public Integer getValue(IntegerProperty property) {
        return values.getOrDefault(property, property.min());
    }

    /**
     * Builds a new, unchecked state on each call, so equal states are not the same object;
     * Minecraft returns shared, interned states.
     */
    public BlockState setValue(IntegerProperty property, int value) {
        Map<IntegerProperty, Integer> copy = new HashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    @Override
    public String toString() {
        return block + (values.isEmpty() ? "" : values.toString());
    }
}

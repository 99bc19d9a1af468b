// Stand-in for Minecraft's FluidState: the fluid in a block.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public record FluidState(Fluid fluid) {
    public static FluidState of(BlockState state) {
        return new FluidState(state.is(Blocks.WATER) ? Fluids.WATER : state.is(Blocks.LAVA) ? Fluids.LAVA : Fluids.EMPTY);
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.wrapAsHolder(fluid).is(tag);
    }

    public Fluid getType() {
        return fluid;
    }
}

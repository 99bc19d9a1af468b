// Stand-in for Minecraft's BlockEntity: the extra data of a block (passed to PlayerBlockBreakEvents, may be null).
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}

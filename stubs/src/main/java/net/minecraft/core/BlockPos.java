// Stand-in for Minecraft's BlockPos.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public class BlockPos {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(Vec3 v) {
        return containing(v.x, v.y, v.z);
    }

    /**
     * Builds a list of fresh positions with z varying fastest; the game yields one reused mutable
     * position, with x varying fastest, so callers there must call immutable() to keep one.
     */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        List<BlockPos> out = new ArrayList<>();
        for (int i = Math.min(a.x, b.x); i <= Math.max(a.x, b.x); i++)
            for (int j = Math.min(a.y, b.y); j <= Math.max(a.y, b.y); j++)
                for (int k = Math.min(a.z, b.z); k <= Math.max(a.z, b.z); k++) out.add(new BlockPos(i, j, k));
        return out;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos above() {
        return offset(0, 1, 0);
    }

    public BlockPos above(int n) {
        return offset(0, n, 0);
    }

    public BlockPos below() {
        return offset(0, -1, 0);
    }

    public BlockPos below(int n) {
        return offset(0, -n, 0);
    }

    public BlockPos immutable() {
        return this;
    }

    public double distSqr(BlockPos o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}

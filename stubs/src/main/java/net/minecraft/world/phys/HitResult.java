// Stand-in for Minecraft's HitResult: what a click or the crosshair hit, and of which type.
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}

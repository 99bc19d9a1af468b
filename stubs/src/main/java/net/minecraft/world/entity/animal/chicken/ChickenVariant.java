// Stand-in for Minecraft's ChickenVariant.
package net.minecraft.world.entity.animal.chicken;

public record ChickenVariant(String name) {
}

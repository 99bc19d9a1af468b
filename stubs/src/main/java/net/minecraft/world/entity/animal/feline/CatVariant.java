// Stand-in for Minecraft's CatVariant.
package net.minecraft.world.entity.animal.feline;

public record CatVariant(String name) {
}

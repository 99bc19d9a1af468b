// Stand-in for Minecraft's particle types (simple particles are their own options).
package net.minecraft.core.particles;

public class ParticleType implements ParticleOptions {
}

// Stand-in for Minecraft's ParticleTypes (the particles the mod shows).
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Only eight particle types are defined in this stub, while Minecraft's ParticleTypes also has
 * many others, such as FLAME and SMOKE.
 */
public final class ParticleTypes {
    public static final SimpleParticleType ENCHANT = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "enchant", new SimpleParticleType());
    public static final SimpleParticleType END_ROD = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "end_rod", new SimpleParticleType());
    public static final SimpleParticleType HAPPY_VILLAGER = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "happy_villager", new SimpleParticleType());
    public static final SimpleParticleType POOF = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "poof", new SimpleParticleType());
    public static final SimpleParticleType PORTAL = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "portal", new SimpleParticleType());
    public static final SimpleParticleType REVERSE_PORTAL = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "reverse_portal", new SimpleParticleType());
    public static final SimpleParticleType SONIC_BOOM = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "sonic_boom", new SimpleParticleType());
    public static final SimpleParticleType SPLASH = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "splash", new SimpleParticleType());

    private ParticleTypes() {
    }
}

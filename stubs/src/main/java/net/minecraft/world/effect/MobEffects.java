// Stand-in for Minecraft's MobEffects (the effects the mod gives).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class MobEffects {
    public static final Holder<MobEffect> CONDUIT_POWER = register("conduit_power", true);
    public static final Holder<MobEffect> DOLPHINS_GRACE = register("dolphins_grace", true);
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", true);
    /**
     * Counted as beneficial here, whereas Minecraft puts glowing in the neutral category.
     */
    public static final Holder<MobEffect> GLOWING = register("glowing", true);
    public static final Holder<MobEffect> HERO_OF_THE_VILLAGE = register("hero_of_the_village", true);
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", true);
    public static final Holder<MobEffect> REGENERATION = register("regeneration", true);
    public static final Holder<MobEffect> SATURATION = register("saturation", true);
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", true);
    public static final Holder<MobEffect> SPEED = register("speed", true);
    public static final Holder<MobEffect> STRENGTH = register("strength", true);
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", true);
    public static final Holder<MobEffect> DARKNESS = register("darkness", false);
    public static final Holder<MobEffect> NAUSEA = register("nausea", false);
    public static final Holder<MobEffect> POISON = register("poison", false);
    public static final Holder<MobEffect> WEAKNESS = register("weakness", false);
    public static final Holder<MobEffect> WITHER = register("wither", false);

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String id, boolean beneficial) {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(Registry.register(BuiltInRegistries.MOB_EFFECT, id, new MobEffect(beneficial)));
    }
}

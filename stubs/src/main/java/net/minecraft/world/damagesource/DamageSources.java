// Stand-in for Minecraft's DamageSources: builds sources from the level's damage type registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> types;

    public DamageSources(Registry<DamageType> types) {
        this.types = types;
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(types.getOrThrow(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(types.getOrThrow(key), direct, causing);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player, player);
    }

    public DamageSource thorns(Entity entity) {
        return source(DamageTypes.THORNS, entity, entity);
    }

    public DamageSource sonicBoom(Entity entity) {
        return source(DamageTypes.SONIC_BOOM, entity, entity);
    }

    /**
     * Always the fireball type here, whereas Minecraft uses the unattributed fireball type when
     * the owner is null.
     */
    public DamageSource fireball(Entity fireball, Entity owner) {
        return source(DamageTypes.FIREBALL, fireball, owner);
    }

    public DamageSource enderPearl(Entity pearl, Entity owner) {
        return source(DamageTypes.ENDER_PEARL, pearl, owner);
    }

    public DamageSource mobProjectile(Entity projectile, LivingEntity owner) {
        return source(DamageTypes.MOB_PROJECTILE, projectile, owner);
    }

    /**
     * Always the explosion type here, whereas Minecraft picks the player explosion type when both
     * entities are given.
     */
    public DamageSource explosion(Entity direct, Entity causing) {
        return source(DamageTypes.EXPLOSION, direct, causing);
    }
}

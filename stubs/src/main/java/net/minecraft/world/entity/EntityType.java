// Stand-in for Minecraft's EntityType: a factory with size, health and ambient sound.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final float width;
    private final float height;
    /**
     * The game keeps no health or ambient sound on an entity type; it takes them from attribute
     * defaults and from each mob class.
     */
    private final float maxHealth;
    private final SoundEvent ambientSound;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory, float width, float height, float maxHealth,
                      SoundEvent ambientSound) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
        this.ambientSound = ambientSound;
    }

    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.apply(this, level);
    }

    /** Host side: creates the entity at a position and adds it to the level. */
    public T spawn(ServerLevel level, double x, double y, double z) {
        T e = create(level, EntitySpawnReason.COMMAND);
        e.setPos(x, y, z);
        level.addFreshEntity(e);
        return e;
    }

    public static Identifier getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this).is(tag);
    }

    public String getDescriptionId() {
        Identifier id = getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public float maxHealth() {
        return maxHealth;
    }

    public SoundEvent ambientSound() {
        return ambientSound;
    }

    @Override
    public String toString() {
        return String.valueOf(getKey(this));
    }
}

// Stand-in for Minecraft's BlockBehaviour and its Properties.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    /**
     * Nothing here checks that setId was called; Minecraft's constructor fails when a block's id
     * is not set.
     */
    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    public static class Properties {
        ResourceKey<Block> id;
        MapColor mapColor = MapColor.NONE;
        float strength;
        SoundType sound = SoundType.STONE;
        boolean solid = true;
        boolean occlusion = true;
        boolean requiresTool;
        ToIntFunction<BlockState> light = s -> 0;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties mapColor(MapColor color) {
            mapColor = color;
            return this;
        }

        public Properties strength(float strength) {
            this.strength = strength;
            return this;
        }

        public Properties sound(SoundType sound) {
            this.sound = sound;
            return this;
        }

        public Properties noOcclusion() {
            occlusion = false;
            return this;
        }

        /**
         * Clears only the collision flag; Minecraft's noCollision also turns occlusion off.
         */
        public Properties noCollision() {
            solid = false;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            requiresTool = true;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> light) {
            this.light = light;
            return this;
        }
    }
}

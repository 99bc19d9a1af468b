// Stand-in for Minecraft's Level: blocks (stone below y 64, air above unless set), entities, biome, time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements AttachmentTarget {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    public static final int GROUND_Y = 64;

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, ResourceKey<Biome>> biomes = new HashMap<>();
    private ResourceKey<Biome> defaultBiome = Biomes.PLAINS;
    protected final List<Entity> entities = new ArrayList<>();
    protected final RandomSource random = RandomSource.create();
    protected long gameTime;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean clientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.damageSources = new DamageSources(registryAccess.lookupOrThrow(Registries.DAMAGE_TYPE));
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> key(String id) {
        return ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace(id));
    }

    @Override
    public Map<AttachmentType<?>, Object> standin$attachments() {
        return attachments;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    public MinecraftServer getServer() {
        return null;
    }

    /**
     * Fixed for every dimension, unlike Minecraft, where it comes from the dimension type and is 0
     * in the Nether and the End.
     */
    public int getMinY() {
        return -64;
    }

    // blocks and biomes

    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        if (s != null) return s;
        return (pos.getY() < GROUND_Y ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    /**
     * Flags are ignored and it always returns true, unlike Minecraft, which returns false outside
     * the build height or when the state is unchanged and updates neighbours.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos.immutable(), state);
        return true;
    }

    /**
     * Always leaves air and ignores moved, unlike Minecraft, which leaves the block's fluid in
     * place.
     */
    public boolean removeBlock(BlockPos pos, boolean moved) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return registryAccess.lookupOrThrow(Registries.BIOME).getOrThrow(biomes.getOrDefault(pos, defaultBiome));
    }

    /** Host side: the biome everywhere, or at one block. */
    public void setBiome(ResourceKey<Biome> biome) {
        defaultBiome = biome;
    }

    public void setBiome(BlockPos pos, ResourceKey<Biome> biome) {
        biomes.put(pos, biome);
    }

    /**
     * Tests only whether any whole cell the box touches is solid, ignoring block shapes, other
     * entities, the world border and the entity argument, all of which Minecraft checks.
     */
    public boolean noCollision(Entity e, AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
                    if (getBlockState(new BlockPos(x, y, z)).isSolid()) return false;
        return true;
    }

    // entities

    public List<Entity> entityList() {
        return entities;
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    public boolean addFreshEntity(Entity e) {
        e.setLevel(this);
        if (!entities.contains(e)) entities.add(e);
        return true;
    }

    public void removeEntity(Entity e) {
        entities.remove(e);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities))
            if (cls.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(cls.cast(e))) out.add(cls.cast(e));
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) {
        return getEntitiesOfClass(cls, box, e -> true);
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    public Player getNearestPlayer(Entity from, double range) {
        Player best = null;
        for (Player p : players()) {
            double d = p.distanceToSqr(from);
            // A negative range is squared, so -1 finds only players within 1 block, unlike
            // Minecraft, where a negative range means no limit.
            if (d <= range * range && (best == null || d < best.distanceToSqr(from))) best = p;
        }
        return best;
    }

    // effects without gameplay: sounds, particles, level events

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /**
     * This, the coordinate playSound and broadcastEntityEvent do nothing here, whereas Minecraft
     * plays these effects or sends them to clients.
     */
    public void levelEvent(Entity except, int type, BlockPos pos, int data) {
    }

    public void broadcastEntityEvent(Entity e, byte event) {
    }
}

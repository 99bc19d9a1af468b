// Stand-in for Minecraft's ServerLevel: ticks its entities, tracks which players see them, places structures.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.level.levelgen.structure.Structure;

public class ServerLevel extends Level {
    public static final BlockPos END_SPAWN_POINT = new BlockPos(100, 50, 0);
    /**
     * One range applies to every entity here; Minecraft uses each entity type's own tracking
     * range, bounded by the view distance.
     */
    private static final double TRACKING_RANGE = 64;
    private final MinecraftServer server;
    private final long seed;
    private final StructureManager structureManager = new StructureManager();
    private final EnderDragonFight dragonFight;
    private final Map<Entity, Set<ServerPlayer>> tracking = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.seed = seed;
        this.dragonFight = dimension == END ? new EnderDragonFight() : null;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public long getSeed() {
        return seed;
    }

    /** The overworld's day clock, the same as the game time here. */
    public long getOverworldClockTime() {
        return server.overworld().getGameTime();
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public EnderDragonFight getDragonFight() {
        return dragonFight;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) super.players();
    }

    /** Adds the entity and fires ENTITY_LOAD, as the game does for a fresh entity. */
    @Override
    public boolean addFreshEntity(Entity e) {
        // This always returns true; Minecraft returns false when the entity cannot be added, for
        // example on a duplicate UUID.
        super.addFreshEntity(e);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(e, this);
        return true;
    }

    @Override
    public void removeEntity(Entity e) {
        super.removeEntity(e);
        tracking.remove(e);
    }

    public Collection<ServerPlayer> trackingPlayers(Entity e) {
        return tracking.getOrDefault(e, Set.of());
    }

    /** One game tick: time, every entity's tick, then tracking. */
    public void tick() {
        gameTime++;
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved() && e.level() == this) e.tick();
        }
        updateTracking();
    }

    private void updateTracking() {
        List<ServerPlayer> players = players();
        for (Entity e : new ArrayList<>(entities)) {
            Set<ServerPlayer> set = tracking.computeIfAbsent(e, k -> new HashSet<>());
            set.removeIf(p -> p.isRemoved() || p.level() != this || p.distanceToSqr(e) > TRACKING_RANGE * TRACKING_RANGE);
            for (ServerPlayer p : players) {
                if (p == e || set.contains(p) || p.distanceToSqr(e) > TRACKING_RANGE * TRACKING_RANGE) continue;
                set.add(p);
                EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(e, p);
            }
        }
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Nothing is sent; Minecraft sends the particles to nearby players and returns how many
        // players it reached, not the particle count.
        return count;
    }

    public BlockPos findNearestMapStructure(TagKey<Structure> tag, BlockPos from, int radius, boolean skipKnown) {
        return structureManager.findNearest(this, tag, from, radius * 16);
    }

}

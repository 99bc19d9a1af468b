// Stand-in for Fabric API's PlayerLookup.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    /** The players that currently track (see) the entity, as the entity's level keeps them. */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        return entity.trackingPlayers();
    }
}

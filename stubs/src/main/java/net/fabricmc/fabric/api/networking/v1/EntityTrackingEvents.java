// Stand-in for Fabric API's EntityTrackingEvents.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EntityTrackingEvents {
    private EntityTrackingEvents() {
    }

    /** Fired by the host when a player starts tracking (comes into range of) an entity. */
    public static final Event<StartTracking> START_TRACKING = Event.create(StartTracking.class, listeners -> (tracked, player) -> {
        for (StartTracking l : listeners) l.onStartTracking(tracked, player);
    });

    @FunctionalInterface
    public interface StartTracking {
        void onStartTracking(Entity trackedEntity, ServerPlayer player);
    }
}

// Stand-in for Fabric API's ServerEntityEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class ServerEntityEvents {
    private ServerEntityEvents() {
    }

    /** Fired by the host when an entity is added to (or loaded into) a server level. */
    public static final Event<Load> ENTITY_LOAD = Event.create(Load.class, listeners -> (entity, level) -> {
        for (Load l : listeners) l.onLoad(entity, level);
    });

    @FunctionalInterface
    public interface Load {
        void onLoad(Entity entity, ServerLevel level);
    }
}

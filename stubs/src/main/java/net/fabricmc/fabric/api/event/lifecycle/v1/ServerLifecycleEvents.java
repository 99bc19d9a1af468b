// Stand-in for Fabric API's ServerLifecycleEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    private ServerLifecycleEvents() {
    }

    /** Fired by the host when the server starts, before the first tick. */
    public static final Event<ServerStarting> SERVER_STARTING = Event.create(ServerStarting.class, listeners -> server -> {
        for (ServerStarting l : listeners) l.onServerStarting(server);
    });

    /** Fired by the host when the server begins to stop, before the worlds are saved. */
    public static final Event<ServerStopping> SERVER_STOPPING = Event.create(ServerStopping.class, listeners -> server -> {
        for (ServerStopping l : listeners) l.onServerStopping(server);
    });

    @FunctionalInterface
    public interface ServerStarting {
        void onServerStarting(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}

// Stand-in for Fabric API's ServerPlayNetworking.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Server side of the payload channel; the one-process transport is {@link standin.Net}. */
public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /**
     * Registers the server's handler for a serverbound payload type (which must be registered in
     * {@link PayloadTypeRegistry#serverboundPlay()} first). Returns false if the type already has one.
     * The handler runs on the server thread.
     */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.serverboundPlay().codec(type.id()) == null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is not registered as serverbound play");
        }
        return standin.Net.registerServerReceiver(type.id(), handler);
    }

    /** Encodes the payload with its registered codec and hands the decoded copy to the player's client. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        standin.Net.toClient(player, payload);
    }

    /** True once the client side has registered a receiver for the type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return standin.Net.hasClientReceiver(type.id());
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        /** The player who sent the payload. */
        ServerPlayer player();
    }
}

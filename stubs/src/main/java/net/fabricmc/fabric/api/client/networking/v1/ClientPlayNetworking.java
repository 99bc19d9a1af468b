// Stand-in for Fabric API's ClientPlayNetworking.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client side of the payload channel; the one-process transport is {@link standin.Net}. */
public final class ClientPlayNetworking {
    private static final Context CONTEXT = Minecraft::getInstance;

    private ClientPlayNetworking() {
    }

    /**
     * Registers the client's handler for a clientbound payload type (which must be registered in
     * {@link PayloadTypeRegistry#clientboundPlay()} first). Returns false if the type already has one.
     */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.clientboundPlay().codec(type.id()) == null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is not registered as clientbound play");
        }
        @SuppressWarnings("unchecked")
        boolean added = standin.Net.registerClientReceiver(type.id(), p -> handler.receive((T) p, CONTEXT));
        return added;
    }

    /** Sends the payload to the server as the client's player; not connected is an error. */
    public static void send(CustomPacketPayload payload) {
        if (standin.Net.clientPlayer() == null) throw new IllegalStateException("Cannot send payloads when not in game");
        standin.Net.toServer(payload);
    }

    /** True while connected to a server that registered a receiver for the type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return standin.Net.clientPlayer() != null && standin.Net.hasServerReceiver(type.id());
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        Minecraft client();
    }
}

// Stand-in for the game's network connection: payloads and packets between the server and the one client, in one process.
package standin;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Host side of networking. Every payload crosses a real byte buffer: it is encoded with the codec
 * registered in {@link PayloadTypeRegistry} and decoded again, and the decoded copy is delivered.
 * <ul>
 * <li>Server to client: {@code ServerPlayNetworking.send} and {@code connection.send(packet)} reach the
 * client only when the target is the client's player ({@link #setClientPlayer}, compared by UUID, so a
 * respawned player object still counts). Payloads go to the receiver the client registered with
 * {@link #registerClientReceiver}; vanilla packets go to {@link #setClientPacketHandler}.</li>
 * <li>Client to server: {@link #toServer} decodes the payload and runs the server receiver, on the
 * server thread, as the client's player.</li>
 * <li>{@link #listen} sees every decoded payload and packet sent to any player.</li>
 * </ul>
 */
public final class Net {
    private static final Map<Identifier, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS = new ConcurrentHashMap<>();
    private static final Map<Identifier, Consumer<CustomPacketPayload>> CLIENT_RECEIVERS = new ConcurrentHashMap<>();
    private static final List<BiConsumer<ServerPlayer, Object>> LISTENERS = new CopyOnWriteArrayList<>();
    private static final List<BiConsumer<ServerPlayer, CustomPacketPayload>> SERVERBOUND_LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile ServerPlayer clientPlayer;
    private static volatile Consumer<Packet> clientPackets;

    private Net() {
    }

    // ---- connection ----

    /** The server-side player the client is connected as; null when the client is not connected. */
    public static void setClientPlayer(ServerPlayer player) {
        clientPlayer = player;
    }

    public static ServerPlayer clientPlayer() {
        return clientPlayer;
    }

    /** Where vanilla packets sent to the client's player go (for example the client's world). */
    public static void setClientPacketHandler(Consumer<Packet> handler) {
        clientPackets = handler;
    }

    /** Sees every payload (decoded copy) and packet sent to any player. */
    public static void listen(BiConsumer<ServerPlayer, Object> listener) {
        LISTENERS.add(listener);
    }

    /** Sees every payload (decoded copy) a client sends to the server, with the sending player. */
    public static void listenServerbound(BiConsumer<ServerPlayer, CustomPacketPayload> listener) {
        SERVERBOUND_LISTENERS.add(listener);
    }

    private static boolean isClient(ServerPlayer player) {
        ServerPlayer c = clientPlayer;
        return c != null && player != null && (c == player || c.getUUID().equals(player.getUUID()));
    }

    // ---- receivers ----

    /** Called by ServerPlayNetworking.registerGlobalReceiver; false if the id already has a receiver. */
    public static boolean registerServerReceiver(Identifier id, ServerPlayNetworking.PlayPayloadHandler<?> handler) {
        return SERVER_RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** Client side: registers the receiver of a clientbound payload id; false if it already has one. */
    public static boolean registerClientReceiver(Identifier id, Consumer<CustomPacketPayload> receiver) {
        return CLIENT_RECEIVERS.putIfAbsent(id, receiver) == null;
    }

    /** Client side: removes the receiver of a clientbound payload id. */
    public static void unregisterClientReceiver(Identifier id) {
        CLIENT_RECEIVERS.remove(id);
    }

    /** True once the client registered a receiver for the id (what ServerPlayNetworking.canSend asks). */
    public static boolean hasClientReceiver(Identifier id) {
        return CLIENT_RECEIVERS.containsKey(id);
    }

    /** True once the server registered a receiver for the id (what the client's canSend asks). */
    public static boolean hasServerReceiver(Identifier id) {
        return SERVER_RECEIVERS.containsKey(id);
    }

    // ---- transport ----

    /** Server to client: encodes and decodes the payload, then delivers the copy if the player is the client's. */
    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload copy = roundTrip(PayloadTypeRegistry.clientboundPlay(), payload, "clientbound");
        for (BiConsumer<ServerPlayer, Object> l : LISTENERS) l.accept(player, copy);
        if (!isClient(player)) return;
        Consumer<CustomPacketPayload> receiver = CLIENT_RECEIVERS.get(copy.type().id());
        if (receiver != null) receiver.accept(copy);
    }

    /** Server to client: a vanilla packet (called by ServerGamePacketListenerImpl.send). */
    public static void toClient(ServerPlayer player, Packet packet) {
        for (BiConsumer<ServerPlayer, Object> l : LISTENERS) l.accept(player, packet);
        Consumer<Packet> handler = clientPackets;
        if (handler != null && isClient(player)) handler.accept(packet);
    }

    /**
     * Client to server, as the client's player: encodes and decodes the payload, then runs the
     * server receiver of its type on the server thread (queued with {@code server.execute} when
     * called from another thread). Returns false when no client is connected or the type has no
     * server receiver.
     */
    public static boolean toServer(CustomPacketPayload payload) {
        ServerPlayer from = clientPlayer;
        if (from == null) return false;
        MinecraftServer server = from.level().getServer();
        if (server != null) {
            ServerPlayer now = server.getPlayerList().getPlayer(from.getUUID());
            if (now != null) from = now;
        }
        return toServer(from, payload);
    }

    /** Client to server as the given player (see {@link #toServer(CustomPacketPayload)}). */
    public static boolean toServer(ServerPlayer from, CustomPacketPayload payload) {
        CustomPacketPayload copy = roundTrip(PayloadTypeRegistry.serverboundPlay(), payload, "serverbound");
        for (BiConsumer<ServerPlayer, CustomPacketPayload> l : SERVERBOUND_LISTENERS) l.accept(from, copy);
        @SuppressWarnings("unchecked")
        ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload> handler =
                (ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) SERVER_RECEIVERS.get(copy.type().id());
        if (handler == null) return false;
        ServerPlayNetworking.Context context = () -> from;
        MinecraftServer server = from.level().getServer();
        if (server == null || server.isSameThread()) handler.receive(copy, context);
        else server.execute(() -> handler.receive(copy, context));
        return true;
    }

    /** Writes the payload with the codec registered for its type and reads it back from the bytes. */
    public static CustomPacketPayload roundTrip(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, CustomPacketPayload payload, String direction) {
        Identifier id = payload.type().id();
        @SuppressWarnings("unchecked")
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registry.codec(id);
        if (codec == null) throw new IllegalArgumentException("Payload type " + id + " is not registered as " + direction + " play");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        try {
            codec.encode(buf, payload);
            CustomPacketPayload copy = codec.decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
            }
            return copy;
        } finally {
            buf.release();
        }
    }
}

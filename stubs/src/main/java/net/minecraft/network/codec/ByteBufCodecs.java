// Stand-in for Minecraft's ByteBufCodecs: stream codecs of the basic wire types.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    private ByteBufCodecs() {
    }

    /** One byte, 0 or 1. */
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of((buf, v) -> buf.writeBoolean(v), ByteBuf::readBoolean);
    /** Four bytes, big-endian. */
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of((buf, v) -> buf.writeInt(v), ByteBuf::readInt);
    /** One to five bytes, seven bits each. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    /** Var-int byte length and UTF-8 bytes, at most 32767 chars. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, s) -> FriendlyByteBuf.writeUtf(buf, s, 32767), buf -> FriendlyByteBuf.readUtf(buf, 32767));

    /** A var-int count, then each element; decodes to a mutable list. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> StreamCodec.of((buf, list) -> {
            FriendlyByteBuf.writeVarInt(buf, list.size());
            for (V v : list) element.encode(buf, v);
        }, buf -> {
            int n = FriendlyByteBuf.readVarInt(buf);
            if (n < 0) throw new IllegalStateException("Negative list size " + n);
            List<V> out = new ArrayList<>(Math.min(n, 1024));
            for (int i = 0; i < n; i++) out.add(element.decode(buf));
            return out;
        });
    }
}

// Stand-in for NeoForge (stubs/): written from the mod's calls only, not from the real source.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The play channels: a serverbound channel is negotiated when the server registered it, a
 * clientbound one when the client also gave it a handler.
 */
public class NetworkRegistry {
    private static final class Channel {
        StreamCodec<? super RegistryFriendlyByteBuf, ?> codec;
        IPayloadHandler<?> serverHandler, clientHandler;
        boolean clientbound;
    }
    private static final Map<Identifier, Channel> channels = new HashMap<>();

    static void add(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler, boolean clientbound) {
        if (channels.containsKey(type.id()) && channels.get(type.id()).codec != null) throw new IllegalStateException("Duplicate payload " + type.id());
        Channel channel = channels.computeIfAbsent(type.id(), id -> new Channel());
        channel.codec = codec;
        channel.serverHandler = handler;
        channel.clientbound = clientbound;
    }

    public static void addClientHandler(CustomPacketPayload.Type<?> type, IPayloadHandler<?> handler) {
        channels.computeIfAbsent(type.id(), id -> new Channel()).clientHandler = handler;
    }

    /**
     * The connection argument is ignored here, and the answer comes only from global registration:
     * a clientbound channel counts once a codec was registered and the client added a handler.
     * NeoForge instead checks what was negotiated for the given connection.
     */
    public static boolean hasChannel(ServerGamePacketListenerImpl connection, Identifier id) {
        Channel channel = channels.get(id);
        return channel != null && channel.codec != null && channel.clientbound && channel.clientHandler != null;
    }

    /**
     * Likewise, any serverbound channel with a codec counts here, whatever the other end
     * registered.
     */
    public static boolean hasChannel(ClientPacketListener connection, Identifier id) {
        Channel channel = channels.get(id);
        return channel != null && channel.codec != null && !channel.clientbound;
    }

    public static int channelCount() { return (int) channels.values().stream().filter(c -> c.codec != null).count(); }

    /** Encodes a payload to bytes, as it would cross the wire. */
    @SuppressWarnings("unchecked")
    public static byte[] encode(CustomPacketPayload payload) {
        Channel channel = channels.get(payload.type().id());
        if (channel == null || channel.codec == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(new byte[0]);
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) channel.codec).encode(buf, payload);
        return buf.written();
    }

    /** Decodes the bytes on the receiving side and hands the payload to that side's handler. */
    @SuppressWarnings("unchecked")
    public static void receive(Identifier id, byte[] bytes, Player receiver, boolean onServer) {
        Channel channel = channels.get(id);
        IPayloadHandler<Object> handler = (IPayloadHandler<Object>) (onServer ? channel.serverHandler : channel.clientHandler);
        if (handler == null) throw new IllegalStateException("No " + (onServer ? "server" : "client") + " handler for " + id);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(bytes);
        Object payload = channel.codec.decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        handler.handle(payload, () -> receiver);
    }
}

// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** The client's end of the connection: what it sends is handled for its player on the server. */
public class ClientPacketListener {
    public final Connection connection;
    /** The player this connection speaks for on the server. */
    private final ServerPlayer peer;

    public ClientPacketListener(Connection connection, ServerPlayer peer) {
        this.connection = connection;
        this.peer = peer;
    }

    public void send(CustomPacketPayload payload) {
        byte[] bytes = NetworkRegistry.encode(payload);
        connection.sendToServer(() -> NetworkRegistry.receive(payload.type().id(), bytes, peer, true));
    }
    public void send(ServerboundSetCarriedItemPacket packet) {
        // Sets any slot, unlike Minecraft's server, which ignores one outside the hotbar.
        connection.sendToServer(() -> peer.getInventory().setSelectedSlot(packet.slot()));
    }
    /** Anything else the client sends: run for the server's player at the server's next tick. */
    public void send(java.util.function.Consumer<ServerPlayer> packet) {
        connection.sendToServer(() -> packet.accept(peer));
    }
}

// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** The server's end of one player's connection: what the server sends to that player's client. */
public class ServerGamePacketListenerImpl {
    private final Connection connection;
    private final Minecraft client;

    public ServerGamePacketListenerImpl(Connection connection, Minecraft client) {
        this.connection = connection;
        this.client = client;
    }

    public void send(CustomPacketPayload payload) {
        byte[] bytes = NetworkRegistry.encode(payload);
        connection.sendToClient(() -> NetworkRegistry.receive(payload.type().id(), bytes, client.player, false));
    }
    /** A block changed on the server; the client level gets it through setBlock. */
    public void sendBlock(BlockPos pos, BlockState state) {
        BlockPos at = pos.immutable();
        connection.sendToClient(() -> { if (client.level != null) client.level.setBlock(at, state, 19, 512); });
    }
    /** A chat line (overlay=false) or an action-bar line (overlay=true). */
    public void sendMessage(Component message, boolean overlay) {
        // Sends plain text only; Minecraft sends the full styled component.
        String text = message.getString();
        connection.sendToClient(() -> client.tell((overlay ? "[overlay] " : "[chat] ") + text));
    }
    /** One slot of the player's inventory menu (menu slot numbering: 9-35 main, 36-44 hotbar, 45 offhand). */
    public void sendSlot(int menuSlot, ItemStack stack) {
        ItemStack copy = stack.copy();
        connection.sendToClient(() -> { if (client.player != null) client.player.inventoryMenu.getSlot(menuSlot).set(copy); });
    }
    /** The server opens the sign editor at pos on the client. */
    public void openSignEditor(BlockPos pos) {
        // Only logs a line; Minecraft opens the editor screen.
        connection.sendToClient(() -> client.tell("[screen] Sign editor at " + pos.getX() + " " + pos.getY() + " " + pos.getZ()));
    }
}

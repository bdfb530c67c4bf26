// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/** The server's player; what it is told goes through its connection. */
public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }

    /** A chat line, or an action-bar line when overlay is true. */
    public void sendSystemMessage(Component message, boolean overlay) { connection.sendMessage(message, overlay); }
}

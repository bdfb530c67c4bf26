// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The server's copy of a level; block changes go out to its players. */
public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    @Override public void sendBlockUpdated(BlockPos pos, BlockState previous, BlockState next, int flags) {
        // Goes to every player at once; Minecraft batches updates per tick to chunk watchers.
        for (Player player : players()) if (player instanceof ServerPlayer serverPlayer) serverPlayer.connection.sendBlock(pos, next);
    }
}

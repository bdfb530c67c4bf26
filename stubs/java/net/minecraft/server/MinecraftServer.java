// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/** The (integrated) server of one world folder: its overworld and its players. */
public class MinecraftServer {
    private final Path worldDirectory;
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private int tickCount;

    public MinecraftServer(Path worldDirectory) {
        this.worldDirectory = worldDirectory;
        overworld = new ServerLevel(this, Level.OVERWORLD);
        playerList = new PlayerList();
    }

    /** One server tick: the tick count and the overworld's game time advance. */
    public void tickServer() {
        tickCount++;
        overworld.tickTime();
    }

    public int getTickCount() { return tickCount; }
    public ServerLevel overworld() { return overworld; }
    public PlayerList getPlayerList() { return playerList; }
    public Path getWorldPath(LevelResource resource) { return worldDirectory.resolve(resource.id()); }
}

// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.network;

import java.util.ArrayDeque;

/**
 * The singleplayer link: one ordered stream each way, each handled at the receiver's next tick.
 */
public class Connection {
    private final ArrayDeque<Runnable> toServer = new ArrayDeque<>();
    private final ArrayDeque<Runnable> toClient = new ArrayDeque<>();

    public void sendToServer(Runnable packet) { toServer.add(packet); }
    public void sendToClient(Runnable packet) { toClient.add(packet); }
    public void handleServerbound() { for (Runnable packet; (packet = toServer.poll()) != null;) packet.run(); }
    public void handleClientbound() { for (Runnable packet; (packet = toClient.poll()) != null;) packet.run(); }
}

// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.player.Player;

/** Who a collision check is made for: a player, or nobody. */
public final class CollisionContext {
    private static final CollisionContext EMPTY = new CollisionContext(null);
    private final Player player;

    private CollisionContext(Player player) { this.player = player; }

    public static CollisionContext of(Player player) { return new CollisionContext(player); }
    public static CollisionContext empty() { return EMPTY; }

    /** The player the check is made for, or null. */
    public Player player() { return player; }
}

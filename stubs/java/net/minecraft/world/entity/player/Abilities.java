// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.entity.player;

/** What the player's game mode lets them do. */
public final class Abilities {
    public boolean mayBuild = true;
    public boolean instabuild;
}

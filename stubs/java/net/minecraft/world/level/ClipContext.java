// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** A ray from..to to trace through a level. */
public final class ClipContext {
    public enum Block { OUTLINE }
    public enum Fluid { NONE }

    private final Vec3 from, to;

    /**
     * Unlike Minecraft, block and fluid are ignored.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Player player) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
}

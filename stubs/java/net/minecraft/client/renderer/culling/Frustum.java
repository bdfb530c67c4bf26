// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** The camera's view volume; the stand-in's camera sees everything. */
public class Frustum {
    public boolean isVisible(AABB box) { return true; }
}

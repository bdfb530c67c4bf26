// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.culling.Frustum;

public class CameraRenderState {
    public Frustum cullFrustum = new Frustum();
}

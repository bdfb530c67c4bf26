// Stand-in for NeoForge (stubs/): written from the mod's calls only, not from the real source.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

public class ExtractLevelRenderStateEvent extends Event {
    private final LevelRenderState state;
    private final Camera camera;
    private final Frustum frustum;

    public ExtractLevelRenderStateEvent(LevelRenderState state, Camera camera, Frustum frustum) {
        this.state = state;
        this.camera = camera;
        this.frustum = frustum;
    }
    public LevelRenderState getRenderState() { return state; }
    public Camera getCamera() { return camera; }
    public Frustum getFrustum() { return frustum; }
}

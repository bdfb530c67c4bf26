// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer.state.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.context.ContextKey;

/** What one frame draws of the level, with extra data attached by key. */
public class LevelRenderState {
    public CameraRenderState cameraRenderState = new CameraRenderState();
    private final Map<ContextKey<?>, Object> data = new HashMap<>();

    public <T> void setRenderData(ContextKey<T> key, T value) { data.put(key, value); }

    @SuppressWarnings("unchecked")
    public <T> T getRenderData(ContextKey<T> key) { return (T) data.get(key); }
}

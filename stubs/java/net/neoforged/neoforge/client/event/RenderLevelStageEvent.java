// Stand-in for NeoForge (stubs/): written from the mod's calls only, not from the real source.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

public abstract class RenderLevelStageEvent extends Event {
    private final LevelRenderState state;
    private final PoseStack poseStack;

    protected RenderLevelStageEvent(LevelRenderState state, PoseStack poseStack) {
        this.state = state;
        this.poseStack = poseStack;
    }
    public LevelRenderState getLevelRenderState() { return state; }
    public PoseStack getPoseStack() { return poseStack; }

    public static class AfterMain extends RenderLevelStageEvent {
        public AfterMain(LevelRenderState state, PoseStack poseStack) { super(state, poseStack); }
    }
}

/*
 * Adapts NeoForge level-render events to callbacks that take one Context record. Extraction
 * callbacks get the render state, camera position and frustum; drawing callbacks get the render
 * state and pose stack, with the other fields null. Typed keys let callbacks store and read values
 * on the level render state.
 */
package dev.evneno.platform;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Supplier;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Loader-neutral level-render bridge. */
public final class WorldPlatform {
    public record Camera(Vec3 position) {}
    public static final class RenderStateDataKey<T> {
        /**
         * A static counter that gives each new key the next id, so keys become frame_0, frame_1
         * and so on, in creation order.
         */
        private static int next;
        final ContextKey<T> key = new ContextKey<>(Identifier.fromNamespaceAndPath(
                "evneno", "frame_" + next++));
        public static <T> RenderStateDataKey<T> create(Supplier<String> label) {
            return new RenderStateDataKey<>();
        }
    }
    public record State(LevelRenderState state) {
        /**
         * Values go into the level render state's data under the key's ContextKey. getData returns
         * whatever was set there for that key.
         */
        public <T> void setData(RenderStateDataKey<T> key, T value) { state.setRenderData(key.key, value); }
        public <T> T getData(RenderStateDataKey<T> key) { return state.getRenderData(key.key); }
    }
    public record Context(State worldState, Camera camera, Frustum frustum, PoseStack poseStack,
                          net.minecraft.client.renderer.SubmitNodeCollector submitNodeCollector) {
        public LevelRenderState levelState() { return worldState.state(); }
        public <T> void setData(RenderStateDataKey<T> key, T value) { worldState.setData(key, value); }
        public <T> T getData(RenderStateDataKey<T> key) { return worldState.getData(key); }
    }

    public static final class LevelRenderEvents {
        public static final Extraction END_EXTRACTION = new Extraction();
        public static final Drawing END_MAIN = new Drawing();
        public static final class Extraction {
            public void register(java.util.function.Consumer<Context> callback) {
                // Pose stack and submit collector are null here, so extraction callbacks can only
                // read position and frustum and store render data.
                NeoForge.EVENT_BUS.addListener((ExtractLevelRenderStateEvent e) -> callback.accept(
                        new Context(new State(e.getRenderState()), new Camera(e.getCamera().position()), e.getFrustum(), null, null)));
            }
        }
        public static final class Drawing {
            public void register(java.util.function.Consumer<Context> callback) {
                // Camera, frustum and submit collector are null during drawing. Only the render
                // state and pose stack are available.
                NeoForge.EVENT_BUS.addListener((RenderLevelStageEvent.AfterMain e) -> callback.accept(
                        new Context(new State(e.getLevelRenderState()), null, null, e.getPoseStack(), null)));
            }
        }
    }
}

/*
 * Collects client-side key mappings, categories, HUD layers, resource reload listeners and payload
 * receivers in static collections, then hands them to NeoForge when the matching mod-bus events
 * fire. initialize attaches those listeners before running the client entry point, so anything
 * queued during that entry point is picked up when each event is posted later. Lifecycle,
 * disconnect and tick hooks instead attach straight to the NeoForge game bus at the moment
 * register is called.
 */
package dev.evneno.platform;

import com.mojang.serialization.MapCodec;

import dev.evneno.client.EvneNoClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Client adapter exposing loader-neutral registration hooks backed by NeoForge events. */
public final class ClientPlatform {
    /**
     * Handed to every client payload callback, built fresh on each delivery around the current
     * Minecraft instance.
     */
    public record ClientContext(Minecraft client) {}

    private static final List<KeyMapping> keys = new ArrayList<>();
    private static final List<KeyMapping.Category> categories = new ArrayList<>();
    /**
     * Keyed by id in insertion order. Registering an existing id replaces its listener but keeps
     * its original position.
     */
    private static final Map<Identifier, PreparableReloadListener> reloaders = new LinkedHashMap<>();
    private record Layer(Identifier before, Identifier id, GuiLayer draw) {}
    private static final List<Layer> layers = new ArrayList<>();
    /**
     * The wildcard value type lets one map hold callbacks for differently typed payloads.
     * bindReceiver relies on each key and callback sharing a type, which registerGlobalReceiver
     * ensures.
     */
    private static final Map<CustomPacketPayload.Type<?>, BiConsumer<?, ClientContext>> receivers = new LinkedHashMap<>();

    /**
     * The four listeners read the collections only when their events are posted, so entries added
     * after an event has fired are never registered.
     */
    public static void initialize(IEventBus bus) {
        bus.addListener((RegisterKeyMappingsEvent e) -> { categories.forEach(e::registerCategory); keys.forEach(e::register); });
        bus.addListener((RegisterGuiLayersEvent e) -> layers.forEach(l -> e.registerBelow(l.before(), l.id(), l.draw())));
        bus.addListener((AddClientReloadListenersEvent e) -> reloaders.forEach(e::addListener));
        bus.addListener((RegisterClientPayloadHandlersEvent e) -> receivers.forEach((type, handler) ->
                bindReceiver(e, type, handler)));

        // Runs after the listeners are attached, so registrations it makes through this class are
        // still in time for the mod-bus events.
        new EvneNoClient().onInitializeClient();

        // Runs only when the JVM system property evneno.neoforgeSmoke is "true". The named class
        // is loaded by name and its static no-argument install method is invoked. Any reflective
        // failure aborts startup with IllegalStateException.
        if (Boolean.getBoolean("evneno.neoforgeSmoke")) {
            try {
                Class.forName("dev.evneno.client.NeoForgeSmokeTest").getMethod("install").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot start isolated NeoForge test", e);
            }
        }
    }

    /**
     * Raw types let a wildcard map entry be registered. Each delivered payload goes to the stored
     * callback together with a new ClientContext.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void bindReceiver(RegisterClientPayloadHandlersEvent event, CustomPacketPayload.Type type,
                                     BiConsumer handler) {
        event.register(type, (payload, context) -> handler.accept(payload, new ClientContext(Minecraft.getInstance())));
    }

    public static final class ClientPlayNetworking {
        /**
         * Returns false when there is no connection, such as before joining a world, or when the
         * connection has no channel for this type id.
         */
        public static boolean canSend(CustomPacketPayload.Type<?> type) {
            ClientPacketListener connection = Minecraft.getInstance().getConnection();
            return connection != null && NetworkRegistry.hasChannel(connection, type.id());
        }
        public static void send(CustomPacketPayload payload) { ClientPacketDistributor.sendToServer(payload); }
        @SuppressWarnings("unchecked")
        public static <T extends CustomPacketPayload> void registerGlobalReceiver(
                CustomPacketPayload.Type<T> type, BiConsumer<T, ClientContext> callback) {
            // A later call for the same type replaces the earlier callback. Only entries present
            // when the client payload handler event fires are bound.
            receivers.put(type, callback);
        }
    }

    public static final class KeyMappingHelper {
        public static KeyMapping registerKeyMapping(KeyMapping key) { keys.add(key); return key; }
    }

    /**
     * The category is created at once so callers can use it in key mappings. It reaches NeoForge
     * only when the key mapping event fires, and categories are registered before keys.
     */
    public static KeyMapping.Category registerCategory(Identifier id) {
        KeyMapping.Category category = new KeyMapping.Category(id);
        categories.add(category);
        return category;
    }

    public static final class VanillaHudElements { public static final Identifier CHAT = VanillaGuiLayers.CHAT; }

    public static final class HudElementRegistry {
        /**
         * Queued until the GUI layer event fires. Each layer is then registered below the layer
         * named by before, in insertion order.
         */
        public static void attachElementBefore(Identifier before, Identifier id, GuiLayer draw) {
            layers.add(new Layer(before, id, draw));
        }
    }

    public static final class ResourceLoader {
        public static ResourceLoader get(PackType type) {
            // Only client resource packs are accepted; any other pack type throws.
            if (type != PackType.CLIENT_RESOURCES) throw new IllegalArgumentException("Client resource listener only");
            return new ResourceLoader();
        }
        public void registerReloadListener(Identifier id, PreparableReloadListener listener) { reloaders.put(id, listener); }
    }

    public static final class ClientLifecycleEvents {
        public static final Stop CLIENT_STOPPING = new Stop();
        /**
         * Each call attaches a new game-bus listener, so registering the same callback twice runs
         * it twice at shutdown.
         */
        public static final class Stop { public void register(java.util.function.Consumer<Minecraft> callback) {
            NeoForge.EVENT_BUS.addListener((GameShuttingDownEvent e) -> callback.accept(Minecraft.getInstance()));
        }}
    }

    public static final class ClientPlayConnectionEvents {
        public static final Disconnect DISCONNECT = new Disconnect();
        /**
         * The callback's first argument is the LoggingOut event itself, typed as Object.
         */
        public static final class Disconnect { public void register(BiConsumer<Object, Minecraft> callback) {
            NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) ->
                    callback.accept(e, Minecraft.getInstance()));
        }}
    }

    public static final class ClientTickEvents {
        public static final Tick START_CLIENT_TICK = new Tick(true);
        public static final Tick END_CLIENT_TICK = new Tick(false);
        public record Tick(boolean start) { public void register(java.util.function.Consumer<Minecraft> callback) {
            // When start is true the callback runs on Pre, before the client tick; otherwise it
            // runs on Post, after the tick.
            if (start) NeoForge.EVENT_BUS.addListener((ClientTickEvent.Pre e) -> callback.accept(Minecraft.getInstance()));
            else NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> callback.accept(Minecraft.getInstance()));
        }}
    }

    /**
     * Reads CommonPlatform.modBus, so CommonPlatform.bind must have run first. The codec is
     * registered under the evneno:wand id when the special model renderer event fires.
     */
    public static void registerWandRenderer(MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec) {
        CommonPlatform.modBus.addListener((RegisterSpecialModelRendererEvent e) ->
                e.register(Identifier.fromNamespaceAndPath("evneno", "wand"), codec));
    }
}

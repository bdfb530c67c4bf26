/*
 * Routes item registration, payload setup, server events and platform queries from shared game
 * code onto NeoForge. bind stores the mod bus and attaches two listeners: one creates and
 * registers the two wand items, the other binds every payload type queued through
 * PayloadTypeRegistry. Serverbound payloads are dispatched at receive time to the handler stored
 * for their type, so handlers may be added before or after binding. Server event hooks attach
 * straight to the NeoForge game bus, while creative tab hooks use the stored mod bus.
 */
package dev.evneno.platform;

import dev.evneno.EvneNo;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

/** Loader-neutral facade: shared gameplay code talks here, not to NeoForge directly. */
public final class CommonPlatform {
    public record ServerContext(ServerPlayer player) {}

    /**
     * Read only when RegisterPayloadHandlersEvent fires, so types queued after that are never
     * bound.
     */
    private static final List<PayloadRegistration<?>> payloads = new ArrayList<>();
    /**
     * Looked up on each received serverbound payload rather than when binding.
     */
    private static final Map<CustomPacketPayload.Type<?>, BiConsumer<?, ServerContext>> handlers = new HashMap<>();
    /**
     * Null until bind runs. The creative tab hooks and the wand renderer registration both read
     * it.
     */
    public static IEventBus modBus;

    public static void bind(IEventBus bus) {
        modBus = bus;
        bus.addListener((RegisterEvent e) -> {
            // RegisterEvent fires once per registry, so every registry except items is ignored.
            if (!e.getRegistryKey().equals(Registries.ITEM)) return;

            ResourceKey<Item> survivalKey = EvneNo.WAND_KEY;
            ResourceKey<Item> creativeKey = EvneNo.CREATIVE_WAND_KEY;
            // Both items are created inside the event and stored in EvneNo's static fields before
            // registration, each limited to a stack size of 1. The suppliers return those same
            // instances.
            EvneNo.MEGAZE_WAND = new Item(new Item.Properties().setId(survivalKey).stacksTo(1));
            EvneNo.CREATIVE_MEGAZE_WAND = new Item(new Item.Properties().setId(creativeKey).stacksTo(1));
            e.register(Registries.ITEM, survivalKey.identifier(), () -> EvneNo.MEGAZE_WAND);
            e.register(Registries.ITEM, creativeKey.identifier(), () -> EvneNo.CREATIVE_MEGAZE_WAND);
        });
        bus.addListener((RegisterPayloadHandlersEvent e) -> {
            // Uses protocol version "1". optional() lets connections proceed when the other side
            // lacks these channels.
            PayloadRegistrar registrar = e.registrar("1").optional();
            for (PayloadRegistration<?> payload : payloads) payload.bind(registrar);
        });
    }

    private record PayloadRegistration<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            boolean clientbound
    ) {
        void bind(PayloadRegistrar registrar) {
            // Clientbound types get only a codec here. Their client callbacks are bound separately
            // through ClientPlatform's payload handler event.
            if (clientbound) {
                registrar.playToClient(type, codec);
                return;
            }
            registrar.playToServer(type, codec, (payload, context) -> {
                Player player = context.player();
                // ServerContext needs a ServerPlayer, so any other sender aborts with
                // IllegalStateException, as does a type with no stored handler.
                if (!(player instanceof ServerPlayer serverPlayer)) {
                    throw new IllegalStateException("Serverbound payload without server player");
                }
                @SuppressWarnings("unchecked")
                BiConsumer<T, ServerContext> handler = (BiConsumer<T, ServerContext>) handlers.get(type);
                if (handler == null) throw new IllegalStateException("Missing handler for " + type.id());
                handler.accept(payload, new ServerContext(serverPlayer));
            });
        }
    }

    public static final class PayloadTypeRegistry {
        /**
         * The two factories differ only in the direction flag. register queues the type and codec
         * in call order, and a repeated type is queued again.
         */
        public static Types serverboundPlay() { return new Types(false); }
        public static Types clientboundPlay() { return new Types(true); }
        public record Types(boolean clientbound) {
            public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
                                                                 StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
                payloads.add(new PayloadRegistration<>(type, codec, clientbound));
            }
        }
    }

    public static final class ServerPlayNetworking {
        public static <T extends CustomPacketPayload> void registerGlobalReceiver(
                CustomPacketPayload.Type<T> type, BiConsumer<T, ServerContext> handler) {
            // A second call for the same type replaces the first handler.
            handlers.put(type, handler);
        }

        public static boolean canSend(ServerPlayer player,
                                      CustomPacketPayload.Type<?> type) {
            // Returns true only if the player's connection has a channel registered for this type
            // id.
            return NetworkRegistry.hasChannel(player.connection, type.id());
        }

        public static void send(ServerPlayer player, CustomPacketPayload payload) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    public static final class ServerTickEvents {
        public static final Tick END_SERVER_TICK = new Tick();
        public static final class Tick {
            public void register(java.util.function.Consumer<MinecraftServer> callback) {
                // Post fires once per server tick, after that tick's work.
                NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> callback.accept(e.getServer()));
            }
        }
    }

    public static final class ServerLifecycleEvents {
        public static final Stop SERVER_STOPPED = new Stop();
        public static final class Stop {
            public void register(java.util.function.Consumer<MinecraftServer> callback) {
                NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> callback.accept(e.getServer()));
            }
        }
    }

    public static final class ServerPlayConnectionEvents {
        public static final Disconnect DISCONNECT = new Disconnect();
        /**
         * Wraps the disconnecting player. The constructor is package-private, so only code in this
         * package can create one.
         */
        public static final class Handler { public final ServerPlayer player; Handler(ServerPlayer player) { this.player = player; } }
        public static final class Disconnect {
            public void register(BiConsumer<Handler, MinecraftServer> callback) {
                NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
                    // Only server-side player logouts are forwarded, and the server is taken from
                    // the player's level.
                    if (e.getEntity() instanceof ServerPlayer player) {
                        callback.accept(new Handler(player), player.level().getServer());
                    }
                });
            }
        }
    }

    public static final class CreativeModeTabEvents {
        public static Entries modifyOutputEvent(ResourceKey<CreativeModeTab> key) { return new Entries(key); }
        public record Entries(ResourceKey<CreativeModeTab> key) {
            public void register(java.util.function.Consumer<BuildCreativeModeTabContentsEvent> callback) {
                // Each call adds a mod-bus listener that sees every tab build but passes on only
                // the event for the matching tab key. This requires bind to have set modBus.
                modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
                    if (e.getTabKey().equals(key)) callback.accept(e);
                });
            }
        }
    }

    public static final class PlatformLoader {
        /**
         * One shared instance. Each getter queries FML or ModList again on every call.
         */
        private static final PlatformLoader INSTANCE = new PlatformLoader();
        public static PlatformLoader getInstance() { return INSTANCE; }
        public Path getGameDir() { return FMLPaths.GAMEDIR.get(); }
        public Path getConfigDir() { return FMLPaths.CONFIGDIR.get(); }
        public boolean isModLoaded(String id) { return ModList.get().isLoaded(id); }
    }

    /**
     * Posts NeoForge's right-click-block hook at the hit position. Returns FAIL if the event was
     * cancelled or item use was denied, otherwise PASS; the event's block-use result is not
     * consulted.
     */
    public static InteractionResult useBlockInteraction(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        var event = net.neoforged.neoforge.common.CommonHooks.onRightClickBlock(player, hand, hit.getBlockPos(), hit);
        return event.isCanceled() || event.getUseItem() == net.minecraft.util.TriState.FALSE
                ? InteractionResult.FAIL : InteractionResult.PASS;
    }

    /**
     * Per thread, so a placement on one thread never sees another thread's context.
     */
    private static final ThreadLocal<BlockPlaceContext> placement = new ThreadLocal<>();
    /**
     * Returns null on a thread that is not inside placeItem.
     */
    public static BlockPlaceContext placementContext() { return placement.get(); }
    /**
     * Publishes the context for the duration of useOn, so code reached from it can read the
     * context through placementContext. Nested calls stack: if A wraps B, B is visible during B's
     * useOn, A is restored afterwards, and the outermost call removes the entry.
     */
    public static InteractionResult placeItem(BlockItem item, BlockPlaceContext context) {
        BlockPlaceContext previous = placement.get();
        placement.set(context);
        try { return context.getItemInHand().useOn(context); }
        finally {
            if (previous == null) placement.remove();
            else placement.set(previous);
        }
    }
}

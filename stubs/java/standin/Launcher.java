// Stand-in for the game's launcher (stubs/): does the host's part for the mod, opens a singleplayer flat world and
// reads the keyboard-and-mouse lines of the README from standard input.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.GameShuttingDownEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Launcher {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern STATE = Pattern.compile("([a-z0-9_.-]+:[a-z0-9_./-]+)(?:\\[(.*)])?");

    public final Minecraft client = new Minecraft();
    public final MinecraftServer server;
    public final ServerPlayer serverPlayer;
    public final List<KeyMapping> keys;
    public final List<RegisterGuiLayersEvent.Entry> layers;
    public final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabs = new LinkedHashMap<>();
    public final Map<Item, SpecialModelRenderer<?>> itemRenderers = new LinkedHashMap<>();
    public final int channels;
    private final Connection link = new Connection();
    private final Path world;
    private final List<String> modIds = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length >= 2 && args[0].equals("--gameDir") ? args[1] : "run");
        Launcher game = new Launcher(gameDir, System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null;) {
            if (line.isBlank()) continue;
            try {
                if (!game.command(line.trim())) break;
            } catch (RuntimeException error) {
                System.out.println("[error] " + error);
            }
        }
        game.quit();
    }

    /** Loads the mods found on the class path and joins a singleplayer flat world in gameDir/saves/world. */
    public Launcher(Path gameDir, PrintStream console) throws Exception {
        client.console = console;
        FMLPaths.gameDir = gameDir;
        IEventBus modBus = new IEventBus();
        for (URL toml : java.util.Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            Matcher id = MOD_ID.matcher(read(toml.openStream()));
            while (id.find()) {
                modIds.add(id.group(1));
                ModList.get().ids.add(id.group(1));
                // Only a public constructor taking the single IEventBus is tried. A mod whose
                // constructor also takes ModContainer or Dist, as NeoForge allows, fails here with
                // NoSuchMethodException.
                modClass(toml, id.group(1)).getConstructor(IEventBus.class).newInstance(modBus);
            }
        }
        // Only the item registry gets a RegisterEvent, so blocks or other entries a mod registers
        // are dropped by RegisterEvent.register. NeoForge fires the event once per registry.
        modBus.post(new RegisterEvent(Registries.ITEM));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterClientPayloadHandlersEvent());
        keys = modBus.post(new RegisterKeyMappingsEvent()).keys;
        layers = modBus.post(new RegisterGuiLayersEvent()).layers;
        channels = net.neoforged.neoforge.network.registration.NetworkRegistry.channelCount();
        ResourceManager resources = new ResourceManager();
        for (var listener : modBus.post(new AddClientReloadListenersEvent()).listeners.values())
            if (listener instanceof ResourceManagerReloadListener reload) reload.onResourceManagerReload(resources);
        bakeItemModels(modBus.post(new RegisterSpecialModelRendererEvent()).codecs);
        // Only the tools-and-utilities tab is built, so entries a mod adds to any other tab are
        // never collected.
        tabs.put(CreativeModeTabs.TOOLS_AND_UTILITIES, modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.TOOLS_AND_UTILITIES)).entries);
        // What the loader set up, as a game log would say it.
        console.println("[loaded] mods " + modIds + ", " + channels + " payload channels");
        tabs.forEach((tab, items) -> console.println("[tab] " + tab.identifier() + ": "
                + items.stream().map(i -> String.valueOf(BuiltInRegistries.ITEM.getKey(i.getItem()))).toList()));
        for (KeyMapping key : keys) console.println("[key] " + key.getName() + " = " + key.getTranslatedKeyMessage().getString());
        console.println("[layers] " + layers.stream().map(RegisterGuiLayersEvent.Entry::id).toList());
        itemRenderers.forEach((item, renderer) -> console.println("[model] " + BuiltInRegistries.ITEM.getKey(item) + ": " + renderer.getClass().getSimpleName()));

        world = gameDir.resolve("saves/world");
        server = new MinecraftServer(world);
        ServerLevel level = server.overworld();
        loadWorld(level);
        serverPlayer = new ServerPlayer(server, level);
        // Client and server share one in-memory Connection and are driven from this one thread.
        // The game runs its integrated server on a thread of its own.
        serverPlayer.connection = new ServerGamePacketListenerImpl(link, client);
        serverPlayer.setPos(0.5, 1, 0.5);
        serverPlayer.setGameMode(GameType.SURVIVAL);
        server.getPlayerList().addPlayer(serverPlayer);
        ClientLevel clientLevel = new ClientLevel();
        // The chunk data the client receives on joining.
        level.blocks().forEach((pos, state) -> clientLevel.setBlock(pos, state, 0));
        LocalPlayer player = new LocalPlayer(client, clientLevel);
        player.setPos(0.5, 1, 0.5);
        player.setGameMode(GameType.SURVIVAL);
        clientLevel.players().add(player);
        client.join(server, new ClientPacketListener(link, serverPlayer), clientLevel, player);
    }

    private static String read(InputStream in) throws IOException {
        try (in) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /** The class of the mod's jar or folder that carries @Mod with this id, found from its bytes without loading the others. */
    private static Class<?> modClass(URL toml, String modId) throws Exception {
        URI root = URI.create(toml.toString().replaceFirst("META-INF/neoforge\\.mods\\.toml$", ""));
        FileSystem jar = root.getScheme().equals("jar") ? FileSystems.newFileSystem(root, Map.of()) : null;
        try (Stream<Path> files = Files.walk(jar != null ? jar.getPath("/") : Path.of(root))) {
            Path base = jar != null ? jar.getPath("/") : Path.of(root);
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String[] found = new String[1];
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (!descriptor.equals("Lnet/neoforged/fml/common/Mod;")) return null;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override public void visit(String name, Object value) { if (value.equals(modId)) found[0] = "yes"; }
                        };
                    }
                }, ClassReader.SKIP_CODE);
                if (found[0] != null) {
                    String name = base.relativize(file).toString().replace('/', '.');
                    return Class.forName(name.substring(0, name.length() - 6));
                }
            }
        } finally {
            if (jar != null) jar.close();
        }
        throw new IllegalStateException("No @Mod class for " + modId);
    }

    /** Each registered item's model definition: a special model is decoded with its renderer's codec and baked. */
    private void bakeItemModels(Map<Identifier, ? extends com.mojang.serialization.MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> codecs) throws IOException {
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (!modIds.contains(id.getNamespace())) continue;
            InputStream definition = ClassLoader.getSystemResourceAsStream("assets/" + id.getNamespace() + "/items/" + id.getPath() + ".json");
            if (definition == null) throw new IllegalStateException("No item model definition for " + id);
            JsonObject model = JsonParser.parseString(read(definition)).getAsJsonObject().getAsJsonObject("model");
            if (!model.get("type").getAsString().equals("minecraft:special")) continue;
            JsonObject special = model.getAsJsonObject("model");
            var codec = codecs.get(Identifier.parse(special.get("type").getAsString()));
            if (codec == null) throw new IllegalStateException("No special model renderer " + special.get("type"));
            itemRenderers.put(item, codec.decode(special).bake(new SpecialModelRenderer.BakingContext()));
        }
    }

    private void loadWorld(ServerLevel level) throws IOException {
        // The world is kept as one text line per block, "x y z state", not in region files. A
        // missing file gives a fresh 160 by 160 grass layer (x and z from -80 to 79).
        Path blocks = world.resolve("blocks.txt");
        if (!Files.exists(blocks)) {
            // A flat world: grass at y=0 across the loaded area and a little beyond.
            for (int x = -80; x < 80; x++) for (int z = -80; z < 80; z++)
                level.setBlock(new BlockPos(x, 0, z), Blocks.GRASS_BLOCK.defaultBlockState(), 0);
            return;
        }
        for (String line : Files.readAllLines(blocks)) {
            String[] p = line.split(" ", 4);
            level.setBlock(new BlockPos(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])), parseState(p[3]), 0);
        }
    }

    private void saveWorld() throws IOException {
        Files.createDirectories(world);
        List<String> lines = new ArrayList<>();
        server.overworld().blocks().forEach((pos, state) -> lines.add(pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + state));
        Files.write(world.resolve("blocks.txt"), lines);
    }

    /** "minecraft:oak_stairs[facing=east,half=top]": properties not given keep the block's default. */
    public static BlockState parseState(String text) {
        Matcher m = STATE.matcher(text.trim());
        if (!m.matches()) throw new IllegalArgumentException("Not a block state: " + text);
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(m.group(1)));
        if (block == null) throw new IllegalArgumentException("Unknown block " + m.group(1));
        BlockState state = block.defaultBlockState();
        if (m.group(2) != null && !m.group(2).isBlank()) for (String pair : m.group(2).split(",")) {
            String[] kv = pair.split("=", 2);
            Property<?> property = block.getStateDefinition().getProperty(kv[0].trim());
            if (property == null || kv.length < 2) throw new IllegalArgumentException("Unknown property " + pair + " of " + m.group(1));
            state = with(state, property, kv[1].trim());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value).orElseThrow(() -> new IllegalArgumentException("Bad value " + value + " for " + property.getName())));
    }

    /** One game tick: the server, then the client. */
    public void tick() {
        // The steps run strictly in sequence: queued serverbound sends first, then the server tick
        // between its Pre and Post events, then the client. The game ticks the server and the
        // client on separate threads.
        link.handleServerbound();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
        server.tickServer();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) player.containerMenu.broadcastChanges();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        if (client.level != null) client.level.tickTime();
        client.tick();
    }

    public void ticks(int count) { for (int i = 0; i < count; i++) tick(); }

    /** Presses a key or mouse button for one tick, then lets it go. */
    public void press(KeyMapping key) {
        key.setDown(true);
        // The key is held for exactly one tick and clicked once, so a holding a key over several
        // ticks cannot be expressed.
        key.click();
        tick();
        key.setDown(false);
    }

    /** Draws one frame: the level's render events, the held item's model, the HUD layers and the open screen. */
    public GuiGraphicsExtractor frame() {
        LevelRenderState state = new LevelRenderState();
        if (client.player != null) {
            NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(state, new Camera(client.player.getEyePosition()), state.cameraRenderState.cullFrustum));
            com.mojang.renderpearl.api.commands.RenderPass.draws = 0;
            // Only this one stage is posted per frame; the draw count comes from RenderPass.draws,
            // which was reset just before.
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterMain(state, new PoseStack()));
            out().println("[render] " + com.mojang.renderpearl.api.commands.RenderPass.draws + " draws in the level");
            SpecialModelRenderer<?> held = itemRenderers.get(client.player.getMainHandItem().getItem());
            if (held != null) out().println("[held] " + BuiltInRegistries.ITEM.getKey(client.player.getMainHandItem().getItem())
                    + ": " + submit(held, client.player.getMainHandItem()) + " model parts submitted");
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        for (var layer : layers) layer.layer().render(graphics, client.getDeltaTracker());
        if (client.gui.screen() != null) client.gui.screen().drawFrame(graphics);
        return graphics;
    }

    private static <T> int submit(SpecialModelRenderer<T> renderer, ItemStack stack) {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        // The model is always submitted at full-bright packed light (0xF000F0) with no overlay,
        // whatever the player's surroundings.
        renderer.submit(renderer.extractArgument(stack), new PoseStack(), storage, 0xF000F0, OverlayTexture.NO_OVERLAY, false, 0);
        return storage.getSubmitsPerOrder().values().stream().mapToInt(List::size).sum();
    }

    private PrintStream out() { return client.console; }

    /** Runs one input line; false once the player has asked to quit. */
    public boolean command(String line) throws IOException {
        String[] a = line.split("\\s+");
        ServerPlayer sp = serverPlayer;
        LocalPlayer p = client.player;
        Screen screen = client.gui.screen();
        switch (a[0]) {
            case "tick" -> ticks(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            // Real time passes (e.g. while a download runs): the game ticks at its pace of 20 a second for MS milliseconds.
            case "wait" -> {
                // Each pass ticks once, then sleeps 50 ms, so the rate falls below 20 a second by
                // each tick's run time: "wait 1000" gives at most 20 ticks.
                for (long end = System.nanoTime() + Long.parseLong(a[1]) * 1_000_000; System.nanoTime() < end;) {
                    tick();
                    java.util.concurrent.locks.LockSupport.parkNanos(50_000_000);
                }
            }
            case "key" -> {
                KeyMapping key = KeyMapping.get("key.evneno." + a[1]);
                if (key == null) throw new IllegalArgumentException("No key " + a[1]);
                press(key);
            }
            case "use" -> press(client.options.keyUse);
            case "attack" -> press(client.options.keyAttack);
            case "sneak" -> {
                boolean down = a[1].equals("on");
                client.options.keyShift.setDown(down);
                p.setShiftKeyDown(down);
                // Sneak and look reach the server as a lambda run on the server player, not as a
                // movement packet.
                client.getConnection().send(s -> s.setShiftKeyDown(down));
            }
            case "look" -> {
                float yaw = Float.parseFloat(a[1]), pitch = Float.parseFloat(a[2]);
                p.setYRot(yaw);
                p.setXRot(pitch);
                client.getConnection().send(s -> { s.setYRot(yaw); s.setXRot(pitch); });
            }
            case "tp" -> {
                double x = Double.parseDouble(a[1]), y = Double.parseDouble(a[2]), z = Double.parseDouble(a[3]);
                sp.setPos(x, y, z);
                p.setPos(x, y, z);
            }
            case "gamemode" -> {
                GameType type = a[1].equals("creative") ? GameType.CREATIVE : GameType.SURVIVAL;
                sp.setGameMode(type);
                p.setGameMode(type);
            }
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(a[1]));
                if (item == null) throw new IllegalArgumentException("Unknown item " + a[1]);
                sp.getInventory().add(new ItemStack(item, a.length > 2 ? Integer.parseInt(a[2]) : 1));
                sp.inventoryMenu.broadcastChanges();
            }
            case "select" -> {
                int slot = Integer.parseInt(a[1]);
                p.getInventory().setSelectedSlot(slot);
                client.getConnection().send(new ServerboundSetCarriedItemPacket(slot));
            }
            // The swap-hands key (F): the server swaps the held stack with the offhand and sends the inventory back.
            case "swap" -> client.getConnection().send(s -> {
                // The stacks are swapped directly on the server inventory, with no player-action
                // packet and no hand-swap event as in the game.
                var inventory = s.getInventory();
                ItemStack held = inventory.getSelectedItem();
                inventory.setItem(inventory.getSelectedSlot(), inventory.getItem(net.minecraft.world.entity.player.Inventory.SLOT_OFFHAND));
                inventory.setItem(net.minecraft.world.entity.player.Inventory.SLOT_OFFHAND, held);
            });
            case "setblock" -> server.overworld().setBlock(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])),
                    parseState(line.split("\\s+", 5)[4]), 3);
            case "block" -> out().println(server.overworld().getBlockState(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]))));
            case "click" -> {
                if (screen == null) throw new IllegalStateException("No screen is open");
                if (a.length == 3 && a[1].matches("-?\\d+(\\.\\d+)?") && a[2].matches("-?\\d+(\\.\\d+)?")) screen.click(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                else if (!screen.click(line.substring(6))) throw new IllegalArgumentException("No widget labelled " + line.substring(6));
            }
            case "type" -> {
                if (screen == null) throw new IllegalStateException("No screen is open");
                screen.type(line.length() > 5 ? line.substring(5) : "");
            }
            case "screen" -> {
                GuiGraphicsExtractor graphics = frame();
                out().println("[frame] screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
                for (var text : graphics.texts()) out().println("[text] " + text.text() + " @" + text.x() + "," + text.y());
                if (screen != null) for (AbstractWidget w : screen.widgets()) if (w.visible)
                    out().println("[widget] " + w.getMessage().getString() + " @" + (w.getX() + w.getWidth() / 2) + "," + (w.getY() + w.getHeight() / 2) + (w.active ? "" : " (inactive)"));
            }
            case "esc" -> { if (screen != null) screen.pressKey(InputConstants.KEY_ESCAPE); }
            case "quit" -> { return false; }
            default -> throw new IllegalArgumentException("Unknown input: " + line);
        }
        return true;
    }

    /** Leaves the world (saving it) and shuts the game down, as the game does on quitting. */
    public void quit() throws IOException {
        // The world is saved after the client logging-out event, its queued tasks and the server
        // logout handlers have run, so changes they make are kept. The server-stopped and shutdown
        // events come after the save.
        if (client.gui.screen() != null) client.gui.setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        client.runTasks();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
        saveWorld();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        client.leave();
        NeoForge.EVENT_BUS.post(new GameShuttingDownEvent());
    }
}

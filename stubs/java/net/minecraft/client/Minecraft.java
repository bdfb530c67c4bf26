// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.PrintStream;
import java.util.ArrayDeque;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client: its level, player, screens and managers. The stand-in launcher creates and ticks it. */
public class Minecraft {
    private static Minecraft instance;
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final TextureManager textures = new TextureManager();
    private final ModelManager models = new ModelManager();
    private final BlockColors blockColors = new BlockColors();
    private final BlockEntityRenderDispatcher blockEntities = new BlockEntityRenderDispatcher();
    private final Window window = new Window(854, 480);
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private ClientPacketListener connection;
    private MinecraftServer singleplayer;
    /** Where what the player is told is printed. */
    public PrintStream console = System.out;

    public Minecraft() { instance = this; }
    public static Minecraft getInstance() { return instance; }

    public void tell(String line) { console.println(line); }
    public void execute(Runnable task) { tasks.add(task); }
    public void runTasks() { for (Runnable task; (task = tasks.poll()) != null;) task.run(); }

    public void join(MinecraftServer server, ClientPacketListener connection, ClientLevel level, LocalPlayer player) {
        singleplayer = server;
        this.connection = connection;
        this.level = level;
        this.player = player;
        gameMode = new MultiPlayerGameMode(connection);
    }
    public void leave() {
        singleplayer = null;
        connection = null;
        level = null;
        player = null;
        gameMode = null;
        hitResult = null;
    }

    public ClientPacketListener getConnection() { return connection; }
    public MinecraftServer getSingleplayerServer() { return singleplayer; }
    /**
     * Always null in this stub, while Minecraft gives the data of the server the client has
     * joined.
     */
    public ServerData getCurrentServer() { return null; }
    public TextureManager getTextureManager() { return textures; }
    public ModelManager getModelManager() { return models; }
    public BlockColors getBlockColors() { return blockColors; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntities; }
    public Window getWindow() { return window; }
    public DeltaTracker getDeltaTracker() { return deltaTracker; }

    public void tick() {
        if (connection != null) connection.connection.handleClientbound();
        runTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        pick();
        if (player != null && gui.screen() == null) {
            while (options.keyAttack.consumeClick()) startAttack();
            while (options.keyUse.consumeClick()) startUseItem();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The block the player looks at, within reach. */
    private void pick() {
        // Only blocks are traced in this stub, while Minecraft's pick also finds entities within
        // reach.
        if (player == null || level == null) { hitResult = null; return; }
        Vec3 eye = player.getEyePosition();
        hitResult = level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(player.blockInteractionRange())),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }

    private void startUseItem() {
        // Only block hits are handled here, while Minecraft also tries entity hits and then using
        // the held item on its own.
        if (!(hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return;
        for (InteractionHand hand : InteractionHand.values()) {
            if (gameMode.useItemOn(player, hand, hit).consumesAction()) return;
        }
    }

    /**
     * Does nothing and returns false in this stub, while Minecraft attacks the targeted entity or
     * starts breaking the targeted block.
     */
    private boolean startAttack() { return false; }
}

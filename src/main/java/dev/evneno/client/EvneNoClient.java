/*
 * Client-side controller for the schematic mod. It registers keys, network receivers, reload and
 * lifecycle hooks, per-tick logic and four HUD panels, and it holds the state they share. That
 * state is the two capture corners, the selected guide and the list of deployed guides. Captures
 * are saved to the library, loaded schematics become GuideSession objects in front of the player,
 * and the deployed set is saved per world through a save queue and restored on the first tick with
 * a level and player. The per-tick handler drives the printer, the unfinished-block finder and
 * guide refresh, and submits a save every 100 ticks.
 */
package dev.evneno.client;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.InputConstants;

import dev.evneno.EvneNo;
import dev.evneno.model.DeploymentOrigin;
import dev.evneno.model.Schematic;
import dev.evneno.network.EasyPlaceResultPayload;
import dev.evneno.network.PrinterStatusPayload;
import dev.evneno.network.PrinterTargetsPayload;
import dev.evneno.platform.ClientPlatform;
import dev.evneno.platform.CommonPlatform;
import dev.evneno.storage.AbfielderImport;
import dev.evneno.storage.LibraryFavourites;
import dev.evneno.storage.PlacementSaveQueue;
import dev.evneno.storage.PlacementStore;
import dev.evneno.storage.SchematicLibrary;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EvneNoClient {
    public static final Logger LOG = LoggerFactory.getLogger("evneno");
    /**
     * Set at the start of onInitializeClient, so it is null until that has run.
     */
    public static EvneNoClient INSTANCE;

    public SchematicLibrary library;
    /**
     * Created lazily by abfielderImporter on first use and then reused.
     */
    private AbfielderImport siteImporter;
    AbfielderImport abfielderImporter() {
        if (siteImporter == null) siteImporter = new AbfielderImport();
        return siteImporter;
    }
    final AbfielderImages abfielderImages = new AbfielderImages();
    final UnfinishedFinder finder = new UnfinishedFinder();
    public Options options;
    public WandController wand;
    public PrinterController printer;
    public LibraryFavourites favourites;
    LibraryThumbnails thumbnails;
    public KeyMapping wandModeKey;
    public BlockPos cornerOne;
    public BlockPos cornerTwo;
    public GuideSession guide;
    public String message = "Start with Capture, or load a build from your Library.";
    private Path optionsFile;
    private int ticks;
    private String lastDimension;
    private PlacementStore placements;
    private String placementWorld;
    private PlacementSaveQueue placementSaves;
    /**
     * savedGuides, savedRevisions, savedSelected and submittedWorld record what was last passed to
     * the save queue; savePlacement compares against them to skip unchanged submissions.
     */
    private List<GuideSession> savedGuides = List.of();
    private long[] savedRevisions = new long[0];
    private GuideSession savedSelected;
    private String submittedWorld;
    /**
     * Counts submitted saves; it is incremented only when savePlacement actually submits.
     */
    long saveRequests;
    private final List<GuideSession> deployed = new ArrayList<>();
    /**
     * Live read-only view of deployed, handed out by guides() so callers see later changes without
     * being able to modify the list.
     */
    private final List<GuideSession> deployedView = Collections.unmodifiableList(deployed);
    private int saveTicks;

    public void onInitializeClient() {
        INSTANCE = this;
        MegaZeWandRenderer.register();
        library = new SchematicLibrary(CommonPlatform.PlatformLoader.getInstance().getGameDir().resolve("schematics/evneno"));
        favourites = new LibraryFavourites(CommonPlatform.PlatformLoader.getInstance().getConfigDir().resolve("evneno/favourites.json"));
        thumbnails = new LibraryThumbnails(library);
        // On a client resource reload the cached thumbnails and images are dropped on the client
        // thread, and an open EasyScreen is asked to refresh its library.
        ClientPlatform.ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(
                Identifier.fromNamespaceAndPath("evneno", "library_thumbnails"), new ResourceManagerReloadListener() {
                    @Override
                    public void onResourceManagerReload(ResourceManager manager) {
                        var client = Minecraft.getInstance();
                        client.execute(() -> {
                            thumbnails.clear();
                            abfielderImages.clear();
                            if (client.gui.screen() instanceof EasyScreen screen) screen.refreshLibrary();
                        });
                    }
                });
        // Two CLIENT_STOPPING handlers are registered. This one shuts down the image caches; the
        // later one saves placements and then closes the queue, in that order, because
        // savePlacement does nothing once the queue is closed.
        ClientPlatform.ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            thumbnails.shutdown();
            abfielderImages.shutdown();
        });
        optionsFile = CommonPlatform.PlatformLoader.getInstance().getConfigDir().resolve("evneno.json");
        options = Options.load(optionsFile);
        placements = new PlacementStore(CommonPlatform.PlatformLoader.getInstance().getConfigDir().resolve("evneno/placements"));
        placementSaves = new PlacementSaveQueue(placements, error -> LOG.warn("Could not save MegaZe placement", error));
        wand = new WandController(this);
        printer = new PrinterController(this);
        ClientPlatform.ClientPlayNetworking.registerGlobalReceiver(EasyPlaceResultPayload.TYPE, (payload, context) -> PlacementAnimations.receive(context.client(), payload));
        ClientPlatform.ClientPlayNetworking.registerGlobalReceiver(PrinterTargetsPayload.TYPE, (payload, context) -> printer.receiveTargets(context.client(), payload));
        ClientPlatform.ClientPlayNetworking.registerGlobalReceiver(PrinterStatusPayload.TYPE, (payload, context) -> printer.receive(payload));
        var category = ClientPlatform.registerCategory(Identifier.fromNamespaceAndPath("evneno", "main"));
        var open = key("open", 10, category);
        var first = key("corner_one", 11, category);
        var second = key("corner_two", 13, category);
        var wandMode = key("wand_mode", 21, category);
        wandModeKey = wandMode;
        var printerKey = key("printer", 19, category);
        // On disconnect the finder and caches are cleared and reset() runs on the client thread,
        // which saves the current placements before forgetting the world.
        ClientPlatform.ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
            finder.clear();
            thumbnails.clear();
            abfielderImages.clear();
            reset();
        }));
        ClientPlatform.ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            savePlacement();
            placementSaves.close();
        });
        ClientPlatform.ClientTickEvents.START_CLIENT_TICK.register(client -> {
            wand.releaseButtons(client);
            EasyPlacement.release(client);
        });
        // Caches tick only with a level loaded. Without a level or player the printer is reset and
        // the rest of the tick is skipped, so keys, finder, restore and saves wait until a world
        // is joined.
        ClientPlatform.ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.level != null) {
                thumbnails.tick(client);
                abfielderImages.tick(client);
            }
            PlacementAnimations.tick(client);
            if (client.level == null || client.player == null) { printer.reset(); return; }
            finder.tick(client, guide);
            restorePlacement(client);
            var dimension = client.level.dimension().identifier().toString();
            // Switching dimension discards both capture corners, since they belong to the previous
            // dimension.
            if (lastDimension != null && !lastDimension.equals(dimension)) { cornerOne = null; cornerTwo = null; }
            lastDimension = dimension;
            while (open.consumeClick()) if (client.gui.screen() == null) client.gui.setScreen(new EasyScreen(this));
            while (first.consumeClick()) if (client.gui.screen() == null) selectLookedAt(client, true);
            while (second.consumeClick()) if (client.gui.screen() == null) selectLookedAt(client, false);
            while (wandMode.consumeClick()) if (wand.active(client)) wand.cycle(client);
            while (printerKey.consumeClick()) if (client.gui.screen() == null) printer.toggle(client);
            printer.tick(client);
            // Every guide refreshes its dirty state each tick, but poll runs only on every fifth
            // tick; ticks and saveTicks are zeroed by reset().
            for (var g : guides()) g.refreshDirty(client);
            if (++ticks % 5 == 0) for (var g : guides()) g.poll(client);
            if (++saveTicks % 100 == 0) savePlacement();
        });
        // The panel height grows by 14 in creative and its top moves up by the same 14, so its
        // bottom stays at screen height minus 59. For example, at scaled height 480 the creative
        // panel spans 323 to 421 and the survival one 337 to 421; creative adds the Sneak + Attack
        // line.
        ClientPlatform.HudElementRegistry.attachElementBefore(ClientPlatform.VanillaHudElements.CHAT, Identifier.fromNamespaceAndPath("evneno", "wand"), (g, delta) -> {
            var client = Minecraft.getInstance();
            if (!wand.active(client)) return;
            boolean creative = wand.creative(client);
            int y = client.getWindow().getGuiScaledHeight() - (creative ? 157 : 143);
            PixelTheme.hud(g, 8, y, 276, creative ? 98 : 84);
            g.text(client.font, wand.mode().name(), 18, y + 7, 0xFFEAC87D);
            g.text(client.font, "Use: " + wand.rightAction(), 18, y + 21, PixelTheme.CREAM);
            g.text(client.font, "Attack: " + wand.leftAction(), 18, y + 35, PixelTheme.CREAM);
            g.text(client.font, "Mode: " + wandMode.getTranslatedKeyMessage().getString(), 18, y + 49, 0xFFFFD88A);
            g.text(client.font, creative ? "Sneak + Use: place (" + (options.creativeReplace ? "replace" : "keep") + ")" : "Sneak + Use: anchor", 18, y + 63, 0xFFD8BB87);
            if (creative) g.text(client.font, "Sneak + Attack: anchor", 18, y + 77, 0xFFD8BB87);
        });
        ClientPlatform.HudElementRegistry.attachElementBefore(ClientPlatform.VanillaHudElements.CHAT, Identifier.fromNamespaceAndPath("evneno", "guide"), (g, delta) -> {
            var client = Minecraft.getInstance();
            if (!guideHudVisible(client)) return;
            PixelTheme.hud(g, 8, 8, 276, 81);
            g.text(client.font, client.font.plainSubstrByWidth(guide.schematic().name(), 256), 18, 15, 0xFFEAC87D);
            // Layer is shown one-based against the schematic height; Built compares completed
            // count with total block entries.
            g.text(client.font, "Layer " + (guide.layer() + 1) + " - " + guide.schematic().sizeY() + "   Built " + guide.complete() + " - " + guide.schematic().blocks().size(), 18, 29, PixelTheme.CREAM);
            var next = guide.next(client);
            String line = next == null ? "Layer ready, or chunks unavailable. G: menu" : (next.status() == GuideSession.Status.WRONG ? "Fix: " : "Place: ") + next.state().getBlock().getName().getString();
            g.text(client.font, client.font.plainSubstrByWidth(line, 256), 18, 43, 0xFFFFD88A);
            g.text(client.font, next == null ? "Advance layer in Build." : "At " + coords(next.pos()) + "   G: menu", 18, 57, 0xFFD8BB87);
            if (next != null) {
                // The state is encoded at offset 0,0,0 only to read its property text for display.
                var state = BlockStates.encode(next.state(), 0, 0, 0);
                g.text(client.font, client.font.plainSubstrByWidth("State: " + state.properties(), 256), 18, 71, 0xFFD8BB87);
            }
        });
        ClientPlatform.HudElementRegistry.attachElementBefore(ClientPlatform.VanillaHudElements.CHAT, Identifier.fromNamespaceAndPath("evneno", "printer"), (g, delta) -> {
            var client = Minecraft.getInstance();
            if (!printer.active() || client.gui.screen() != null) return;
            int y = client.getWindow().getGuiScaledHeight() - 143;
            PixelTheme.hud(g, 8, y, 276, options.showPrinterProgress ? 72 : 39);
            g.text(client.font, "PRINTER - P: stop", 18, y + 7, 0xFFEAC87D);
            g.text(client.font, "Placed " + printer.placed + " - Sneak: pause", 18, y + 21, PixelTheme.CREAM);
            if (options.showPrinterProgress && guide != null) {
                // done is clamped into 0..total before use. For example, 50 of 200 gives 25
                // percent, and the purple bar is 250 * 50 / 200 = 62 pixels inside the 256-wide
                // slot; nothing is filled when the width is zero.
                int total = guide.schematic().blocks().size(), done = Math.clamp(guide.complete(), 0, total), percent = (int) (100.0 * done / total);
                g.text(client.font, client.font.plainSubstrByWidth("Build " + done + " - " + total + " blocks - " + percent + "%", 256), 18, y + 35, PixelTheme.LILAC);
                PixelTheme.slot(g, 18, y + 49, 256, 12);
                int width = (int) (250.0 * done / total);
                if (width > 0) g.fill(21, y + 52, 21 + width, y + 58, PixelTheme.PURPLE);
            }
        });
        GuideRenderer.register(this);
        ClientPlatform.HudElementRegistry.attachElementBefore(ClientPlatform.VanillaHudElements.CHAT, Identifier.fromNamespaceAndPath("evneno", "unfinished_finder"), (g, delta) -> {
            var client = Minecraft.getInstance();
            var target = finder.target(client, guide);
            if (target == null || client.gui.screen() != null || client.player == null) return;
            // Right-hand side on wide screens; otherwise below the guide panel when it is shown
            int x = client.getWindow().getGuiScaledWidth() >= 570 ? client.getWindow().getGuiScaledWidth() - 284 : 8, y = x == 8 && guideHudVisible(client) ? 98 : 8;
            PixelTheme.hud(g, x, y, 276, 53);
            String title = (target.status() == GuideSession.Status.WRONG ? "Fix: " : "Find: ") + target.state().getBlock().getName().getString();
            g.text(client.font, client.font.plainSubstrByWidth(title, 256), x + 10, y + 7, 0xFF66E9FF);
            g.text(client.font, "At " + coords(target.pos()), x + 10, y + 21, PixelTheme.CREAM);
            // Distance is the square root of the squared distance from the player to the block
            // centre, rounded up to whole blocks.
            int distance = (int) Math.ceil(Math.sqrt(target.pos().distToCenterSqr(client.player.position())));
            g.text(client.font, distance + " blocks away - G: menu", x + 10, y + 35, PixelTheme.MUTED);
        });
        LOG.info("MegaZe Schematics ready for Minecraft 26.3");
    }

    /**
     * Shown only when the HUD option is on, a guide exists in the current dimension, no screen is
     * open and a player exists; it then also needs either wand item in either hand or the player
     * near the guide's floor.
     */
    public boolean guideHudVisible(Minecraft client) {
        if (!options.showHud || guide == null || !guide.inDimension(client) || client.gui.screen() != null || client.player == null) return false;
        boolean holding = client.player.getMainHandItem().is(EvneNo.MEGAZE_WAND) || client.player.getMainHandItem().is(EvneNo.CREATIVE_MEGAZE_WAND) || client.player.getOffhandItem().is(EvneNo.MEGAZE_WAND) || client.player.getOffhandItem().is(EvneNo.CREATIVE_MEGAZE_WAND);
        return holding || guide.nearFloor(client.player.getX(), client.player.getY(), client.player.getZ());
    }

    private KeyMapping key(String name, int code, KeyMapping.Category category) {
        return ClientPlatform.KeyMappingHelper.registerKeyMapping(new KeyMapping("key.evneno." + name, InputConstants.Type.KEYBOARD, code, category));
    }

    private void reset() {
        PlacementAnimations.reset();
        GuideRenderer.clear();
        savePlacement();
        deployed.clear();
        guide = null;
        cornerTwo = null;
        cornerOne = null;
        lastDimension = null;
        ticks = 0;
        placementWorld = null;
        submittedWorld = null;
        savedGuides = List.of();
        savedRevisions = new long[0];
        savedSelected = null;
        saveTicks = 0;
        wand.reset();
        printer.reset();
    }

    /** Key under which placements are stored: the local world folder or the remote server address. */
    static String worldIdentity(Minecraft client) {
        var server = client.getSingleplayerServer();
        // Singleplayer keys use the absolute normalised world folder; remote keys use the server
        // address trimmed and lower-cased, so case or spacing differences map to the same entry.
        // Returns null when neither exists.
        if (server != null) return "local:" + server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
        var remote = client.getCurrentServer();
        return remote == null ? null : "server:" + remote.ip.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Runs each tick but acts once per world. It waits until the save queue is idle, then sets
     * placementWorld before reading, so later ticks return early. A null identity leaves
     * placementWorld null and is retried next tick. A stored session is ignored when a guide is
     * already active.
     */
    void restorePlacement(Minecraft client) {
        if (placementWorld != null || client.level == null || client.player == null || !placementSaves.idle()) return;
        placementWorld = worldIdentity(client);
        if (placementWorld == null) return;
        try {
            var saved = placements.loadSession(placementWorld);
            if (saved == null || guide != null) return;
            deployed.clear();
            for (var p : saved.placements()) {
                // Each stored placement is rebuilt with its rotation, layer and credits, then
                // refreshed against the loaded world before it joins the deployed list.
                var restored = new GuideSession(p.schematic(), new BlockPos(p.x(), p.y(), p.z()), p.dimension());
                restored.rotate(p.turns());
                restored.layer(p.layer());
                restored.restoreCredits(p.credits());
                restored.refresh(client);
                deployed.add(restored);
            }
            // The stored selected index picks the active guide; any exception while loading or
            // rebuilding leaves a warning in the log and the fallback message.
            guide = deployed.get(saved.selected());
            message = "Saved schematic placements restored.";
        } catch (Exception error) {
            LOG.warn("Could not restore MegaZe Schematics placement", error);
            message = "Could not restore saved placement. Load a build from Library.";
        }
    }

    /**
     * Does nothing before a world is identified or after the queue is closed.
     */
    void savePlacement() {
        if (placementWorld == null || placementSaves.closed()) return;
        var list = guides();
        // Only submit a save when something differs from the last submitted state
        boolean changed = placementSaves.retryNeeded() || !Objects.equals(submittedWorld, placementWorld) || savedSelected != guide || savedGuides.size() != list.size();
        if (!changed) {
            // Guides are compared by identity and by persistenceRevision, so an edit that bumps a
            // guide's revision triggers a save even when the list itself is unchanged.
            for (int i = 0; i < list.size(); i++) if (savedGuides.get(i) != list.get(i) || savedRevisions[i] != list.get(i).persistenceRevision()) { changed = true; break; }
        }
        if (!changed) return;
        // Snapshots are taken now on the calling thread; the supplier only assembles the Session,
        // returning null when there are no guides.
        var snapshots = list.stream().map(GuideSession::saveSnapshot).toList();
        // A non-empty list from guides() always contains guide, so indexOf here is never -1.
        int selected = list.isEmpty() ? 0 : list.indexOf(guide);
        placementSaves.submit(placementWorld, () -> snapshots.isEmpty() ? null : new PlacementStore.Session(2, snapshots.stream().map(GuideSession.SaveSnapshot::placement).toList(), selected));
        savedGuides = List.copyOf(list);
        savedRevisions = list.stream().mapToLong(GuideSession::persistenceRevision).toArray();
        savedSelected = guide;
        submittedWorld = placementWorld;
        saveRequests++;
    }

    boolean placementSaveIdle() { return placementSaves.idle(); }

    /**
     * On success announce repeats the message that setCorner just wrote, showing it as an overlay.
     */
    private void selectLookedAt(Minecraft client, boolean first) {
        if (client.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            setCorner(client, first, hit.getBlockPos());
            announce(client, message);
        }
        else announce(client, "Look at a block to set a corner.");
    }

    public void setCorner(Minecraft client, boolean first, BlockPos pos) {
        // immutable() keeps a mutable position passed in from changing the stored corner later.
        if (first) cornerOne = pos.immutable(); else cornerTwo = pos.immutable();
        message = "Corner " + (first ? "1" : "2") + ": " + coords(pos);
    }

    private void announce(Minecraft client, String text) {
        message = text;
        if (client.player != null) client.player.sendOverlayMessage(Component.literal(text));
    }

    /**
     * Throws before scanning unless a level and both corners exist.
     */
    public void capture(Minecraft client, String name) throws Exception {
        if (client.level == null || cornerOne == null || cornerTwo == null) throw new IllegalArgumentException("Set both corners first");
        // Size per axis is inclusive: corners (5,64,2) and (3,66,2) give min (3,64,2) and size 3 x
        // 3 x 1.
        var min = new BlockPos(Math.min(cornerOne.getX(), cornerTwo.getX()), Math.min(cornerOne.getY(), cornerTwo.getY()), Math.min(cornerOne.getZ(), cornerTwo.getZ()));
        long sx = Math.abs((long) cornerOne.getX() - cornerTwo.getX()) + 1, sy = Math.abs((long) cornerOne.getY() - cornerTwo.getY()) + 1, sz = Math.abs((long) cornerOne.getZ() - cornerTwo.getZ()) + 1;
        ArrayList<Schematic.Entry> blocks = new ArrayList<>();
        // Scans y, then z, then x, storing positions relative to the minimum corner and skipping
        // air.
        for (int y = 0; y < sy; y++) for (int z = 0; z < sz; z++) for (int x = 0; x < sx; x++) {
            var pos = min.offset(x, y, z);
            // Any position outside world height or in an unloaded chunk (block coordinate shifted
            // right by 4) aborts the whole capture before anything is saved.
            if (!client.level.isInWorldBounds(pos) || !client.level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) throw new IllegalArgumentException("Selection includes unavailable chunks or height");
            var state = client.level.getBlockState(pos);
            if (!state.isAir()) blocks.add(BlockStates.encode(state, x, y, z));
        }
        var schematic = new Schematic(1, name.trim(), (int) sx, (int) sy, (int) sz, blocks);
        library.save(schematic);
        message = "Saved " + schematic.name() + " (" + blocks.size() + " blocks). Open Library.";
    }

    public void load(Minecraft client, Path path) throws Exception {
        if (client.player == null || client.level == null) throw new IllegalArgumentException("Join a world first");
        var schematic = library.load(path);
        // The origin is derived from the player's position, yaw and the schematic footprint, so
        // the guide appears ahead of the player.
        var origin = DeploymentOrigin.ahead(client.player.getX(), client.player.getY(), client.player.getZ(), client.player.getYRot(), schematic.sizeX(), schematic.sizeZ());
        var next = new GuideSession(schematic, new BlockPos(origin.x(), origin.y(), origin.z()), client.level.dimension().identifier().toString());
        next.refresh(client);
        // A selected guide that is not in deployed is kept by making it the sole existing entry
        // before the new one is appended; for example, active A outside deployed [X, Y] becomes
        // [A, next].
        if (guide != null && !deployed.contains(guide)) { deployed.clear(); deployed.add(guide); }
        deployed.add(next);
        guide = next;
        message = next.unavailableCount() > 0
                ? next.unavailableCount() + " unavailable blocks - pink markers. See Materials."
                : "Guide centred in front of you. Adjust its position in Build.";
    }

    /**
     * Returns the live deployed view when the selected guide is in it, a one-element list
     * otherwise, and empty without a guide.
     */
    public List<GuideSession> guides() {
        if (guide == null) return List.of();
        return deployed.contains(guide) ? deployedView : List.of(guide);
    }

    /**
     * Same guides with the selected one moved first: [A, B, C] with B selected gives [B, A, C].
     */
    public List<GuideSession> interactionGuides() {
        var list = guides();
        if (list.size() < 2) return list;
        ArrayList<GuideSession> result = new ArrayList<>();
        result.add(guide);
        for (var g : list) if (g != guide) result.add(g);
        return result;
    }

    public int selectedGuide() { return guides().indexOf(guide); }

    /**
     * Stops the printer, then steps by direction with wrap-around: index 0, direction -1 and three
     * guides selects index 2. Fewer than two guides leaves everything unchanged.
     */
    public void selectGuide(int direction) {
        var list = guides();
        if (list.size() < 2) return;
        printer.stop("Selected another schematic");
        guide = list.get(Math.floorMod(list.indexOf(guide) + direction, list.size()));
    }

    /**
     * Removes the selected guide; if it was not in deployed, the whole list is cleared instead.
     * The last remaining guide, or null, becomes selected.
     */
    public void stopGuide() {
        finder.clear();
        printer.stop("Guide stopped");
        if (!deployed.remove(guide)) deployed.clear();
        guide = deployed.isEmpty() ? null : deployed.getLast();
        message = "Guide stopped.";
    }

    public void findUnfinished(Minecraft client) {
        // A successful find closes the open screen so the finder HUD is visible.
        if (finder.find(client, guide)) { message = "Unfinished block located. Find unfinished again to cycle."; client.gui.setScreen(null); }
        else message = "No loaded unfinished blocks. Move closer to load the schematic's chunks.";
    }

    /**
     * Forwards a changed position to every current guide so each can update its own state.
     */
    public void blockChanged(BlockPos pos) {
        for (var g : guides()) g.changed(pos);
    }

    public void saveOptions() throws Exception { options.save(optionsFile); }

    public void openLibraryFolder() throws Exception {
        // The folder is created first so opening it works on a fresh install.
        Files.createDirectories(library.directory());
        Blaze3D.openPath(library.directory());
        message = "Add .easy.json, .litematic or .schem files to this folder, then click Search to refresh.";
    }

    public void addExample() throws Exception {
        ArrayList<Schematic.Entry> blocks = new ArrayList<>();
        // Builds a 3 x 2 x 3 schematic with 18 entries: vertical oak logs on layer 0 and planks on
        // layer 1.
        for (int z = 0; z < 3; z++) for (int x = 0; x < 3; x++) {
            blocks.add(new Schematic.Entry(x, 0, z, "minecraft:oak_log", Map.of("axis", "y")));
            blocks.add(new Schematic.Entry(x, 1, z, "minecraft:oak_planks", Map.of()));
        }
        library.save(new Schematic(1, "Starter platform", 3, 2, 3, blocks));
        message = "Starter platform added: 9 oak logs and 9 oak planks.";
    }

    /**
     * Formats x, y, z or returns "Not set" for a null position, as used for unset corners.
     */
    public static String coords(BlockPos p) { return p == null ? "Not set" : p.getX() + ", " + p.getY() + ", " + p.getZ(); }
}

/*
 * Drives the game as a separate process through Game.play with scripted input lines, then checks
 * the printed frames and the files left in the temporary game folder. The frame helper cuts the
 * output at each "[frame]" marker, so every check is tied to the n-th screen command of a script.
 * The tests capture a box of blocks into a schematic, page, star, search and delete library
 * entries, follow the guide HUD and materials list, and change options that must be read back by a
 * second run on the same folder.
 */
package dev.evneno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.evneno.model.Schematic.Entry;
import dev.evneno.storage.SchematicLibrary;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Capture, the library, guides and options, played from the README's start. */
class ClientJobsTest {
    /**
     * JUnit hands each test a fresh folder, and a test that calls Game.play twice on it sees what
     * the first run saved.
     */
    @TempDir Path dir;

    /** Asserts that the n-th drawn frame (from 1) shows every text. */
    private static void frame(String out, int n, String... texts) {
        // Index 0 is whatever was printed before the first marker, so n counts from 1; each piece
        // runs up to the next marker, and asking for a frame the output lacks throws
        // ArrayIndexOutOfBoundsException.
        String frame = out.split("\\[frame]")[n];
        for (String text : texts) assertTrue(frame.contains(text), () -> text + " missing from frame " + n + "\n" + out);
    }

    /**
     * Writes a one-wide, two-high castle (stone under east-facing stairs) into the library folder
     * and returns that folder.
     */
    private Path library() throws Exception {
        Path library = Files.createDirectories(dir.resolve("schematics/evneno"));
        Files.writeString(library.resolve("castle.easy.json"), """
                {"formatVersion": 1, "name": "Castle", "sizeX": 1, "sizeY": 2, "sizeZ": 1, "blocks": [
                {"x": 0, "y": 0, "z": 0, "block": "minecraft:stone", "properties": {}},
                {"x": 0, "y": 1, "z": 0, "block": "minecraft:oak_stairs", "properties": {"facing": "east"}}]}""");
        return library;
    }

    @Test
    void captureByKeysAndButtons() throws Exception {
        // H on the stone, J on the log, then the button moves corner 2 to the feet (0 1 0): a 2 x 2 x 3 box.
        String out = Game.play(dir, "key open", "click Capture", "click Save capture", "screen", "esc",
                "setblock 0 1 1 minecraft:oak_stairs[facing=east]", "setblock 1 1 2 minecraft:oak_log[axis=x]",
                "setblock 1 2 2 minecraft:stone", "tick", "look -26.6 3", "key corner_one", "look -26.6 26.6", "key corner_two",
                "key open", "screen", "click Corner 2 at feet", "click Schematic name", "type  castle", "click Save capture",
                "screen", "quit");
        // Save capture was pressed before any corner was set.
        frame(out, 1, "Set both corners first");
        assertTrue(out.contains("[overlay] Corner 1: 1, 2, 2\n[overlay] Corner 2: 1, 1, 2"), out);
        frame(out, 2, "1: 1, 2, 2", "2: 1, 1, 2");
        // The typed " castle" is appended to the name field's text, giving "My build castle";
        // corner 2 moving to the feet makes the box span x 0..1, y 1..2 and z 0..2, that is 2 x 2
        // x 3.
        frame(out, 3, "2: 0, 1, 0", "Saved My build castle (3 blocks)");
        var library = new SchematicLibrary(dir.resolve("schematics/evneno"));
        // The capture is the only file in this library, so the first listed name is it.
        var saved = library.load(library.list().getFirst());
        assertEquals(java.util.List.of("My build castle", 2, 2, 3), java.util.List.of(saved.name(), saved.sizeX(), saved.sizeY(), saved.sizeZ()));
        // Positions are relative to the box's lowest corner 0 1 0: the stairs at 0 1 1 become 0 0
        // 1 and the log at 1 1 2 becomes 1 0 2. The stairs carry their full default state although
        // setblock named only facing, and Set.copyOf makes the check ignore block order.
        assertEquals(Set.of(new Entry(0, 0, 1, "minecraft:oak_stairs", Map.of("facing", "east", "half", "bottom", "shape", "straight", "waterlogged", "false")),
                new Entry(1, 0, 2, "minecraft:oak_log", Map.of("axis", "x")), new Entry(1, 1, 2, "minecraft:stone", Map.of())), Set.copyOf(saved.blocks()));
    }

    @Test
    void libraryListsSearchesFavouritesDeletesAndPages() throws Exception {
        Path library = library();
        // Six examples and the castle: seven files, six a page; "castle" sorts after "Starter_platform-…".
        String out = Game.play(dir, "key open", "click Add example", "click Add example", "click Add example", "click Add example",
                "click Add example", "click Add example", "wait 1000", "screen", "click >", "screen", "click 702 169",
                "click Favourites: OFF", "screen", "click Favourites: ON", "click Search library", "type cast", "click Search",
                "click Delete", "screen", "click Confirm", "screen", "quit");
        // Six per page splits seven files into pages 1 and 2, and the back button is inactive on
        // the first page.
        frame(out, 1, "Your builds  -  7 saved", "Page 1 - 2", "Starter_platform-", "3 x 2 x 3 - 18 blocks", "[widget] < @70,414 (inactive)");
        frame(out, 2, "Page 2 - 2", "castle  >", "1 x 2 x 1 - 2 blocks");
        // The coordinate click stars castle, the only entry on page 2; turning Favourites on then
        // narrows the list to it.
        frame(out, 3, "Your builds  -  1 saved", "Favourites: ON", "castle  >", "★");
        frame(out, 4, "Your builds  -  1 saved", "Confirm", "Cancel");
        frame(out, 5, "Your builds  -  0 saved", "Deleted castle.easy.json from the library.");
        assertFalse(out.contains("Preview unavailable"), out);
        // The confirmed delete removes only castle.easy.json, leaves the six examples on disk and
        // takes castle out of favourites.json.
        assertFalse(Files.exists(library.resolve("castle.easy.json")));
        try (var files = Files.list(library)) { assertEquals(6, files.count()); }
        assertEquals("[]", JsonParser.parseString(Files.readString(dir.resolve("config/evneno/favourites.json"))).toString());
    }

    @Test
    void guidesShowHudMaterialsAndSwitch() throws Exception {
        library();
        // The example lands ahead of the player at x -1..1, z 2..4; one log is built, planks stand where a log belongs.
        String out = Game.play(dir, "key open", "click Add example", "click 364 169", "esc", "screen",
                "setblock 0 1 2 minecraft:oak_log", "setblock 1 1 2 minecraft:oak_planks", "tick 5", "screen",
                "key open", "click Materials", "screen", "click Library", "click castle  >", "screen", "click <", "screen",
                "esc", "screen", "quit");
        frame(out, 1, "Starter platform @18,15", "Layer 1 - 2   Built 0 - 18", "Place: Oak Log", "At 0, 1, 2");
        frame(out, 2, "Built 1 - 18", "At -1, 1, 2");
        // The remaining counts 8 and 9 add up to 17, one short of the 18 blocks, matching the
        // single log counted as built.
        frame(out, 3, "Oak Log @83,127", "8 @752,127", "Oak Planks @83,151", "9 @752,151");
        frame(out, 4, "2 - 2 Castle", "0 - 2 @");
        frame(out, 5, "1 - 2 Starter platform", "1 - 18 @");
        frame(out, 6, "Starter platform @18,15", "Built 1 - 18");
        // The ghosts are handed to the renderer: the level's frames draw them.
        assertTrue(out.matches("(?s).*\\[render] [1-9]\\d* draws in the level.*"), out);
        assertFalse(out.contains("[error]") || out.contains("Exception"), out);
    }

    /**
     * Slider values traced: Tint clicked at 414 on 300..523 gives 114/223, about 51%, shown as
     * 50%; Ghost opacity at 410 on 61..527 gives 349/466, about 75%; the Build tab's slider at 669
     * on 639..787 gives 30/148, about 20%.
     */
    @Test
    void optionsChangeAndAreReadBack() throws Exception {
        // Sliders take the click's x: Tint (x 300..523) at 50%, Ghost opacity (61..527) at 75%, in Build (639..787) at 20%.
        String out = Game.play(dir, "key open", "click Add example", "click 364 169", "click Options",
                "click Progress HUD: ON", "click Ghost blocks: ON", "click Preview layers: ALL", "click Preview culling: ON",
                "click Highlight: OUTLINE", "click Printer progress: ON", "click Ghost faces: EXPOSED", "click 414 170",
                "click 410 194", "screen", "click Building", "click Easy Place: ON", "click Replace blocks: OFF",
                "click Printer: OFF", "screen", "click Build", "click 669 226", "click 713 121", "screen", "esc", "screen", "quit");
        // Each Display toggle is flipped once from its starting value; the newline after the Tint
        // label also checks that nothing follows it on that line.
        String[] display = {"Progress HUD: OFF", "Ghost blocks: OFF", "Preview layers: SELECTED", "Preview culling: OFF",
                "Highlight: TINT", "Printer progress: OFF", "Ghost faces: ALL", "Tint: 50% @413,170\n"};
        frame(out, 1, display);
        frame(out, 1, "Ghost opacity: 75%");
        frame(out, 2, "Easy Place: OFF", "Replace blocks: ON", "Printer: ON", "[widget] Start printer @294,170\n");
        // The Build tab's opacity slider writes the same setting as the Display one, so 20%
        // replaces the earlier 75%, as ghostOpacity 0.2 in the config confirms.
        frame(out, 3, "Ghost opacity: 20%", "Layer: 2 - 2", "Tint: 50% @713,250\n");
        // Progress HUD is off, so the HUD drawn after closing the menu no longer names the loaded
        // guide.
        assertFalse(out.split("\\[frame]")[4].contains("Starter platform"), out);
        var json = JsonParser.parseString(Files.readString(dir.resolve("config/evneno.json"))).getAsJsonObject();
        for (String name : new String[] {"showHud", "showGuide", "allLayers", "limitPreview", "showPrinterProgress", "easyPlace"})
            assertFalse(json.get(name).getAsBoolean(), name);
        for (String name : new String[] {"tintGhosts", "allGhostFaces", "creativeReplace", "printerEnabled"})
            assertTrue(json.get(name).getAsBoolean(), name);
        assertEquals(java.util.List.of(0.2, 0.5), java.util.List.of(json.get("ghostOpacity").getAsDouble(), json.get("tintIntensity").getAsDouble()));

        // A second run on the same folder: the menu opens on the Build tab used last, Options
        // opens on the Building sub-tab, and the guide's layer comes back as well.
        String again = Game.play(dir, "key open", "screen", "click Options", "screen", "click Display", "screen", "esc", "screen", "quit");
        frame(again, 1, "Ghost opacity: 20%", "Layer: 2 - 2");
        frame(again, 2, "Easy Place: OFF", "Replace blocks: ON", "Printer: ON");
        frame(again, 3, display);
        frame(again, 3, "Ghost opacity: 20%");
        assertFalse(again.split("\\[frame]")[4].contains("Starter platform"), again);
    }
}

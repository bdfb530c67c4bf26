package dev.evneno;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Easy Place, creative placement and the printer, played from the README's start on a small hut. */
class PlacementJobsTest {
    /** The hut: "x y z block [properties]"; loaded with the player at 0.5 1 0.5 facing south, its origin is -2 1 2. */
    static final String HUT = """
            0 0 0 stone
            1 0 0 oak_planks
            2 0 0 oak_stairs facing=east
            3 0 0 oak_slab type=top
            0 0 1 oak_log axis=x
            2 0 1 oak_slab type=double
            1 0 2 oak_door facing=south,half=lower
            1 1 2 oak_door facing=south,half=upper
            3 0 1 red_bed facing=south,part=foot
            3 0 2 red_bed facing=south,part=head
            0 0 2 glass""";
    /** The hut's world positions and states, as `block X Y Z` prints them. */
    static final String BUILT = """
            minecraft:stone
            minecraft:oak_planks
            minecraft:oak_stairs[facing=east,half=bottom,shape=straight,waterlogged=false]
            minecraft:oak_slab[type=top,waterlogged=false]
            minecraft:oak_log[axis=x]
            minecraft:oak_door[facing=south,half=lower,hinge=left,open=false,powered=false]
            minecraft:oak_door[facing=south,half=upper,hinge=left,open=false,powered=false]
            minecraft:red_bed[facing=south,occupied=false,part=foot]
            minecraft:red_bed[facing=south,occupied=false,part=head]
            minecraft:glass""";
    /**
     * One per BUILT line, in that order: the hut offset by origin -2 1 2, so stone at 0 0 0 is -2
     * 1 2 and the upper door at 1 1 2 is -1 2 4. The double slab at 0 1 3 is not read.
     */
    static final String[] BUILT_AT = {"block -2 1 2", "block -1 1 2", "block 0 1 2", "block 1 1 2", "block -2 1 3",
        "block -1 1 4", "block -1 2 4", "block 1 1 3", "block 1 1 4", "block -2 1 4"};
    /** Loads the hut from the Library tab (an entry's label is "name  >"). */
    static final String[] LOAD = {"tick 20", "key open", "click hut  >", "esc"};

    /** Writes a guide file into the game's library folder from lines of "x y z block [k=v,...]". */
    static void guide(Path dir, String name, int sx, int sy, int sz, String blocks) throws Exception {
        // Fields are split on single spaces, so properties must be one token.
        // "facing=south,half=lower" becomes "facing":"south","half":"lower".
        List<String> entries = new ArrayList<>();
        for (String line : blocks.strip().split("\n")) {
            String[] p = line.strip().split(" ");
            String props = p.length < 5 ? "" : "\"" + p[4].replace("=", "\":\"").replace(",", "\",\"") + "\"";
            entries.add("{\"x\":%s,\"y\":%s,\"z\":%s,\"block\":\"minecraft:%s\",\"properties\":{%s}}".formatted(p[0], p[1], p[2], p[3], props));
        }
        Path library = Files.createDirectories(dir.resolve("schematics/evneno"));
        // The name is used both as the file stem and as the schematic name, inserted as it stands.
        Files.writeString(library.resolve(name + ".easy.json"), "{\"formatVersion\":1,\"name\":\"%s\",\"sizeX\":%d,\"sizeY\":%d,\"sizeZ\":%d,\"blocks\":[%s]}"
                .formatted(name, sx, sy, sz, String.join(",", entries)));
    }

    static String play(Path dir, String hut, String... lines) throws Exception {
        // 4 x 2 x 3 covers the hut's x 0..3, y 0..1 and z 0..2.
        guide(dir, "hut", 4, 2, 3, hut);
        List<String> all = new ArrayList<>(List.of(LOAD));
        all.addAll(List.of(lines));
        // quit ends every run, so the game exits once the input is used up.
        all.add("quit");
        return Game.play(dir, all.toArray(String[]::new));
    }

    /**
     * Each part must be found after the end of the one before it; repeated texts must appear
     * repeatedly.
     */
    static void inOrder(String out, String... parts) {
        int at = 0;
        for (String part : parts) {
            int next = out.indexOf(part, at);
            assertTrue(next >= 0, () -> part + " missing (in order) from\n" + out);
            at = next + part.length();
        }
    }

    static List<String> concat(String[]... parts) {
        List<String> all = new ArrayList<>();
        for (String[] p : parts) all.addAll(List.of(p));
        return all;
    }

    @Test
    void easyPlacePlacesTheSavedStateOrSaysWhyNot(@TempDir Path dir) throws Exception {
        String out = play(dir, HUT,
                // in hand: the stairs face east though the player looks south
                "give minecraft:oak_stairs 2", "look 0 29.25", "tick 1", "use", "tick 2", "block 0 1 2",
                // in the hotbar: the door comes with its upper half
                "give minecraft:oak_door 2", "tp -0.5 1 6.5", "look 180 29.25", "tick 1", "use", "tick 2", "block -1 1 4", "block -1 2 4",
                // in the main inventory (slot 9 on): the bed comes with its head
                "give minecraft:oak_log", "give minecraft:oak_slab", "give minecraft:stone", "give minecraft:dirt",
                "give minecraft:dirt", "give minecraft:dirt", "give minecraft:dirt", "give minecraft:red_bed",
                "tp 3.5 1 3.5", "look 90 29.25", "tick 1", "use", "tick 2", "block 1 1 3", "block 1 1 4",
                "tp -3.5 1 3.5", "look -90 29.25", "tick 1", "use", "tick 2", "block -2 1 3",
                "tp 1.5 1 0.5", "look 0 29.25", "tick 1", "use", "tick 2", "block 1 1 2",
                // refusals, holding stone: occupied, no such block, moved away before the server saw the use, a block put in the way
                "select 4", "give minecraft:oak_planks", "setblock -1 1 2 minecraft:dirt", "tp -0.5 1 0.5", "tick 1", "use", "tick 2",
                "tp -1.5 1 6.5", "look 180 29.25", "tick 1", "use", "tick 2",
                "tp -1.5 1 0.5", "look 0 29.25", "tick 1", "use", "tp -1.5 1 -5.5", "tick 2", "block -2 1 2",
                "tp -1.5 1 0.5", "tick 1", "use", "setblock -2 2 1 minecraft:glass", "tick 2", "block -2 1 2",
                // creative supplies the glass
                "gamemode creative", "tp -1.5 1 6.5", "look 180 29.25", "tick 1", "use", "tick 2", "block -2 1 4");
        String[] built = BUILT.split("\n");
        // The order follows the uses: stairs, door halves, bed halves, log, then the top slab.
        // Then come the four refusals, with air where nothing was placed, and finally glass placed
        // in creative.
        inOrder(out, built[2], built[5], built[6], built[7], built[8], built[4], built[3],
                "[overlay] Easy Place: clear the occupied position first.",
                "[overlay] Easy Place: need Glass in your inventory.",
                "[overlay] Easy Place: move within reach.", "minecraft:air",
                "[overlay] Easy Place: the ghost is obstructed.", "minecraft:air", built[9]);
    }

    @Test
    void creativeWandBuildsTheGuideKeepingOrReplacingBlocks(@TempDir Path dir) throws Exception {
        String out = play(dir, HUT, concat(new String[] {"give evneno:creative_megaze_wand", "setblock -2 1 2 minecraft:dirt", "sneak on",
                "tick 1", "use", "tick 2", "gamemode creative", "use", "tick 3", "block -2 1 2",
                "sneak off", "key open", "click Options", "click Building", "click Replace blocks: OFF", "esc",
                "sneak on", "use", "tick 3"}, BUILT_AT).toArray(String[]::new));
        // The first use fails in survival. With Replace blocks OFF the dirt at -2 1 2 is skipped
        // (10 placed, 1 skipped) and stays. Turned ON, only that one block is replaced and the
        // rest count as neither.
        inOrder(out, "[overlay] Creative placement requires Creative mode and the Creative MegaZe Wand.",
                "[overlay] Creative build requested. Keep holding the wand until it finishes.",
                "[overlay] Placing 11 schematic blocks...", "[overlay] Creative build finished: 10 placed, 1 skipped.", "minecraft:dirt",
                "[overlay] Creative build requested.", "[overlay] Creative build finished: 1 placed, 0 skipped.", BUILT);
    }

    @Test
    void printerPlacesFromTheInventoryPausesAndStops(@TempDir Path dir) throws Exception {
        // Without the double slab, the hut's ten blocks match BUILT and BUILT_AT one to one.
        String hut = HUT.replace("2 0 1 oak_slab type=double\n", ""); // the ten blocks of BUILT
        String out = play(dir, hut, concat(new String[] {"key open", "click Options", "click Building", "click Printer: OFF", "esc",
                "give minecraft:stone", "give minecraft:oak_planks", "give minecraft:oak_stairs", "give minecraft:oak_slab",
                "give minecraft:oak_log", "give minecraft:oak_door", "give minecraft:red_bed", "tp -0.5 3 3.5", "look 0 90",
                // sneaking pauses; opening the menu stops
                "sneak on", "key printer", "tick 5", "screen", "key open", "screen", "esc", "sneak off", "tick 3", "screen",
                // survival places what the inventory holds (no glass), then P stops
                "key printer", "tick 3", "screen", "key printer", "tick 2", "screen",
                // creative needs no glass
                "gamemode creative", "key printer", "tick 3", "key open", "screen"}, BUILT_AT).toArray(String[]::new));
        String[] frames = out.split("\\[frame]");
        // Six "screen" commands give six frames plus the text before the first.
        assertTrue(frames.length == 7, out);
        inOrder(frames[1], "Built 0 - 10", "PRINTER - P: stop");
        inOrder(frames[2], "Printer: Stopped");
        // Worked numbers: seven items are placed, and the door and bed each fill two blocks, so 9
        // of 10 are built; only the glass is missing.
        inOrder(frames[4], "Built 9 - 10", "PRINTER - P: stop", "Placed 7 - Sneak: pause");
        // After a stop, the printer stays off when the menu closes and sneaking ends, until P is
        // pressed again.
        assertTrue(!frames[3].contains("PRINTER") && frames[3].contains("Built 0 - 10") && !frames[5].contains("PRINTER"), out);
        inOrder(frames[6], "Printer: Complete", BUILT);
    }
}

package dev.evneno;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import dev.evneno.model.Schematic;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuideJobsTest {
    /** Each line must appear in the output after the one before it. */
    static void inOrder(String out, String... lines) {
        // Each search starts after the end of the previous match, so a text listed twice must
        // appear twice.
        int at = 0;
        for (String line : lines) {
            int found = out.indexOf(line, at);
            // A copy of at, since the message lambda needs an effectively final value.
            int from = at;
            assertTrue(found >= 0, () -> line + " missing after offset " + from + " in\n" + out);
            at = found + line.length();
        }
    }

    @Test
    void buildTabAndWandAdjustTheGuide(@TempDir Path dir) throws Exception {
        // Stone, stairs facing east and planks above: 2 wide, 2 high, 3 deep.
        Files.createDirectories(dir.resolve("schematics/evneno"));
        // Written as JSON in the library folder: format 1, named Tower, 2 x 2 x 3.
        Files.writeString(dir.resolve("schematics/evneno/tower.easy.json"), new Gson().toJson(new Schematic(1, "Tower", 2, 2, 3, List.of(
                new Schematic.Entry(0, 0, 0, "minecraft:stone", Map.of()),
                new Schematic.Entry(1, 0, 2, "minecraft:oak_stairs", Map.of("facing", "east")),
                new Schematic.Entry(0, 1, 1, "minecraft:oak_planks", Map.of())))));
        String out = Game.play(dir, "tick 20", "setblock 2 2 1 minecraft:stone", "setblock 0 2 2 minecraft:oak_stairs[facing=north]",
                // Loaded at -1 1 2, then moved to 0 2 1 and turned: the stone stands on its target, the stairs face wrong.
                "key open", "click tower  >", "click X +", "click Y +", "click Z -", "click Rotate 90 degrees", "click Layer +", "screen",
                "click Layer -", "screen", "click 785 121", "screen", // the right end of the layer slider
                "tp -1.5 1 0.5", "look 90 -30", "click Find unfinished", "tick 3", "key corner_one", "screen", "tp 0.5 1 0.5",
                "key open", "click Anchor at feet", "click Rotate -90 degrees", "screen", "click Stop guide", "screen",
                // The wand, with stone in the offhand that a vanilla use would place.
                "look 0 0", "click Library", "click tower  >", "esc", "setblock 0 1 2 minecraft:stone",
                "give minecraft:stone 4", "swap", "tick", "give evneno:megaze_wand", "tick",
                "look -90 0", "attack", "screen", "key wand_mode", "use", "attack", "key wand_mode", "use", "attack",
                "key wand_mode", "look 0 60", "sneak on", "use", "sneak off", "tick 2", "block 0 1 1", "quit");
        // Worked numbers: loaded at -1 1 2, then X+, Y+ and Z- give 0 2 1. Anchor at feet after
        // the teleport to 0.5 1 0.5 gives 0 1 0.
        inOrder(out, "X 0 @", "Y 2 @", "Z 1 @", "Rotation - 90 deg", "Layer: 2 - 2 @", "1 - 3 @",
                "Layer: 1 - 2 @", "Layer: 2 - 2 @",
                // Find unfinished turns the player to the wrong stairs, which H then picks as a corner.
                "[overlay] Corner 1: 0, 2, 2", "[frame] screen: none", "Fix: Oak Stairs", "At 0, 2, 2 @",
                "X 0 @", "Y 1 @", "Z 0 @", "Rotation - 0 deg", "Guide stopped.",
                "[overlay] Origin: 0, 1, 2", "[text] MOVE", "Sneak + Use: anchor", "Built 1 - 3",
                "[overlay] Wand mode: rotate", "[overlay] Rotation: 90 degrees", "[overlay] Rotation: 0 degrees",
                "[overlay] Wand mode: layer", "[overlay] Layer 2 - 2", "[overlay] Layer 1 - 2",
                "[overlay] Wand mode: move", "[overlay] Origin: 0, 1, 1", "minecraft:air");
    }

    @Test
    void wandModelIsBakedAndSubmitted(@TempDir Path dir) throws Exception {
        // select 1 switches to the second given wand while the first is drawn without sparks.
        String out = Game.play(dir, "tick 20", "give evneno:megaze_wand", "give evneno:creative_megaze_wand", "tick 2", "screen",
                "key open", "screen", "esc", "select 1", "tick", "screen", "quit");
        // Handle, core and five orbiting sparks; with a screen open the wand stands still, without sparks.
        inOrder(out, "[model] evneno:megaze_wand: MegaZeWandRenderer", "[model] evneno:creative_megaze_wand: MegaZeWandRenderer",
                "[held] evneno:megaze_wand: 7 model parts submitted", "[held] evneno:megaze_wand: 2 model parts submitted",
                "[held] evneno:creative_megaze_wand: 7 model parts submitted");
    }
}

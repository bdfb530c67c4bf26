/*
 * Starts the game with the mod, opens its menu, closes it and quits, then checks the log for the
 * start-up report: payload channels, both wands on the tools tab, five key bindings, the HUD
 * layers and the menu's widgets.
 */
package dev.evneno;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void modLoadsAndOpensItsMenu(@TempDir Path dir) throws Exception {
        // The second screen command, after esc, is what puts "screen: none" in the log.
        String out = Game.play(dir, "tick 20", "key open", "screen", "esc", "screen", "quit");
        for (String line : new String[] {"MegaZe Schematics ready for Minecraft 26.3", "[loaded] mods [evneno], 10 payload channels",
                "[tab] minecraft:tools_and_utilities: [evneno:megaze_wand, evneno:creative_megaze_wand]",
                "[key] key.evneno.open = G", "[key] key.evneno.corner_one = H", "[key] key.evneno.corner_two = J",
                "[key] key.evneno.wand_mode = R", "[key] key.evneno.printer = P",
                "[layers] [evneno:wand, evneno:guide, evneno:printer, evneno:unfinished_finder, minecraft:chat]",
                "[frame] screen: EasyScreen", "[widget] Library @129,63 (inactive)", "[widget] Import from Abfielder",
                "[frame] screen: none"})
            assertTrue(out.contains(line), () -> line + " missing from\n" + out);
        // Quitting writes the world's block file into the temporary game directory.
        assertTrue(Files.exists(dir.resolve("saves/world/blocks.txt")));
    }
}

package dev.evneno;

import static dev.evneno.PlacementJobsTest.inOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evneno.network.CreativeBuildPayload;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules placement rests on: a chunked plan's order and validation, the per-tick budgets, the partner half, the slab merge. */
class PlacementRulesTest {
    /** Climbs above the world's top and loads the floor again there. */
    private static final String[] HIGH = {"tp 0.5 330 0.5", "sneak off", "key open", "click Library", "click floor  >", "esc"};

    /** Plays on a 30 x 20 stone floor, 600 blocks in three plan chunks; loaded from 0.5 1 0.5 its corners are -15 1 2 and 14 1 21. */
    private static String floor(Path dir, List<String> lines) throws Exception {
        StringBuilder blocks = new StringBuilder();
        // x runs fastest, so plan entry z * 30 + x is floor cell (x, z), and 20 rows of 30 give
        // the 600 blocks.
        for (int z = 0; z < 20; z++) for (int x = 0; x < 30; x++) blocks.append(x).append(" 0 ").append(z).append(" stone\n");
        PlacementJobsTest.guide(dir, "floor", 30, 1, 20, blocks.toString());
        List<String> all = new ArrayList<>(List.of("tick 20", "gamemode creative", "key open", "click floor  >", "esc"));
        all.addAll(lines);
        // quit is always the last line, after whatever the test itself plays.
        all.add("quit");
        return Game.play(dir, all.toArray(String[]::new));
    }

    @Test
    void planChunksMustFitTheirTotal() {
        UUID job = UUID.randomUUID();
        Identifier overworld = Identifier.parse("minecraft:overworld");
        var block = new CreativeBuildPayload.Placement(BlockPos.ZERO, 1);
        var batch = Collections.nCopies(256, block);
        // A last chunk starting at 512 with 88 blocks ends exactly at 600, so it is accepted.
        assertEquals(600, new CreativeBuildPayload(job, overworld, 600, 512, false, batch.subList(0, 88)).total());
        // In turn: 513 + 88 overruns 600, a negative start, a zero total, an empty batch, and a
        // start plus size that would wrap past Integer.MAX_VALUE.
        for (int[] bad : new int[][] {{600, 513, 88}, {600, -1, 1}, {0, 0, 1}, {600, 0, 0}, {Integer.MAX_VALUE, Integer.MAX_VALUE, 1}})
            assertThrows(IllegalArgumentException.class, () -> new CreativeBuildPayload(job, overworld, bad[0], bad[1], false,
                    bad[2] == 0 ? List.of() : batch.subList(0, bad[2])), () -> java.util.Arrays.toString(bad));
        // 257 blocks fit inside a total of 600 from start 0, yet still break the 256-block batch
        // limit.
        assertThrows(IllegalArgumentException.class, () -> new CreativeBuildPayload(job, overworld, 600, 0, false,
                Collections.nCopies(257, block)));
        // A received batch may not claim more than 256 blocks, nor none.
        for (int count : new int[] {257, 0}) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(new byte[0]);
            // The fields are written in the constructor's order. No entries follow the count, so
            // only the count is under test.
            buf.writeUUID(job); buf.writeIdentifier(overworld); buf.writeVarInt(600); buf.writeVarInt(0); buf.writeBoolean(false); buf.writeVarInt(count);
            assertThrows(IllegalArgumentException.class, () -> CreativeBuildPayload.CODEC.decode(new RegistryFriendlyByteBuf(buf.written())));
        }
    }

    @Test
    void creativePlanIsJoinedInOrderValidatedAndBuiltWithinTheTickBudget(@TempDir Path dir) throws Exception {
        // -14 1 19 is cell (1, 17), entry 17 * 30 + 1 = 511. -13 1 19 is entry 512, the first one
        // left for the second tick.
        String out = floor(dir, PlacementJobsTest.concat(new String[] {"give evneno:creative_megaze_wand", "sneak on", "use", "tick 1",
                // one tick places entries 0 to 511 of 600; a second job waits for the first
                "block -15 1 2", "block -14 1 19", "block -13 1 19", "block 14 1 21", "use", "tick 1", "block 14 1 21"},
                // a plan above the world is refused
                HIGH, new String[] {"sneak on", "use", "tick 2"}));
        // The last stone is read after the finish message, once the second tick has placed entry
        // 599.
        inOrder(out, "[overlay] Creative build requested.", "[overlay] Placing 600 schematic blocks...",
                "minecraft:stone", "minecraft:stone", "minecraft:air", "minecraft:air",
                "[overlay] A creative build is already in progress.", "[overlay] Creative build finished: 600 placed, 0 skipped.",
                "minecraft:stone", "[overlay] Invalid creative block plan.");
    }

    @Test
    void printerHandsOutSixteenTargetsPerTickAndValidatesItsPlan(@TempDir Path dir) throws Exception {
        // After one tick and then two, the status screen should show 16 and 32 of 600 built.
        String out = floor(dir, PlacementJobsTest.concat(new String[] {"key open", "click Options", "click Building", "click Printer: OFF",
                "esc", "tp 0.5 3 11.5", "key printer", "tick 1", "screen", "tick 1", "screen", "key printer"},
                HIGH, new String[] {"key printer", "tick 2", "key open", "screen"}));
        inOrder(out, "Built 16 - 600", "Built 32 - 600", "Printer: Invalid printer block plan.");
    }

    @Test
    void easyPlaceNeedsRoomForThePartnerHalfAndMergesOnlyIntoADoubleSlab(@TempDir Path dir) throws Exception {
        String out = PlacementJobsTest.play(dir, PlacementJobsTest.HUT,
                "give minecraft:oak_door 2", "give minecraft:red_bed", "give minecraft:oak_slab 3",
                // the upper half is not a place to start from; a full upper or head cell refuses the lower half
                "tp -0.5 1 6.5", "look 180 3.4", "tick 1", "use", "tick 2",
                "setblock -1 2 4 minecraft:stone", "look 180 29.25", "tick 1", "use", "tick 2", "block -1 1 4",
                "setblock 1 1 4 minecraft:stone", "tp 3.5 1 3.5", "look 90 29.25", "tick 1", "use", "tick 2", "block 1 1 3",
                // a bottom slab where a top slab is wanted is occupied; a double slab takes two uses
                "setblock 1 1 2 minecraft:oak_slab", "tp 1.5 1 0.5", "look 0 29.25", "tick 1", "use", "tick 2", "block 1 1 2",
                "tp 0.5 3 3.5", "look 0 90", "tick 1", "use", "tick 2", "block 0 1 3", "use", "tick 2", "block 0 1 3");
        // Each refusal leaves the aimed cell as air. The bottom slab stays bottom on the first use
        // and becomes double only on the second.
        inOrder(out, "[overlay] Easy Place: aim at the lower half or bed foot.",
                "[overlay] Easy Place: the other half is blocked.", "minecraft:air",
                "[overlay] Easy Place: the other half is blocked.", "minecraft:air",
                "[overlay] Easy Place: clear the occupied position first.", "minecraft:oak_slab[type=bottom",
                "minecraft:oak_slab[type=bottom", "minecraft:oak_slab[type=double");
        // No door or bed state is ever printed, so no half of either was placed.
        assertTrue(!out.contains("oak_door[") && !out.contains("red_bed["), out);
    }
}

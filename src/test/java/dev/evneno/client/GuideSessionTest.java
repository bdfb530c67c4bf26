/*
 * Checks how a guide session compares the four targets of a small tower with a client level
 * rebuilt before each test: the status of each target, what remains to place, quarter turns and
 * moves, the layer that next() searches, and credits for placed blocks. Tests change the level,
 * report the change to the session and refresh it before reading any status.
 */
package dev.evneno.client;

import static dev.evneno.client.GuideSession.Status.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.evneno.model.Schematic;
import dev.evneno.storage.PlacementStore.Credit;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** GuideSession against a client level of its own; no mod is started. */
class GuideSessionTest {
    /**
     * Anchored at (0,1,0), the entries lie at world (0,1,0), (1,1,2), (0,2,1) and (1,2,0); the
     * last names a block the game does not know.
     */
    static final Schematic TOWER = new Schematic(1, "Tower", 2, 2, 3, List.of(
            new Schematic.Entry(0, 0, 0, "minecraft:stone", Map.of()),
            new Schematic.Entry(1, 0, 2, "minecraft:oak_stairs", Map.of("facing", "east")),
            new Schematic.Entry(0, 1, 1, "minecraft:oak_planks", Map.of()),
            new Schematic.Entry(1, 1, 0, "minecraft:no_such_block", Map.of())));
    final Minecraft mc = new Minecraft();

    @BeforeEach
    void join() {
        mc.level = new ClientLevel();
        mc.player = new LocalPlayer(mc, mc.level);
        mc.player.setPos(0.5, 1, 0.5);
        mc.level.players().add(mc.player);
    }

    GuideSession guide() {
        var guide = new GuideSession(TOWER, new BlockPos(0, 1, 0), "minecraft:overworld");
        guide.refresh(mc);
        return guide;
    }

    /** A block change as the client level reports it to the guide. */
    void set(GuideSession guide, int x, int y, int z, String state) {
        mc.level.setBlock(new BlockPos(x, y, z), Launcher.parseState(state), 3);
        // Reports the one changed position, then refreshDirty updates the guide from the level, as
        // a client block update would.
        guide.changed(new BlockPos(x, y, z));
        guide.refreshDirty(mc);
    }

    GuideSession.Status at(GuideSession guide, int x, int y, int z) { return guide.targetAt(new BlockPos(x, y, z)).status(); }

    @Test
    void targetsAreComparedWithTheWorldThroughTurnsAndMoves() {
        mc.level.setBlock(new BlockPos(0, 1, 0), Launcher.parseState("minecraft:stone"), 3);
        mc.level.setBlock(new BlockPos(1, 1, 2), Launcher.parseState("minecraft:oak_stairs[facing=north]"), 3);
        var guide = guide();
        // The stairs stand but face north where east is wanted, so they count as wrong, not
        // complete.
        assertEquals(List.of(COMPLETE, WRONG, MISSING, UNSUPPORTED), List.of(at(guide, 0, 1, 0), at(guide, 1, 1, 2), at(guide, 0, 2, 1), at(guide, 1, 2, 0)));
        assertEquals(1, guide.unavailableCount());
        // The finished stone drops out; the wrong stairs still count as remaining, as does the
        // unknown block.
        assertEquals(Map.of("minecraft:oak_stairs", 1, "minecraft:oak_planks", 1, "minecraft:no_such_block", 1), guide.remaining());

        // A clockwise turn moves the stairs to (0,1,1) and turns them from east to south.
        guide.rotate(-3);
        guide.refresh(mc);
        // Minus three quarter turns equal one turn, so turns() reads 1.
        assertEquals(1, guide.turns());
        assertEquals(Launcher.parseState("minecraft:oak_stairs[facing=south]"), guide.targetAt(new BlockPos(0, 1, 1)).state());
        // In the now three-wide footprint the stone target turns from local (0,0) to (2,0), world
        // (2,1,0), where nothing stands; the stone left at (0,1,0) matches no target, so stone is
        // remaining again below.
        assertEquals(MISSING, at(guide, 2, 1, 0));
        set(guide, 0, 1, 1, "minecraft:oak_stairs[facing=south]");
        assertEquals(COMPLETE, at(guide, 0, 1, 1));
        assertEquals(Map.of("minecraft:stone", 1, "minecraft:oak_planks", 1, "minecraft:no_such_block", 1), guide.remaining());

        // Far outside the loaded chunks nothing can be compared.
        guide.move(1000, 0, 0);
        guide.refresh(mc);
        // The unknown block keeps its own status even where the chunk is not loaded.
        assertEquals(List.of(UNLOADED, UNLOADED, UNSUPPORTED), List.of(at(guide, 1002, 1, 0), at(guide, 1000, 1, 1), at(guide, 1002, 2, 1)));
        assertNull(guide.next(mc));
    }

    @Test
    void nextLooksOnlyInTheClampedActiveLayer() {
        var guide = guide();
        // Both stone and stairs are missing in layer 0, and the stone comes first.
        assertEquals(new BlockPos(0, 1, 0), guide.next(mc).pos());
        set(guide, 0, 1, 0, "minecraft:stone");
        set(guide, 1, 1, 2, "minecraft:oak_stairs[facing=north]");
        assertEquals(WRONG, guide.next(mc).status());
        set(guide, 1, 1, 2, "minecraft:oak_stairs[facing=east]");
        // Layer 1 still misses its planks, but the active layer 0 is done.
        assertNull(guide.next(mc));
        long revision = guide.persistenceRevision();
        guide.layer(7);
        // Layer 7 is clamped to 1, the top layer of a two-high schematic.
        assertEquals(1, guide.layer());
        assertEquals(new BlockPos(0, 2, 1), guide.next(mc).pos());
        // Changing the layer raises the persistence revision; setting layer 1 again below does
        // not.
        assertTrue(guide.persistenceRevision() > revision);
        revision = guide.persistenceRevision();
        guide.layer(1);
        assertEquals(revision, guide.persistenceRevision());
        guide.layer(-2);
        assertEquals(0, guide.layer());
    }

    @Test
    void creditsLastWhileTheWorldMatchesAndRestoreSafely() {
        var guide = guide();
        set(guide, 0, 1, 0, "minecraft:stone");
        // A credit pairs the target index with an entry at the world position where the block was
        // placed.
        var stone = new Credit(0, new Schematic.Entry(0, 1, 0, "minecraft:stone", Map.of()));
        assertEquals(List.of(stone), guide.credits());
        // Moving the guide keeps the credit of a block still standing where it was placed ...
        guide.move(3, 0, 0);
        guide.refresh(mc);
        // The target has moved away, yet the stone at (0,1,0) still matches its credit, so it
        // stays complete.
        assertEquals(1, guide.complete());
        // ... until that block is gone.
        set(guide, 0, 1, 0, "minecraft:air");
        assertEquals(0, guide.complete());
        assertEquals(List.of(), guide.credits());

        var restored = new GuideSession(TOWER, new BlockPos(0, 1, 0), "minecraft:overworld");
        var planks = new Credit(2, new Schematic.Entry(7, 1, 7, "minecraft:oak_planks", Map.of()));
        var stray = new Schematic.Entry(0, 1, 0, "minecraft:stone", Map.of());
        // Repeated, out-of-range and unsupported indices are ignored.
        restored.restoreCredits(List.of(planks, planks, new Credit(9, stray), new Credit(-1, stray), new Credit(3, stray)));
        assertEquals(1, restored.complete());
        assertEquals(List.of(planks), restored.credits());
        restored.refresh(mc);
        // The refresh drops the planks credit, since no planks stand at (7,1,7) in the level.
        assertEquals(0, restored.complete());
    }
}

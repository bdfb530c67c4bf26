package dev.evneno.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;

import org.junit.jupiter.api.Test;

class TurnAndOriginTest {
    @Test
    void quarterTurnsStayInTheTurnedGridAndCompose() {
        // In the 3-wide, 2-deep grid one turn sends (0, 0) to (1, 0) of the 2 x 3 result.
        assertEquals(new QuarterTurn.Point(1, 0), QuarterTurn.apply(0, 0, 3, 2, 1));
        assertEquals(new QuarterTurn.Point(2, 1), QuarterTurn.apply(0, 0, 3, 2, 2));
        assertEquals(new QuarterTurn.Point(0, 2), QuarterTurn.apply(0, 0, 3, 2, 3));
        for (int turns = -1; turns <= 4; turns++) {
            // Java gives -1 % 2 == -1, so -1 turns counts as odd and swaps width and depth.
            int w = turns % 2 == 0 ? 3 : 2, d = turns % 2 == 0 ? 2 : 3;
            var cells = new HashSet<QuarterTurn.Point>();
            for (int x = 0; x < 3; x++) for (int z = 0; z < 2; z++) {
                var p = QuarterTurn.apply(x, z, 3, 2, turns);
                assertTrue(p.x() >= 0 && p.x() < w && p.z() >= 0 && p.z() < d, () -> p + " outside " + w + "x" + d);
                cells.add(p);
                // One more turn of the turned grid is the next number of turns.
                assertEquals(QuarterTurn.apply(x, z, 3, 2, turns + 1), QuarterTurn.apply(p.x(), p.z(), w, d, 1));
            }
            // Six distinct cells mean the turn is a permutation of the grid.
            assertEquals(6, cells.size());
        }
        // -1 turn equals 3 turns.
        assertEquals(QuarterTurn.apply(2, 1, 3, 2, 3), QuarterTurn.apply(2, 1, 3, 2, -1));
    }

    /**
     * Width 3 centred on x 0.5 spans -1 to 1. y 64.7 floors to 64.
     */
    @Test
    void deploymentOriginPutsTheFootprintAheadAndCentred() {
        // Facing +Z: centred on x, the near edge two blocks ahead of the player's centre.
        assertEquals(new DeploymentOrigin(-1, 64, 2), DeploymentOrigin.ahead(0.5, 64.7, 0.5, 0, 3, 5));
        // Yaw 90 faces -X; the footprint's x extent is what lies ahead now.
        assertEquals(new DeploymentOrigin(-5, 1, -2), DeploymentOrigin.ahead(0.5, 1, 0.5, 90, 3, 5));
        // Facing -Z from a negative position: floor, not truncation; the near edge (z -10) lies ahead of z -7.6.
        assertEquals(new DeploymentOrigin(-13, -4, -12), DeploymentOrigin.ahead(-10.3, -3.2, -7.6, 180, 4, 2));
    }
}

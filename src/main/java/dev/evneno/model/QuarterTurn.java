/*
 * Maps a cell of a sizeX by sizeZ grid through quarter turns, with negative counts wrapped by
 * floorMod; odd turns swap the grid's axes.
 */
package dev.evneno.model;

public final class QuarterTurn {
    private QuarterTurn() {}
    public record Point(int x, int z) {}
    public static Point apply(int x, int z, int sizeX, int sizeZ, int turns) {
        return switch (Math.floorMod(turns, 4)) {
            case 1 -> new Point(sizeZ - 1 - z, x);
            case 2 -> new Point(sizeX - 1 - x, sizeZ - 1 - z);
            case 3 -> new Point(z, sizeX - 1 - x);
            default -> new Point(x, z);
        };
    }
}

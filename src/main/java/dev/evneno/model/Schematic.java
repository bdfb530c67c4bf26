/*
 * Validates and holds a named block layout of entries at local coordinates, each with a block id
 * and a property map. The compact constructor rejects a bad version, name, size, position, id,
 * property or repeated coordinate, then rebuilds the list from entries with immutable property
 * maps.
 */
package dev.evneno.model;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public record Schematic(int formatVersion, String name, int sizeX, int sizeY, int sizeZ, List<Entry> blocks) {
    public record Entry(int x, int y, int z, String block, Map<String, String> properties) {}

    public Schematic {
        if (formatVersion != 1) throw new IllegalArgumentException("Unsupported schematic version");
        if (name == null || name.isBlank() || name.length() > 64) throw new IllegalArgumentException("Name must be 1–64 characters");
        if (sizeX < 1 || sizeY < 1 || sizeZ < 1) throw new IllegalArgumentException("Schematic dimensions must be positive");
        if (blocks == null || blocks.isEmpty()) throw new IllegalArgumentException("Schematic must contain blocks");
        HashSet<String> seen = new HashSet<>();
        for (Entry e : blocks) {
            if (e == null || e.x < 0 || e.x >= sizeX || e.y < 0 || e.y >= sizeY || e.z < 0 || e.z >= sizeZ)
                throw new IllegalArgumentException("Block outside schematic bounds");
            // Ids must look like namespace:path in lowercase letters, digits, underscore, dot or
            // dash, with slashes also allowed in the path; the pattern does not check that the
            // block exists.
            if (e.block == null || !e.block.matches("[a-z0-9_.-]+:[a-z0-9_./-]+") || e.properties == null)
                throw new IllegalArgumentException("Invalid block state");
            for (var p : e.properties.entrySet()) if (p.getKey() == null || p.getValue() == null)
                throw new IllegalArgumentException("Invalid property");
            // Positions are keyed as "x,y,z" strings, so the second entry at any key fails.
            if (!seen.add(e.x + "," + e.y + "," + e.z)) throw new IllegalArgumentException("Duplicate block position");
        }
        blocks = blocks.stream().map(e -> new Entry(e.x, e.y, e.z, e.block, Map.copyOf(e.properties))).toList();
    }

    /**
     * Counts entries per block id in sorted id order, ignoring properties.
     */
    public Map<String, Integer> materials() {
        TreeMap<String, Integer> result = new TreeMap<>();
        blocks.forEach(e -> result.merge(e.block, 1, Integer::sum));
        return result;
    }
}

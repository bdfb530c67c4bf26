/*
 * Loads a .litematic NBT file into one Schematic. For each region it finds the box from Position
 * and a possibly negative Size, then unpacks palette indices that are bit-packed into a long
 * array. It keeps non-air blocks at their absolute coordinates. It then shifts every block by the
 * overall minimum corner, and the schematic's size spans all regions. The name comes from the
 * file's metadata, or from the file name when that name is blank.
 */
package dev.evneno.storage;

import dev.evneno.model.Schematic;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads Litematica files: all regions are placed at their positions and moved together so the
 * box's minimum corner is 0,0,0.
 */
final class LitematicImporter {
    public static Schematic load(Path path) throws IOException {
        CompoundBinaryTag root = SchemImporter.read(path);
        CompoundBinaryTag regions = root.getCompound("Regions");
        // This catches a Regions compound that is missing as well as one that is empty.
        if (regions.isEmpty()) throw new IOException("The .litematic file has no regions");
        ArrayList<Schematic.Entry> absolute = new ArrayList<>();
        // Starting at the extremes lets the first region set both bounds.
        int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE}, max = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        String[] axes = {"x", "y", "z"};
        for (String key : regions.keySet()) {
            CompoundBinaryTag region = regions.getCompound(key);
            CompoundBinaryTag position = region.getCompound("Position"), size = region.getCompound("Size");
            ListBinaryTag palette = region.getList("BlockStatePalette");
            long[] states = region.getLongArray("BlockStates");
            int[] corner = new int[3], extent = new int[3];
            for (int a = 0; a < 3; a++) {
                int s = size.getInt(axes[a]), p = position.getInt(axes[a]);
                if (s == 0) throw new IOException("Region " + key + " of the .litematic file has no size");
                // A negative size runs the other way from Position, ending at Position itself.
                extent[a] = Math.abs(s);
                // Position 5 with size -3 gives corner 3, covering 3, 4 and 5.
                corner[a] = s < 0 ? p + s + 1 : p;
                min[a] = Math.min(min[a], corner[a]);
                max[a] = Math.max(max[a], corner[a] + extent[a] - 1);
            }
            // A missing Position would read as 0 above, so its presence is checked by key here.
            if (!region.keySet().contains("Position") || palette.isEmpty() || states.length == 0)
                throw new IOException("Region " + key + " of the .litematic file lacks its position, palette or block states");
            ArrayList<Schematic.Entry> templates = new ArrayList<>();
            for (int i = 0; i < palette.size(); i++) {
                CompoundBinaryTag entry = palette.getCompound(i), properties = entry.getCompound("Properties");
                HashMap<String, String> values = new HashMap<>();
                for (String name : properties.keySet()) values.put(name, properties.getString(name));
                templates.add(new Schematic.Entry(0, 0, 0, entry.getString("Name"), values));
            }
            // At least 2 bits per entry. A palette of 1 or 4 states uses 2 bits, and a palette of
            // 5 uses 3.
            int bits = Math.max(2, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
            // Computed as a long so that large extents cannot overflow.
            long volume = (long) extent[0] * extent[1] * extent[2];
            // 10 longs at 3 bits hold 213 entries. Keeping the volume within that bound also keeps
            // the states[word + 1] read below inside the array.
            if (volume > (long) states.length * 64 / bits) throw new IOException("Region " + key + " of the .litematic file has too little block data");
            for (long i = 0; i < volume; i++) {
                // Entry i may start in one long and end in the next.
                long bit = i * bits;
                int word = (int) (bit >>> 6), offset = (int) (bit & 63);
                long value = states[word] >>> offset;
                // At 5 bits, entry 12 starts at bit 60. It takes 4 bits from this long and 1 from
                // the next.
                if (offset + bits > 64) value |= states[word + 1] << (64 - offset);
                value &= (1L << bits) - 1;
                // A 3-state palette still gets 2 bits, so the value 3 can appear here and must be
                // rejected.
                if (value >= templates.size()) throw new IOException("Region " + key + " of the .litematic file uses a palette index out of range");
                Schematic.Entry t = templates.get((int) value);
                // Index i is x + sizeX * (z + sizeZ * y).
                if (!SchemImporter.isAir(t.block())) absolute.add(new Schematic.Entry(corner[0] + (int) (i % extent[0]),
                        corner[1] + (int) (i / ((long) extent[0] * extent[2])), corner[2] + (int) (i / extent[0] % extent[2]), t.block(), t.properties()));
            }
        }
        // After the shift, the minimum corner of all regions lands on 0,0,0.
        List<Schematic.Entry> blocks = absolute.stream()
                .map(e -> new Schematic.Entry(e.x() - min[0], e.y() - min[1], e.z() - min[2], e.block(), e.properties())).toList();
        try {
            // The Schematic constructor's IllegalArgumentException is rethrown as IOException,
            // like the other read errors.
            return new Schematic(1, SchemImporter.name(root.getCompound("Metadata").getString("Name"), path),
                    max[0] - min[0] + 1, max[1] - min[1] + 1, max[2] - min[2] + 1, blocks);
        } catch (IllegalArgumentException ex) {
            throw new IOException("Invalid schematic: " + ex.getMessage(), ex);
        }
    }
}

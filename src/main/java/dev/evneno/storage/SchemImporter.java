package dev.evneno.storage;

import dev.evneno.model.Schematic;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reads Sponge .schem files of versions 1 to 3; also holds the helpers LitematicImporter shares.
 */
final class SchemImporter {
    /**
     * Only these three count as air, and blocks of them are left out of the entries.
     */
    private static final Set<String> AIR = Set.of("minecraft:air", "minecraft:cave_air", "minecraft:void_air");

    /**
     * Reads gzip NBT with a 64 MiB cap, since adventure-nbt's default reader stops at 128 KiB.
     */
    static CompoundBinaryTag read(Path path) throws IOException {
        try {
            return BinaryTagIO.reader(64L * 1024 * 1024).read(path, BinaryTagIO.Compression.GZIP);
        } catch (IOException | RuntimeException ex) {
            // Any failure, including a runtime error from a malformed file, becomes one
            // IOException.
            throw new IOException("Not a readable schematic (gzip NBT expected): " + ex.getMessage(), ex);
        }
    }

    static boolean isAir(String block) { return AIR.contains(block); }

    /**
     * A blank preferred name falls back to the file name without its extension; either is cut to 64
     * characters.
     */
    static String name(String preferred, Path path) {
        String name = preferred;
        if (name.isBlank()) {
            name = path.getFileName().toString();
            // Only the last extension is dropped: "a.b.schem" gives "a.b", and ".schem" becomes
            // blank.
            if (name.lastIndexOf('.') >= 0) name = name.substring(0, name.lastIndexOf('.'));
        }
        return name.length() > 64 ? name.substring(0, 64) : name;
    }

    public static Schematic load(Path path) throws IOException {
        CompoundBinaryTag root = read(path);
        // Version 3 wraps everything in a "Schematic" compound; versions 1 and 2 keep it at the root.
        CompoundBinaryTag body = root.get("Schematic") instanceof CompoundBinaryTag inner ? inner : root;
        // Any version other than 3 is read with the version 1 and 2 layout.
        int version = body.getInt("Version");
        CompoundBinaryTag blocks = version == 3 ? body.getCompound("Blocks") : body;
        CompoundBinaryTag palette = blocks.getCompound("Palette");
        byte[] data = blocks.getByteArray(version == 3 ? "Data" : "BlockData");
        // Dimensions are unsigned shorts.
        int width = body.getShort("Width") & 0xFFFF, height = body.getShort("Height") & 0xFFFF, length = body.getShort("Length") & 0xFFFF;
        if (width == 0 || height == 0 || length == 0 || palette.isEmpty() || data.length == 0)
            throw new IOException("The .schem file lacks its size, palette or block data");
        // Every block takes at least one byte, so this also keeps the volume within an int.
        if ((long) width * height * length > data.length) throw new IOException("The .schem block data is incomplete");
        HashMap<Integer, Schematic.Entry> states = new HashMap<>();
        // The palette maps each state string to its index. It is inverted here for lookup by
        // index, and two keys with the same index keep the last one read.
        for (String key : palette.keySet()) states.put(palette.getInt(key), state(key));
        ArrayList<Schematic.Entry> entries = new ArrayList<>();
        int pos = 0;
        for (int i = 0; i < width * height * length; i++) {
            // Each index is a varint: 7 bits per byte, low bits first, and a set high bit means
            // another byte follows. For example, 0x85 0x01 gives 5 + (1 << 7) = 133.
            int value = 0, shift = 0;
            byte b;
            do {
                // Data that ends on a byte with its high bit set fails here.
                if (pos == data.length) throw new IOException("The .schem block data is incomplete");
                b = data[pos++];
                value |= (b & 0x7F) << shift;
                shift += 7;
            } while (b < 0);
            if (!states.containsKey(value)) throw new IOException("The .schem block data uses a palette index out of range");
            Schematic.Entry s = states.get(value);
            // x varies fastest, then z, then y: i = x + width * (z + length * y).
            if (!isAir(s.block())) entries.add(new Schematic.Entry(i % width, i / (width * length), i / width % length, s.block(), s.properties()));
        }
        try {
            // The title always comes from the file name. Names in the .schem data are not read.
            return new Schematic(1, name("", path), width, height, length, entries);
        } catch (IllegalArgumentException ex) {
            throw new IOException("Invalid schematic: " + ex.getMessage(), ex);
        }
    }

    /**
     * Parses "id[key=value,...]" into an entry at 0,0,0 that serves as a template.
     */
    private static Schematic.Entry state(String key) throws IOException {
        int open = key.indexOf('[');
        HashMap<String, String> properties = new HashMap<>();
        if (open >= 0) {
            if (!key.endsWith("]")) throw new IOException("Invalid block state " + key);
            for (String pair : key.substring(open + 1, key.length() - 1).split(",")) {
                int eq = pair.indexOf('=');
                // Rejects a pair without "=" or with an empty key, and so also an empty "[]". An
                // empty value is allowed.
                if (eq < 1) throw new IOException("Invalid block state " + key);
                properties.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return new Schematic.Entry(0, 0, 0, open < 0 ? key : key.substring(0, open), properties);
    }
}

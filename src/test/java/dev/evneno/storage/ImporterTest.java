/*
 * Writes small gzip-compressed NBT files for the litematic and .schem readers and checks the
 * schematics they produce: palette lookup, position order, skipped air, the name, and the errors
 * for damaged files. The helpers build each format's tags directly with the adventure NBT library.
 */
package dev.evneno.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evneno.model.Schematic;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class ImporterTest {
    @TempDir Path dir;

    private Path write(String file, CompoundBinaryTag root) throws IOException {
        Path path = dir.resolve(file);
        BinaryTagIO.writer().write(root, path, BinaryTagIO.Compression.GZIP);
        return path;
    }

    private static CompoundBinaryTag xyz(int x, int y, int z) {
        return CompoundBinaryTag.builder().putInt("x", x).putInt("y", y).putInt("z", z).build();
    }

    /** Packs values bit by bit, so an entry may run over into the next long. */
    private static CompoundBinaryTag litematic(int bits, int[] values, String... names) {
        // Enough longs for all entries, rounded up: 24 three-bit entries take 72 bits, so two
        // longs.
        long[] longs = new long[(values.length * bits + 63) / 64];
        for (int i = 0; i < values.length; i++)
            for (int b = 0; b < bits; b++) if ((values[i] >> b & 1) != 0) longs[(i * bits + b) / 64] |= 1L << ((i * bits + b) % 64);
        ListBinaryTag palette = ListBinaryTag.from(Arrays.stream(names).map(n -> CompoundBinaryTag.builder().putString("Name", n).build()).toList());
        // The region is always 3 by 2 by 4, so 24 entries fill it.
        var region = CompoundBinaryTag.builder().put("Position", xyz(0, 0, 0)).put("Size", xyz(3, 2, 4)).put("BlockStatePalette", palette).putLongArray("BlockStates", longs).build();
        return CompoundBinaryTag.builder().put("Metadata", CompoundBinaryTag.builder().putString("Name", "Castle").build())
                .put("Regions", CompoundBinaryTag.builder().put("r", region).build()).build();
    }

    /** A version 2 .schem, 2 by 2 by 3; the third palette entry takes index 200. */
    private static CompoundBinaryTag schem(byte[] data, String... palette) {
        var p = CompoundBinaryTag.builder();
        // Palette indices are 0, 1 and 200.
        for (int i = 0; i < palette.length; i++) p.putInt(palette[i], i == 2 ? 200 : i);
        return CompoundBinaryTag.builder().putInt("Version", 2).putShort("Width", (short) 2).putShort("Height", (short) 2)
                .putShort("Length", (short) 3).put("Palette", p.build()).putByteArray("BlockData", data).build();
    }

    private static Schematic.Entry at(Schematic s, int x, int y, int z) {
        // Null where the importer left no block, as it does for air.
        return s.blocks().stream().filter(e -> e.x() == x && e.y() == y && e.z() == z).findFirst().orElse(null);
    }

    @Test
    void litematicEntriesMaySpanTwoLongs() throws IOException {
        // Five states need 3 bits, so entry 21 (glass, 4) spans bits 63 to 65; y and z both vary in the 3 x 2 x 4 region.
        int[] values = new int[24];
        // Value i is (i+3) mod 5, so air falls on entries 2, 7, 12, 17 and 22 and the other 19
        // become blocks.
        for (int i = 0; i < 24; i++) values[i] = (i + 3) % 5;
        Schematic s = LitematicImporter.load(write("c.litematic", litematic(3, values,
                "minecraft:air", "minecraft:stone", "minecraft:oak_stairs", "minecraft:dirt", "minecraft:glass")));
        assertEquals(Stream.of("Castle", 3, 2, 4, 19).toList(), Stream.of(s.name(), s.sizeX(), s.sizeY(), s.sizeZ(), s.blocks().size()).toList());
        // Entries run x fastest, then z, then y: 21 = (1*4 + 3)*3 + 0 gives x 0, y 1, z 3.
        assertEquals("minecraft:glass", at(s, 0, 1, 3).block());
        // Entry 4 = (0*4 + 1)*3 + 1 holds (4+3) mod 5 = 2, the stairs.
        assertEquals("minecraft:oak_stairs", at(s, 1, 0, 1).block());
        assertEquals(null, at(s, 2, 0, 0));
    }

    @Test
    void schemReadsLongVarintsAlongZAndCutsTheName() throws IOException {
        // Index 3 is x=1,y=0,z=1 and index 11 is x=1,y=1,z=2; palette index 200 takes two varint bytes.
        byte[] data = {0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, (byte) 0xC8, 1};
        // The file name has 70 characters and the file carries no name tag, so the schematic keeps
        // the first 64.
        Schematic s = SchemImporter.load(write("x".repeat(70) + ".schem", schem(data, "minecraft:air", "minecraft:oak_planks", "minecraft:stone")));
        assertEquals("x".repeat(64), s.name());
        // Air at palette index 0 is skipped, leaving the planks at entry 3 and the stone at 11.
        assertEquals(2, s.blocks().size());
        assertEquals("minecraft:oak_planks", at(s, 1, 0, 1).block());
        assertEquals("minecraft:stone", at(s, 1, 1, 2).block());
    }

    private static void fails(String message, Executable load) {
        assertTrue(assertThrows(IOException.class, load).getMessage().contains(message));
    }

    @Test
    void damagedFilesFail() throws IOException {
        // Twelve zero bytes make every cell air, so nothing is left to import.
        fails("must contain blocks", () -> SchemImporter.load(write("a.schem", schem(new byte[12], "minecraft:air"))));
        // Index 5 has no entry in a one-entry palette.
        fails("palette index", () -> SchemImporter.load(write("b.schem", schem(new byte[] {5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, "minecraft:stone"))));
        // A version tag alone lacks the size, palette and block data.
        fails("lacks", () -> SchemImporter.load(write("c.schem", CompoundBinaryTag.builder().putInt("Version", 2).build())));
        // Two bits allow value 3, but the palette holds only index 0.
        fails("palette index", () -> LitematicImporter.load(write("d.litematic", litematic(2, new int[] {3}, "minecraft:stone"))));
        fails("no regions", () -> LitematicImporter.load(write("e.litematic", CompoundBinaryTag.builder().putString("Name", "x").build())));
    }
}

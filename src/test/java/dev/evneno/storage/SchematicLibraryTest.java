/*
 * Exercises SchematicLibrary against temporary directories: imports get cleaned, collision-free
 * names, while bad names, invalid content and ZIPs with unsafe or no schematic entries fail with
 * an IOException whose message prefix is checked and leave the library empty. Load and delete then
 * accept only existing files directly in the library folder.
 */
package dev.evneno.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class SchematicLibraryTest {
    /**
     * A minimal valid schematic, one stone block in a 1×1×1 box; the refusal test swaps its
     * formatVersion to 2 to make an invalid one.
     */
    private static final String CASTLE = """
            {"formatVersion": 1, "name": "Castle", "sizeX": 1, "sizeY": 1, "sizeZ": 1,
             "blocks": [{"x": 0, "y": 0, "z": 0, "block": "minecraft:stone", "properties": {}}]}""";
    @TempDir Path dir;

    /**
     * Names the archive after the entry's hash code, so each entry gets its own file; the text is
     * encoded in the platform default charset.
     */
    private Path zip(String entry, String text) throws IOException {
        Path file = dir.resolve(entry.hashCode() + ".zip");
        try (var out = new ZipOutputStream(Files.newOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes());
        }
        return file;
    }

    private static String name(Path file) { return file.getFileName().toString(); }

    @Test
    void importsUnderSafeFreeNames() throws IOException {
        var library = new SchematicLibrary(dir.resolve("lib"));
        Path json = Files.writeString(dir.resolve("download"), CASTLE), schem = dir.resolve("download.schem");
        BinaryTagIO.writer().write(CompoundBinaryTag.builder().putInt("Version", 2).putShort("Width", (short) 1)
                .putShort("Height", (short) 1).putShort("Length", (short) 1).put("Palette", CompoundBinaryTag.builder()
                .putInt("minecraft:stone", 0).build()).putByteArray("BlockData", new byte[] {0}).build(), schem, BinaryTagIO.Compression.GZIP);
        // The suffix goes before ".easy.json" as a whole, and before the last dot otherwise.
        assertEquals(List.of("My castle_.easy.json", "My castle_-2.easy.json", "My castle_-3.easy.json", "a.b.schem", "a.b-2.schem"),
                List.of(name(library.importFile(json, "My castle!.easy.json")), name(library.importFile(json, "My castle!.easy.json")),
                        name(library.importFile(json, "My castle!.easy.json")), name(library.importFile(schem, "a.b.schem")),
                        name(library.importFile(schem, "a.b.schem"))));
        assertEquals(5, library.list().size());
    }

    @Test
    void refusesBadNamesContentAndPathsLeavingNothingBehind() throws IOException {
        Path lib = Files.createDirectories(dir.resolve("lib"));
        var library = new SchematicLibrary(lib);
        Path good = Files.writeString(dir.resolve("good"), CASTLE);
        // Rejected names: a leading dot, a .txt extension, a blank name, and one of 182
        // characters.
        for (String bad : new String[] {".hidden.easy.json", "notes.txt", "  ", "x".repeat(172) + ".easy.json"})
            refused("Choose a supported schematic file", () -> library.importFile(good, bad));
        // Gson wraps the Schematic check's own message in its constructor failure.
        refused("Invalid schematic: ", () -> library.importFile(Files.writeString(dir.resolve("v2"),
                CASTLE.replace("\"formatVersion\": 1", "\"formatVersion\": 2")), "v2.easy.json"));
        // A file holding only a space counts as empty.
        refused("Invalid schematic: Empty file", () -> library.importFile(Files.writeString(dir.resolve("empty"), " "), "e.easy.json"));
        // An entry climbing out with ../ is refused rather than extracted.
        refused("Unsafe schematic path in ZIP", () -> library.importFile(zip("../up.easy.json", CASTLE), "up.zip"));
        refused("ZIP contains no .litematic or .schem files", () -> library.importFile(zip("readme.txt", "hi"), "r.zip"));
        // None of the refused imports left a file behind in the library.
        try (var left = Files.list(lib)) { assertEquals(List.of(), left.toList()); }

        // Loading and deleting take only files directly inside the library.
        Path inside = library.importFile(good, "c.easy.json"), nested = Files.createDirectories(lib.resolve("sub")).resolve("c.easy.json");
        Files.copy(inside, nested);
        refused("Select a schematic from the library", () -> library.load(nested));
        refused("Select a schematic from the library", () -> library.load(good));
        refused("Select an existing schematic file from the library", () -> library.delete(nested));
        refused("Select an existing schematic file from the library", () -> library.delete(lib.resolve("gone.easy.json")));
        // After resolving .., this is lib/c.easy.json; the delete succeeds and removes inside
        // while nested stays.
        library.delete(lib.resolve("sub/../c.easy.json"));
        assertTrue(Files.notExists(inside) && Files.exists(nested));
    }

    /**
     * Checks only the message prefix, so the Invalid schematic cases may carry parser detail after
     * it; the full message shows if the check fails.
     */
    private static void refused(String message, Executable action) {
        String actual = assertThrows(IOException.class, action).getMessage();
        assertTrue(actual.startsWith(message), actual);
    }
}

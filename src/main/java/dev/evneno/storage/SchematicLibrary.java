/*
 * Keeps a single flat directory of schematic files and lists, saves, loads, deletes and imports
 * them. Paths handed to load and delete are normalized and must sit directly in that directory
 * with a supported extension. Save and import first write a temporary file inside the directory,
 * then move it to its final name, so the target name is created only by that move. Import hands
 * ZIP archives to ZipSchematicImporter, which calls importFile again for each extracted entry.
 * Decoding picks a reader from the file extension.
 */
package dev.evneno.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.evneno.model.Schematic;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Stream;

public final class SchematicLibrary {
    /**
     * One shared Gson with pretty printing writes .easy.json saves and reads them back.
     */
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path directory;

    /**
     * Normalizing once here lets delete and load compare a file's parent to this path with equals.
     */
    public SchematicLibrary(Path directory) { this.directory = directory.toAbsolutePath().normalize(); }
    public Path directory() { return directory; }

    public void delete(Path file) throws IOException {
        Path path = file.toAbsolutePath().normalize();
        // A file must sit directly in the library. For example, "lib/../other/a.schem" normalizes
        // to a parent of "other", which fails the check. NOFOLLOW_LINKS rejects symbolic links, so
        // only a real regular file is removed.
        if (!directory.equals(path.getParent()) || !supported(path) || !Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException("Select an existing schematic file from the library");
        }
        Files.delete(path);
    }

    public List<Path> list() throws IOException {
        // Creating the directory first makes a new library return an empty list instead of
        // Files.list failing.
        Files.createDirectories(directory);
        try (Stream<Path> paths = Files.list(directory)) {
            return paths.filter(p -> Files.isRegularFile(p) && supported(p))
                    .sorted(Comparator.comparing(p -> p.getFileName().toString())).toList();
        }
    }

    /**
     * The match ignores case. ".easy.json" is the format save writes; the other extensions go to
     * the importers.
     */
    private static boolean supported(Path path) {
        String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
        return name.endsWith(".easy.json") || name.endsWith(".litematic") || name.endsWith(".litematica")
                || name.endsWith(".schem");
    }

    public Path save(Schematic schematic) throws IOException {
        Files.createDirectories(directory);
        // Any character other than a letter, digit, underscore or hyphen becomes an underscore, so
        // "My Tower!" becomes "My_Tower_".
        String slug = schematic.name().replaceAll("[^a-zA-Z0-9_-]", "_");
        // An eight-character UUID prefix keeps saves with the same name apart, as in
        // "My_Tower_-1a2b3c4d.easy.json".
        Path target = directory.resolve(slug + "-" + UUID.randomUUID().toString().substring(0, 8) + ".easy.json");
        // The temporary file is created in the same directory so the ATOMIC_MOVE stays on one file
        // system.
        Path temp = Files.createTempFile(directory, ".capture-", ".tmp");
        try {
            try (BufferedWriter writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                JSON.toJson(schematic, writer);
            }
            Files.move(temp, target, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            // After a successful move the temporary file is gone and this does nothing. On failure
            // it removes the partial file.
            Files.deleteIfExists(temp);
        }
        return target;
    }

    public Schematic load(Path file) throws IOException {
        Path path = file.toAbsolutePath().normalize();
        // This uses the same location and extension rule as delete but does not check for a
        // regular file; a missing file fails when decode opens it.
        if (!directory.equals(path.getParent()) || !supported(path)) throw new IOException("Select a schematic from the library");
        return decode(path, path.getFileName().toString());
    }

    /**
     * The name is passed separately because importFile decodes a temporary file whose own name
     * carries no schematic extension.
     */
    private static Schematic decode(Path path, String name) throws IOException {
        String filename = name.toLowerCase(Locale.ROOT);
        if (filename.endsWith(".schem")) return SchemImporter.load(path);
        if (!filename.endsWith(".easy.json")) return LitematicImporter.load(path);
        try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            Schematic result = JSON.fromJson(reader, Schematic.class);
            if (result == null) throw new IllegalArgumentException("Empty file");
            return result;
        } catch (RuntimeException ex) {
            throw new IOException("Invalid schematic: " + ex.getMessage(), ex);
        }
    }

    /**
     * Synchronized serializes imports. The ZIP path calls back into this method on the same
     * thread, which the reentrant monitor allows.
     */
    public synchronized Path importFile(Path source, String suggestedName) throws IOException {
        if (ZipSchematicImporter.isZip(source)) return ZipSchematicImporter.importArchive(source, this);
        // Unlike save, dots and spaces are kept, so the extension survives. Names starting with a
        // dot are rejected next, so the result can be neither hidden nor "..".
        String name = suggestedName.replaceAll("[^a-zA-Z0-9_. -]", "_");
        if (name.isBlank() || name.startsWith(".") || name.length() > 180 || !supported(Path.of(name)))
            throw new IOException("Choose a supported schematic file");
        // Decoding first rejects an unreadable file before anything is copied; the decoded result
        // is discarded.
        decode(source, name);
        Files.createDirectories(directory);
        Path temp = Files.createTempFile(directory, ".import-", ".tmp");
        try {
            Files.copy(source, temp, StandardCopyOption.REPLACE_EXISTING);
            String lower = name.toLowerCase(Locale.ROOT);
            // dot marks where a suffix is inserted. For "castle.easy.json" (16 characters) it is
            // 6, the start of the two-part extension.
            int dot = lower.endsWith(".easy.json") ? name.length() - 10 : name.lastIndexOf('.');
            // Insert a numeric suffix before the extension until an unused name is found
            for (int suffix = 0;; suffix++) {
                // Suffixes start at 2: "castle.schem", then "castle-2.schem", then
                // "castle-3.schem".
                Path target = directory.resolve(suffix == 0 ? name : name.substring(0, dot) + "-" + (suffix + 1) + name.substring(dot));
                try {
                    // Without REPLACE_EXISTING the move fails on an existing name, which drives
                    // the loop, so an existing library file is not overwritten.
                    return Files.move(temp, target);
                } catch (FileAlreadyExistsException ignored) {}
            }
        } finally {
            Files.deleteIfExists(temp);
        }
    }
}

package dev.evneno.storage;

import com.google.gson.Gson;

import dev.evneno.model.Schematic;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.UUID;

/**
 * Saved guides, one JSON file per world identity ({@code local:<folder>} or {@code server:<address>}).
 */
public final class PlacementStore {
    public record Session(int version, List<Placement> placements, int selected) {}
    public record Placement(int version, Schematic schematic, String dimension, int x, int y, int z, int turns, int layer,
            List<Credit> credits) {}
    /** A block credited as placed: the index of its schematic entry and the state at its world position. */
    public record Credit(int index, Schematic.Entry block) {}

    // Not pretty-printed: credits can hold one entry per block of a large build.
    private static final Gson JSON = new Gson();
    private final Path directory;

    public PlacementStore(Path directory) { this.directory = directory; }

    /** The saved session for the world, or null when none is saved. */
    public Session loadSession(String world) throws IOException {
        Path path = file(world);
        // A missing file means no session, not an error.
        if (!Files.exists(path)) return null;
        try {
            // Gson reports bad JSON with runtime exceptions, which are rethrown as IOException. An
            // empty file also yields null.
            return JSON.fromJson(Files.readString(path), Session.class);
        } catch (RuntimeException ex) {
            throw new IOException("Invalid saved placements: " + ex.getMessage(), ex);
        }
    }

    /** Writes the world's session; a null session removes the world's file. */
    public void save(String world, Session session) throws IOException {
        Path path = file(world);
        if (session == null) {
            Files.deleteIfExists(path);
            return;
        }
        Files.createDirectories(directory);
        // The temp file is created in the target folder so the atomic move stays on one file
        // system.
        Path temp = Files.createTempFile(directory, ".placements-", ".tmp");
        try {
            Files.writeString(temp, JSON.toJson(session));
            // With ATOMIC_MOVE a reader sees either the old file or the new one, never a partial
            // one. If the file system cannot move atomically, the move fails and is not done as a
            // copy.
            Files.move(temp, path, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            // After a successful move this finds nothing. It removes the temp file only when the
            // write or move failed.
            Files.deleteIfExists(temp);
        }
    }

    /** A name-based UUID of the identity: short and safe, and distinct worlds never share a file. */
    private Path file(String world) {
        // A type 3 UUID of the UTF-8 bytes, so the same identity always maps to the same file
        // name.
        return directory.resolve(UUID.nameUUIDFromBytes(world.getBytes(StandardCharsets.UTF_8)) + ".json");
    }
}

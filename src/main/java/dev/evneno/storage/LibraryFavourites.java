package dev.evneno.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Starred library files, kept by file name (the library is one flat folder) in a JSON array.
 */
public final class LibraryFavourites {
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path file;
    /**
     * Insertion order is kept, so the saved array lists names in the order they were starred.
     */
    private final Set<String> names = new LinkedHashSet<>();

    public LibraryFavourites(Path file) {
        this.file = file;
        try {
            // An empty file or a JSON null yields null, which is treated as no favourites.
            String[] saved = JSON.fromJson(Files.readString(file), String[].class);
            if (saved != null) names.addAll(Arrays.asList(saved));
        } catch (IOException | RuntimeException ignored) {
            // A missing, unreadable or malformed file means no favourites; the next toggle
            // overwrites it.
        }
    }

    /** Keeps the given order; a blank query matches every name. */
    public List<Path> filter(List<Path> files, String query, boolean favouritesOnly) {
        // Matching ignores case and looks at the file name only, not the folder.
        String needle = query.toLowerCase(Locale.ROOT);
        return files.stream()
                .filter(f -> query.isBlank() || f.getFileName().toString().toLowerCase(Locale.ROOT).contains(needle))
                .filter(f -> !favouritesOnly || contains(f))
                .toList();
    }

    public boolean contains(Path file) { return names.contains(file.getFileName().toString()); }

    public void toggle(Path file) throws IOException {
        String name = file.getFileName().toString();
        // remove returns false when the name was absent, so this one line flips the star either
        // way.
        if (!names.remove(name)) names.add(name);
        try {
            Files.createDirectories(this.file.getParent());
            // A temp file moved into place never leaves a half-written favourites file.
            Path temp = Files.createTempFile(this.file.getParent(), ".favourites-", ".tmp");
            try {
                Files.writeString(temp, JSON.toJson(names));
                // The temp file sits in the same folder, so the atomic move stays on one file
                // system.
                Files.move(temp, this.file, StandardCopyOption.ATOMIC_MOVE);
            } finally {
                // After a successful move the temp path no longer exists. This removes only a file
                // left by a failed write or move.
                Files.deleteIfExists(temp);
            }
        } catch (IOException e) {
            // Undo the change, so the star shown matches what is on disk.
            if (!names.remove(name)) names.add(name);
            throw new IOException("Could not save favourites: " + e.getMessage(), e);
        }
    }
}

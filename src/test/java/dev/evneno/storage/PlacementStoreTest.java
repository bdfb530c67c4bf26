/*
 * Tests per-world session files: saves round-trip, keys differing only by slashes and spaces
 * versus underscores stay apart, files stay flat in the directory, a null save removes one world's
 * session, and a malformed file fails to load.
 */
package dev.evneno.storage;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlacementStoreTest {
    @TempDir Path dir;

    /** Sessions told apart by their selected index; LibraryFilesJobsTest round-trips a full one through a restart. */
    static PlacementStore.Session session(int selected) { return new PlacementStore.Session(2, List.of(), selected); }

    @Test
    void roundTripsPerWorldAndRemovesOnNull() throws Exception {
        var store = new PlacementStore(dir);
        // Replacing every slash and space with an underscore turns slashed into underscored
        // exactly, so the separate loads below prove the store keeps the two apart.
        String slashed = "local:/games/../saves/World 1", underscored = "local:_games_.._saves_World_1";
        assertNull(store.loadSession(slashed));
        store.save(slashed, session(0));
        store.save(underscored, session(1));
        assertEquals(session(0), store.loadSession(slashed));
        assertEquals(session(1), store.loadSession(underscored));
        try (var files = Files.list(dir)) {
            assertTrue(files.allMatch(f -> f.getParent().equals(dir) && f.toString().endsWith(".json")));
        }
        store.save(slashed, null);
        assertNull(store.loadSession(slashed));
        assertEquals(session(1), store.loadSession(underscored));

        try (var files = Files.list(dir)) {
            // The null save left only underscored's file, which now gets a placement whose
            // schematic has just formatVersion.
            Files.writeString(files.findFirst().orElseThrow(), "{\"version\":2,\"placements\":[{\"schematic\":{\"formatVersion\":1}}]}");
        }
        assertThrows(IOException.class, () -> store.loadSession(underscored));
    }
}

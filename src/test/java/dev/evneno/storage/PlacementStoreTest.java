package dev.evneno.storage;

import static org.junit.jupiter.api.Assertions.*;

import dev.evneno.model.Schematic;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlacementStoreTest {
    @TempDir Path dir;

    static PlacementStore.Session session(int layer) {
        var stairs = new Schematic.Entry(1, 0, 0, "minecraft:oak_stairs", Map.of("facing", "north"));
        var schematic = new Schematic(1, "Hut", 2, 1, 1, List.of(new Schematic.Entry(0, 0, 0, "minecraft:stone", Map.of()), stairs));
        var credit = new PlacementStore.Credit(1, new Schematic.Entry(-5, 64, 9, "minecraft:oak_stairs", Map.of("facing", "east")));
        return new PlacementStore.Session(2, List.of(new PlacementStore.Placement(1, schematic, "minecraft:overworld", -6, 64, 9, 3, layer, List.of(credit))), 0);
    }

    @Test
    void roundTripsPerWorldAndRemovesOnNull() throws Exception {
        var store = new PlacementStore(dir);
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
            Files.writeString(files.findFirst().orElseThrow(), "{\"version\":2,\"placements\":[{\"schematic\":{\"formatVersion\":1}}]}");
        }
        assertThrows(IOException.class, () -> store.loadSession(underscored));
    }
}

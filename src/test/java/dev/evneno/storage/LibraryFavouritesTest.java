package dev.evneno.storage;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LibraryFavouritesTest {
    @TempDir Path dir;

    @Test
    void filtersTogglesAndPersists() throws Exception {
        Path file = dir.resolve("evneno/favourites.json"), castle = dir.resolve("Castle.schem"),
                tower = dir.resolve("tower.easy.json"), bridge = dir.resolve("bridge.litematic");
        var files = List.of(tower, castle, bridge);
        var favourites = new LibraryFavourites(file);
        assertEquals(files, favourites.filter(files, " ", false));
        assertEquals(List.of(castle), favourites.filter(files, "cAS", false));
        favourites.toggle(castle);
        favourites.toggle(tower);
        assertEquals(List.of(tower, castle), favourites.filter(files, "", true));
        assertEquals(List.of(), favourites.filter(files, "bridge", true));
        var reread = new LibraryFavourites(file);
        assertTrue(reread.contains(castle));
        reread.toggle(castle);
        assertEquals(List.of(tower), new LibraryFavourites(file).filter(files, "", true));

        Files.writeString(file, "{broken");
        var broken = new LibraryFavourites(file);
        assertFalse(broken.contains(tower));
        broken.toggle(bridge);
        assertEquals(List.of(bridge), new LibraryFavourites(file).filter(files, "", true));

        var unwritable = new LibraryFavourites(file.resolve("below-a-file.json"));
        assertThrows(java.io.IOException.class, () -> unwritable.toggle(castle));
        assertFalse(unwritable.contains(castle));
    }
}

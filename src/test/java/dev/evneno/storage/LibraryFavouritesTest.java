/*
 * Tests the favourites filter on two library files: a blank query keeps both in order, matching
 * ignores case, and a favourites file holding broken JSON reads as having no favourites.
 */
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
    void filtersIgnoringCaseAndSurvivesBrokenOrUnwritableFiles() throws Exception {
        Path file = Files.writeString(dir.resolve("favourites.json"), "{broken"), castle = dir.resolve("Castle.schem"),
                tower = dir.resolve("tower.easy.json");
        var files = List.of(tower, castle);
        var favourites = new LibraryFavourites(file);
        assertEquals(files, favourites.filter(files, " ", false));
        assertEquals(List.of(castle), favourites.filter(files, "cAS", false));
        assertEquals(List.of(), favourites.filter(files, "", true));

        // A path below a regular file cannot be created, so toggle's save fails; contains staying
        // false shows the failed toggle kept no favourite.
        var unwritable = new LibraryFavourites(file.resolve("below-a-file.json"));
        assertThrows(java.io.IOException.class, () -> unwritable.toggle(castle));
        assertFalse(unwritable.contains(castle));
    }
}

/*
 * Checks that loading the options file clamps out-of-range numbers, replaces unknown or missing
 * values with defaults and falls back to all defaults on unreadable or absent files, and that
 * saving writes the same normalised values.
 */
package dev.evneno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OptionsTest {
    @TempDir Path dir;

    private static List<Object> values(Options o) {
        // The five options in a fixed order, so whole settings compare as one list.
        return List.of(o.lastTab, o.ghostOpacity, o.tintIntensity, o.easyPlace, o.showHud);
    }

    @Test
    void loadNormalisesAndFallsBackToDefaults() throws Exception {
        Path file = dir.resolve("evneno.json");
        Files.writeString(file, "{\"lastTab\": \"SECRET\", \"ghostOpacity\": 3, \"tintIntensity\": -1, \"easyPlace\": false}");
        // The unknown tab becomes LIBRARY, 3 and -1 clamp to 1.0 and 0.0, the given false stays
        // and the absent showHud takes its default true.
        assertEquals(List.of("LIBRARY", 1.0, 0.0, false, true), values(Options.load(file)));
        // Non-finite values take the defaults rather than a clamped bound.
        Files.writeString(file, "{\"lastTab\": \"BUILD\", \"ghostOpacity\": NaN, \"tintIntensity\": Infinity}");
        assertEquals(List.of("BUILD", .4, .3, true, true), values(Options.load(file)));
        for (String broken : new String[] {"{broken", "", "null", "[1]", "{\"ghostOpacity\": \"high\"}"}) {
            Files.writeString(file, broken);
            assertEquals(values(new Options()), values(Options.load(file)), broken);
        }
        assertEquals(values(new Options()), values(Options.load(dir.resolve("missing.json"))));
    }

    @Test
    void saveNormalisesSoTheFileReadsBack() throws Exception {
        var options = new Options();
        options.lastTab = null;
        options.ghostOpacity = Double.NaN;
        options.tintIntensity = 2;
        options.showHud = false;
        Path file = dir.resolve("config/evneno.json");
        options.save(file);
        options.save(file);
        assertEquals(List.of("LIBRARY", .4, 1.0, true, false), values(Options.load(file)));
        // Saving twice into a directory the save itself creates leaves exactly the one file, with
        // no temporary file behind.
        try (var files = Files.list(file.getParent())) { assertEquals(List.of(file), files.toList()); }
    }
}

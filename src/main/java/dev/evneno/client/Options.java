/*
 * Holds client settings that Gson reads from and writes to a pretty-printed JSON file, with values
 * checked on load and again before each save.
 */
package dev.evneno.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Set;

public final class Options {
    public String lastTab = "LIBRARY";
    public boolean lastBuildingOptions;
    public double ghostOpacity = .4;
    public double tintIntensity = .3;
    public boolean printerEnabled = false;
    public boolean easyPlace = true;
    public boolean showHud = true;
    public boolean showPrinterProgress = true;
    public boolean showGuide = true;
    public boolean allLayers = true;
    public boolean limitPreview = true;
    public boolean tintGhosts = false;
    public boolean allGhostFaces = false;
    public boolean creativeReplace = false;

    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * A missing file, a file that parses to null, or any read or parse error yields defaults; Gson
     * uses the no-argument constructor, so fields absent from the JSON keep their initial values.
     */
    public static Options load(Path file) {
        try {
            if (Files.exists(file)) {
                var result = JSON.fromJson(Files.readString(file), Options.class);
                if (result != null) {
                    result.normalize();
                    return result;
                }
            }
        } catch (IOException | RuntimeException e) {
            EvneNoClient.LOG.warn("Cannot load MegaZe Schematics options", e);
        }
        return new Options();
    }

    public double opacity() {
        // Non-finite values fall back to the default and others are clamped, e.g. 1.7 becomes 1.
        return Double.isFinite(ghostOpacity) ? Math.clamp(ghostOpacity, 0, 1) : .4;
    }

    public double tintStrength() {
        return Double.isFinite(tintIntensity) ? Math.clamp(tintIntensity, 0, 1) : .3;
    }

    private void normalize() {
        // Unknown or missing tab names reset to LIBRARY.
        if (lastTab == null || !Set.of("LIBRARY", "CAPTURE", "BUILD", "MATERIALS", "OPTIONS")
                .contains(lastTab)) lastTab = "LIBRARY";
        ghostOpacity = opacity();
        tintIntensity = tintStrength();
    }

    public void save(Path file) throws IOException {
        normalize();
        Files.createDirectories(file.getParent());
        // Writes to a temp file in the same directory, then moves it over the target so a failed
        // write leaves the old file intact; the finally block only finds the temp file if the move
        // did not happen.
        var temp = Files.createTempFile(file.getParent(), "evneno-", ".tmp");
        try {
            Files.writeString(temp, JSON.toJson(this));
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(temp);
        }
    }
}

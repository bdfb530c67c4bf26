/*
 * Builds schematic files in three formats with the Adventure NBT library, serves downloads and a
 * catalogue through AbfielderSite on a local port, and plays scripts against them through
 * Game.play. The helpers xyz, state, region and schem assemble NBT trees that gzip turns into file
 * bytes, and frame picks out the n-th screen of the output. The import tests point the game at the
 * local site with the evneno.abfielder.url system property and stop the server in a finally block
 * once the game process has ended. The last two tests play twice on one folder to check that
 * placements and favourites are read back.
 */
package dev.evneno;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.abfielder.AbfielderSite;

/** Schematic files, the Abfielder import, placements kept over a restart and the library's favourites, played from the README's start. */
class LibraryFilesJobsTest {
    /**
     * A fresh folder per test; the first test splits it into game and site subfolders.
     */
    @TempDir Path dir;

    /** The n-th drawn frame (from 1), once it is seen to show every text. */
    private static String frame(String out, int n, String... texts) {
        // Cut as in ClientJobsTest, but the frame is returned so a caller can also check for text
        // that must be absent.
        String frame = out.split("\\[frame]")[n];
        for (String text : texts) assertTrue(frame.contains(text), () -> text + " missing from frame " + n + "\n" + out);
        return frame;
    }

    private static CompoundBinaryTag xyz(int x, int y, int z) {
        return CompoundBinaryTag.builder().putInt("x", x).putInt("y", y).putInt("z", z).build();
    }

    /** "id[k=v,...]" as a .litematic palette entry. */
    private static CompoundBinaryTag state(String text) {
        // For "minecraft:oak_stairs[facing=east]" the name is cut at the first bracket and the
        // pairs inside give Properties {facing: east}; text without a bracket gets no Properties
        // tag.
        var entry = CompoundBinaryTag.builder().putString("Name", text.replaceFirst("\\[.*", ""));
        var properties = CompoundBinaryTag.builder();
        if (text.contains("[")) for (String pair : text.replaceFirst(".*\\[", "").replace("]", "").split(","))
            properties.putString(pair.split("=")[0], pair.split("=")[1]);
        return text.contains("[") ? entry.put("Properties", properties.build()).build() : entry.build();
    }

    /** A row of two blocks along x from the region's position; entries 1 and 2 of the palette packed at 2 bits: 1 | 2 << 2. */
    private static CompoundBinaryTag region(int x, int y, int sizeX, String a, String b) {
        // 9 is 0b1001: the low two bits 01 put palette entry 1 at index 0 and the next two bits 10
        // put entry 2 at index 1, with air as entry 0.
        return CompoundBinaryTag.builder().put("Position", xyz(x, y, 0)).put("Size", xyz(sizeX, 1, 1))
                .put("BlockStatePalette", ListBinaryTag.from(List.of(state("minecraft:air"), state(a), state(b))))
                .putLongArray("BlockStates", new long[] {9}).build();
    }

    /** Two blocks, a then b, in a box of width by height by 1. */
    private static CompoundBinaryTag schem(int version, int width, int height, String a, String b) {
        var palette = CompoundBinaryTag.builder().putInt("minecraft:air", 0).putInt(a, 1).putInt(b, 2).build();
        var body = CompoundBinaryTag.builder().putInt("Version", version).putShort("Width", (short) width)
                .putShort("Height", (short) height).putShort("Length", (short) 1);
        // Before version 3 the palette and one byte per block sit at the root; version 3 nests
        // them under Schematic and Blocks, with BlockData renamed Data.
        if (version < 3) return body.put("Palette", palette).putByteArray("BlockData", new byte[] {1, 2}).build();
        body.put("Blocks", CompoundBinaryTag.builder().put("Palette", palette).putByteArray("Data", new byte[] {1, 2}).build());
        return CompoundBinaryTag.builder().put("Schematic", body.build()).build();
    }

    private static byte[] gzip(CompoundBinaryTag root) throws Exception {
        var bytes = new ByteArrayOutputStream();
        // The file readers take gzip-compressed NBT, as the error for Broken.schem in frame 2 also
        // says.
        BinaryTagIO.writer().write(root, bytes, BinaryTagIO.Compression.GZIP);
        return bytes.toByteArray();
    }

    @Test
    void litematicSchemAndZipLoadAsGuides() throws Exception {
        Path library = Files.createDirectories(dir.resolve("game/schematics/evneno")), build = Files.createDirectories(dir.resolve("site/5"));
        // Region one runs from x=0 to 1, region two (size -2) from x=0 back to -1: together 3 wide, x=-1 becoming 0.
        Files.write(library.resolve("Arch.litematic"), gzip(CompoundBinaryTag.builder()
                .put("Metadata", CompoundBinaryTag.builder().putString("Name", "Arch").build())
                .put("Regions", CompoundBinaryTag.builder().put("low", region(0, 0, 2, "minecraft:stone", "minecraft:oak_stairs[facing=east]"))
                        .put("high", region(0, 1, -2, "minecraft:glass", "minecraft:oak_planks")).build()).build()));
        // Version 2 with width 1 and height 2 stacks the log under the wool; version 3 with width
        // 2 and height 1 puts slab and glass side by side along x.
        Files.write(library.resolve("Tower2.schem"), gzip(schem(2, 1, 2, "minecraft:oak_log[axis=x]", "minecraft:white_wool")));
        Files.write(library.resolve("Tower3.schem"), gzip(schem(3, 2, 1, "minecraft:oak_slab[type=top]", "minecraft:glass")));
        Files.writeString(library.resolve("Broken.schem"), "not nbt");
        // A zip reaches the library through an import: the stand-in site serves it as a build's download.
        var zip = new ByteArrayOutputStream();
        try (var out = new ZipOutputStream(zip)) {
            // The entry sits in a folder inside the zip; frame 6 shows it imported under the bare
            // file name.
            out.putNextEntry(new ZipEntry("Gate/Gate.schem"));
            out.write(gzip(schem(2, 1, 2, "minecraft:oak_planks", "minecraft:oak_log[axis=z]")));
        }
        Files.write(build.resolve("Gate_Pack.zip"), zip.toByteArray());
        Files.writeString(build.resolve("build.properties"), "title=Gate Pack\ncreator=Ada\ndate=2026-01-01\ndownloads=1\n");
        // Port 0 lets the system pick a free port, read back from the server's address for the url
        // property.
        HttpServer site = AbfielderSite.start(0, dir.resolve("site"));
        String out;
        // Teleporting to x 10.5, 20.5 and 30.5 before each load makes each guide land on the
        // blocks already set for it.
        try {
            // Each guide lands 2 blocks ahead of the player (yaw 0: +z); the world already holds its blocks, so a guide whose
            // targets are all right reads "All blocks complete".
            out = Game.play(dir.resolve("game"), List.of("-Devneno.abfielder.url=http://127.0.0.1:" + site.getAddress().getPort() + "/"),
                    "tick 20", "setblock 0 1 2 minecraft:stone", "setblock 1 1 2 minecraft:oak_stairs[facing=east]",
                    "setblock -1 2 2 minecraft:glass", "setblock 0 2 2 minecraft:oak_planks",
                    "setblock 10 1 2 minecraft:oak_log[axis=x]", "setblock 10 2 2 minecraft:white_wool",
                    "setblock 19 1 2 minecraft:oak_slab[type=top]", "setblock 20 1 2 minecraft:glass",
                    "setblock 30 1 2 minecraft:oak_planks", "setblock 30 2 2 minecraft:oak_log[axis=z]", "tick",
                    "key open", "screen", "click Broken.schem  >", "screen", "click Arch.litematic  >", "screen",
                    "tp 10.5 1 0.5", "click Library", "click Tower2.schem  >", "screen",
                    "tp 20.5 1 0.5", "click Library", "click Tower3.schem  >", "screen",
                    "click Library", "click Import from Abfielder", "wait 2000", "click View downloads - Gate Pack", "wait 700",
                    "click Import .zip - Gate_Pack", "wait 700", "click Back to library", "screen",
                    "tp 30.5 1 0.5", "click Gate.schem  >", "screen", "quit");
        } finally {
            site.stop(0);
        }
        // Broken.schem is listed like the others; its failure only shows once it is loaded.
        frame(out, 1, "Your builds  -  4 saved", "Arch.litematic  >", "Tower2.schem  >", "Tower3.schem  >", "Broken.schem  >");
        frame(out, 2, "Not a readable schematic (gzip NBT expected)");
        // The leading pair counts the loaded guide against all loaded ones, rising by one with
        // each load.
        frame(out, 3, "1 - 1 Arch", "3 x 2 x 1 - 4 blocks", "All blocks complete");
        frame(out, 4, "2 - 2 Tower2", "1 x 2 x 1 - 2 blocks", "All blocks complete");
        frame(out, 5, "3 - 3 Tower3", "2 x 1 x 1 - 2 blocks", "All blocks complete");
        frame(out, 6, "Imported Gate.schem", "Gate.schem  >");
        frame(out, 7, "4 - 4 Gate", "All blocks complete");
    }

    @Test
    void catalogueImportsIntoTheLibrary() throws Exception {
        // Serves the fixture folder stubs/abfielder, resolved against the working folder.
        HttpServer site = AbfielderSite.start(0, Path.of("stubs/abfielder"));
        String base = "http://127.0.0.1:" + site.getAddress().getPort(), out;
        try {
            out = Game.play(dir, List.of("-Devneno.abfielder.url=" + base + "/"), "tick 20", "key open",
                    "click Import from Abfielder", "wait 3000", "screen", "click Sort: Trending", "wait 700", "screen",
                    "click Next builds", "wait 700", "screen", "click Previous builds", "wait 700", "screen",
                    "click Search Abfielder", "type oak", "click Search builds", "wait 700", "screen",
                    "click View downloads - Oak Cottage", "wait 700", "screen", "click Import .schem - Oak_Cottage", "wait 700", "screen",
                    "click Browse builds", "click Paste link", "click Abfielder build-page URL", "type https://example.com/Products/ProductDetails.php?id=2",
                    "click Find downloads", "wait 700", "screen", "click Back to library", "click Oak_Cottage.schem  >", "screen", "quit");
        } finally {
            site.stop(0);
        }
        // The tiles' images have arrived: no tile still says "Loading image..." or "Image unavailable".
        String tiles = frame(out, 1, "Page 1 - 1", "View downloads - Stone Watchtower", "View downloads - White Wool Heart", "View downloads - Oak Cottage");
        // The 3000 ms wait before the first screen gives the tile images time to arrive.
        assertFalse(tiles.contains("Loading image") || tiles.contains("Image unavailable"), tiles);
        frame(out, 2, "Sort: Most downloaded", "White Wool Heart @63,223", "Stone Watchtower @310,223", "Oak Cottage @557,223");
        // Next builds is inactive on the last page.
        frame(out, 3, "Page 2 - 1", "Leafy Garden Arch @63,223", "Next builds @218,414 (inactive)");
        frame(out, 4, "Page 1 - 1", "White Wool Heart @63,223");
        // The search for oak leaves only Oak Cottage, first in the grid, with no Stone Watchtower.
        assertFalse(frame(out, 5, "Oak Cottage @63,223", "By Tobin @63,238").contains("Stone Watchtower"));
        frame(out, 6, "Import .schem - Oak_Cottage");
        frame(out, 7, "Imported Oak_Cottage.schem. Back to library to load it.");
        // A pasted build-page URL whose host is not the configured site is refused.
        frame(out, 8, "Only " + base + " links can be opened");
        // Loading the imported file gives the size and block count read from the fixture's .schem.
        frame(out, 9, "1 - 1 Oak_Cottage", "5 x 4 x 5 - 82 blocks");
    }

    @Test
    void placementsComeBackAfterARestart() throws Exception {
        // The example's log at 0,0,0 is already in the world where the guide lands (-1 1 2): one credit, kept after the
        // guide moves away from it.
        Game.play(dir, "tick 20", "setblock -1 1 2 minecraft:oak_log[axis=y]", "key open", "click Add example", "click 364 169",
                "click X +", "click Rotate 90 degrees", "click Layer +", "quit");
        // A fresh process on the same folder: X + moved the origin from -1 to 0, and the rotation,
        // layer and the one credit all come back.
        String out = Game.play(dir, "tick 20", "key open", "click Build", "screen", "quit");
        frame(out, 1, "Saved schematic placements restored.", "X 0 ", "Y 1 ", "Z 2 ", "Rotation - 90 deg", "Layer: 2 - 2", "1 - 18 ");
    }

    @Test
    void favouriteStaysStarredAfterARestart() throws Exception {
        Game.play(dir, "tick 20", "key open", "click Add example", "click Add example", "click ☆", "quit");
        // After a restart the first row shows ★ and the second, 42 pixels lower, still ☆.
        frame(Game.play(dir, "tick 20", "key open", "screen", "quit"), 1, "Your builds  -  2 saved", "★ @699,165", "☆ @699,207");
    }
}

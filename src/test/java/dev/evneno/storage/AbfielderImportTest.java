package dev.evneno.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Flow;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.abfielder.AbfielderSite;

/** Runs against the stand-in site serving stubs/abfielder on a free loopback port. */
class AbfielderImportTest {
    static HttpServer site;
    static String base;
    static AbfielderImport importer;

    @BeforeAll
    static void start() throws IOException {
        site = AbfielderSite.start(0, Path.of("stubs/abfielder"));
        base = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
        System.setProperty("evneno.abfielder.url", base);
        importer = new AbfielderImport();
    }

    @AfterAll
    static void stop() {
        site.stop(0);
        System.clearProperty("evneno.abfielder.url");
    }

    private static List<String> titles(AbfielderImport.Catalogue catalogue) {
        return catalogue.builds().stream().map(AbfielderImport.Listing::title).toList();
    }

    @Test
    void browsesSearchesSortsAndPages() throws Exception {
        var newest = importer.browse("", "newest", 1);
        assertEquals(List.of("Leafy Garden Arch", "Oak Cottage", "Stone Watchtower"), titles(newest));
        assertTrue(newest.hasNext());
        assertEquals("", newest.warning());
        var last = importer.browse("", "newest", 2);
        assertEquals(List.of("White Wool Heart"), titles(last));
        assertFalse(last.hasNext());
        assertEquals(List.of("White Wool Heart", "Stone Watchtower", "Oak Cottage"), titles(importer.browse("", "most_downloaded", 1)));

        var found = importer.browse("OAK cot", "trending", 1).builds();
        assertEquals(1, found.size());
        var cottage = found.getFirst();
        assertEquals("Tobin", cottage.creator());
        assertEquals(URI.create(base + "Products/ProductDetails.php?id=2"), cottage.page());
        var thumbnail = importer.thumbnail(cottage.image());
        assertEquals(160 * 90, thumbnail.pixels().length);
        // The picture fills the whole tile: no transparent border is left by the scaling.
        assertEquals(0xFF, thumbnail.pixels()[0] >>> 24);
        assertEquals(0xFF, thumbnail.pixels()[160 * 90 - 1] >>> 24);
    }

    @Test
    void resolvesAndDownloadsIntoTheLibrary(@TempDir Path dir) throws Exception {
        var library = new SchematicLibrary(dir);
        var tower = importer.resolve(base + "Products/ProductDetails.php?id=1");
        assertEquals("Stone Watchtower", tower.title());
        var download = tower.downloads().getFirst();
        assertEquals(List.of("litematic", "Stone_Watchtower"), List.of(download.format(), download.name()));
        Path file = importer.download(download, library);
        assertEquals("Stone_Watchtower.litematic", file.getFileName().toString());
        assertEquals(List.of(3, 5, 3), List.of(library.load(file).sizeX(), library.load(file).sizeY(), library.load(file).sizeZ()));

        var cottage = importer.resolve(base + "Products/ProductDetails.php?id=2").downloads().getFirst();
        assertEquals("schem", cottage.format());
        assertNotEquals(0, library.load(importer.download(cottage, library)).blocks().size());
    }

    @Test
    void refusesOtherHostsPagesWithoutDownloadsAndOversizedBodies() {
        for (String url : List.of("https://abfielder.com/Products/ProductDetails.php?id=1", "http://127.0.0.1:1/x",
                "http://example.com/Products/ProductDetails.php?id=1", "Products/ProductDetails.php?id=1")) {
            var refused = assertThrows(IOException.class, () -> importer.resolve(url), url);
            assertEquals("Only " + base.substring(0, base.length() - 1) + " links can be opened", refused.getMessage());
        }
        assertThrows(IOException.class, () -> importer.thumbnail(URI.create("https://example.com/a.png")));
        var none = assertThrows(IOException.class,
                () -> importer.resolve(AbfielderImport.catalogueUri("", "newest", 1).toString()));
        assertTrue(none.getMessage().startsWith("This page has no public schematic downloads"));

        var exact = body(4, 4);
        exact.onComplete();
        assertEquals(4, exact.getBody().toCompletableFuture().join().length);
        var over = body(4, 3, 2);
        over.onComplete();
        assertTrue(assertThrows(CompletionException.class, () -> over.getBody().toCompletableFuture().join()).getCause() instanceof IOException);
    }

    private static AbfielderImport.LimitedBody body(int maximum, int... chunks) {
        var body = new AbfielderImport.LimitedBody(maximum);
        body.onSubscribe(new Flow.Subscription() {
            public void request(long n) {}
            public void cancel() {}
        });
        for (int chunk : chunks) body.onNext(List.of(ByteBuffer.allocate(chunk)));
        return body;
    }
}

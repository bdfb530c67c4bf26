/*
 * Runs the importer against a local HTTP server that serves the stubs/abfielder files on a port
 * the system picks, pointing it there through a system property that is set before the importer is
 * made and cleared afterwards. It checks reading a build page, scaled thumbnails, refusal of other
 * hosts and of pages without downloads, and the size cap on response bodies.
 */
package dev.evneno.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import standin.abfielder.AbfielderSite;

/** Runs against the stand-in site serving stubs/abfielder on a free loopback port. */
class AbfielderImportTest {
    static HttpServer site;
    static String base;
    static AbfielderImport importer;

    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the system choose a free port, read back below to form the base URL.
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

    @Test
    void readsTheBuildTitleAndCoversTheTile() throws Exception {
        assertEquals("Stone Watchtower", importer.resolve(base + "Products/ProductDetails.php?id=1").title());
        var thumbnail = importer.thumbnail(importer.browse("", "newest", 1).builds().getFirst().image());
        // The thumbnail is a 160 by 90 tile with one value per pixel.
        assertEquals(160 * 90, thumbnail.pixels().length);
        // The picture fills the whole tile: no transparent border is left by the scaling.
        assertEquals(0xFF, thumbnail.pixels()[0] >>> 24);
        assertEquals(0xFF, thumbnail.pixels()[160 * 90 - 1] >>> 24);
    }

    @Test
    void refusesOtherHostsPagesWithoutDownloadsAndOversizedBodies() {
        // The refusal names the allowed origin without its trailing slash.
        String only = "Only " + base.substring(0, base.length() - 1) + " links can be opened";
        // The same host on another port is refused too, so the check covers the port.
        for (String url : List.of("http://127.0.0.1:1/x", "http://example.com/Products/ProductDetails.php?id=1"))
            assertEquals(only, assertThrows(IOException.class, () -> importer.resolve(url), url).getMessage());
        assertEquals(only, assertThrows(IOException.class, () -> importer.thumbnail(URI.create("https://example.com/a.png"))).getMessage());
        var none = assertThrows(IOException.class,
                () -> importer.resolve(AbfielderImport.catalogueUri("", "newest", 1).toString()));
        assertTrue(none.getMessage().startsWith("This page has no public schematic downloads"));

        var exact = body(4, 4);
        exact.onComplete();
        assertEquals(4, exact.getBody().toCompletableFuture().join().length);
        // Three plus two bytes exceed the cap of four, so the body future fails with an
        // IOException inside the CompletionException.
        var over = body(4, 3, 2);
        over.onComplete();
        assertTrue(assertThrows(CompletionException.class, () -> over.getBody().toCompletableFuture().join()).getCause() instanceof IOException);
    }

    private static AbfielderImport.LimitedBody body(int maximum, int... chunks) {
        var body = new AbfielderImport.LimitedBody(maximum);
        // The subscription ignores requests, so the test feeds the chunks by hand and completes
        // the body itself.
        body.onSubscribe(new Flow.Subscription() {
            public void request(long n) {}
            public void cancel() {}
        });
        for (int chunk : chunks) body.onNext(List.of(ByteBuffer.allocate(chunk)));
        return body;
    }
}

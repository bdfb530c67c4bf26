/*
 * Drives a save queue over a real store: while a latched job for world a runs, two jobs for world
 * b are queued and only the later one runs. Its exception reaches the error sink and flags a
 * retry; close writes a pending job and clears the flag.
 */
package dev.evneno.storage;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlacementSaveQueueTest {
    @TempDir Path dir;

    @Test
    void coalescesReportsFailuresAndFlushesOnClose() throws Exception {
        var store = new PlacementStore(dir);
        var errors = new CopyOnWriteArrayList<Exception>();
        var calls = new CopyOnWriteArrayList<String>();
        var queue = new PlacementSaveQueue(store, errors::add);
        var release = new CountDownLatch(1);
        // The latch keeps this job running until release, so the next two submits wait behind it.
        queue.submit("a", () -> { try { release.await(); } catch (InterruptedException e) { throw new RuntimeException(e); } return null; });
        queue.submit("b", () -> { calls.add("old"); return PlacementStoreTest.session(0); });
        queue.submit("b", () -> { throw new IllegalStateException("disk full"); });
        assertFalse(queue.idle());
        release.countDown();
        while (!queue.idle()) Thread.sleep(5);
        assertEquals(List.of(), calls);
        assertEquals("disk full", errors.getFirst().getMessage());
        assertTrue(queue.retryNeeded());
        assertNull(store.loadSession("b"));

        queue.submit("b", () -> PlacementStoreTest.session(1));
        queue.close();
        assertFalse(queue.retryNeeded());
        assertEquals(PlacementStoreTest.session(1), store.loadSession("b"));
        // The 20 ms wait lets a live worker run this; unchanged calls and errors show the job was
        // dropped.
        queue.submit("b", () -> { calls.add("late"); return null; });
        Thread.sleep(20);
        assertEquals(List.of(), calls);
        assertEquals(1, errors.size());
    }
}

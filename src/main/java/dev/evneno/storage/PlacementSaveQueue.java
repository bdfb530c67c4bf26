package dev.evneno.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Writes placement sessions on one background thread. Only the newest pending session of each
 * world is kept; the supplier is called on that thread, just before writing.
 */
public final class PlacementSaveQueue {
    private final PlacementStore store;
    private final Consumer<Exception> onError;
    /**
     * Insertion-ordered. A put on a key already pending keeps its place, so a resubmitted world
     * does not move to the back.
     */
    private final Map<String, Supplier<PlacementStore.Session>> pending = new LinkedHashMap<>();
    private final Thread worker;
    /**
     * Guarded by this, like pending and closed. With it set, idle reports busy while a save is
     * running.
     */
    private boolean writing;
    private boolean closed;
    /**
     * Volatile, because the worker sets it and retryNeeded reads it without the lock.
     */
    private volatile boolean retryNeeded;

    public PlacementSaveQueue(PlacementStore store, Consumer<Exception> onError) {
        this.store = store;
        this.onError = onError;
        worker = new Thread(this::run, "evneno-placement-saves");
        // A daemon thread does not keep the JVM alive, so pending writes are waited for only
        // through close.
        worker.setDaemon(true);
        worker.start();
    }

    /** Replaces any session still pending for the world; ignored once closed. */
    public synchronized void submit(String world, Supplier<PlacementStore.Session> session) {
        if (closed) return;
        pending.put(world, session);
        notifyAll();
    }

    public synchronized boolean idle() { return pending.isEmpty() && !writing; }
    public synchronized boolean closed() { return closed; }
    /** True after a failed write, until a later write succeeds. */
    public boolean retryNeeded() { return retryNeeded; }

    /** Writes what is pending, then stops the thread. */
    public void close() {
        synchronized (this) {
            closed = true;
            notifyAll();
        }
        try {
            // Waits while the worker drains pending. An interrupt ends only the wait, and the
            // interrupt flag is restored.
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void run() {
        while (true) {
            String world;
            Supplier<PlacementStore.Session> session;
            synchronized (this) {
                while (pending.isEmpty() && !closed) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the worker, leaving anything pending unwritten.
                        return;
                    }
                }
                // Reached only when closed with nothing pending, so close returns after the last
                // write.
                if (pending.isEmpty()) return;
                // The oldest world first; a newer submit for it has already replaced its supplier.
                world = pending.keySet().iterator().next();
                session = pending.remove(world);
                // Set under the same lock as the removal, so idle never sees an empty map while a
                // write is still to come.
                writing = true;
            }
            try {
                // The supplier and the write run outside the lock, so submit never waits on them.
                // A supplier returning null makes save delete the world's file.
                store.save(world, session.get());
                retryNeeded = false;
            } catch (Exception e) {
                retryNeeded = true;
                onError.accept(e);
            } finally {
                synchronized (this) { writing = false; }
            }
        }
    }
}

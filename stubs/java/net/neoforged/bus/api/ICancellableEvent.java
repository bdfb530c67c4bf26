// Stand-in for NeoForge (stubs/): written from the mod's calls only, not from the real source.
package net.neoforged.bus.api;

public interface ICancellableEvent {
    void setCanceled(boolean canceled);
    boolean isCanceled();
}

// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client;

/** Time between ticks; the stand-in draws exactly on ticks. */
public class DeltaTracker {
    public float getGameTimeDeltaPartialTick(boolean runsNormally) { return 0f; }
}

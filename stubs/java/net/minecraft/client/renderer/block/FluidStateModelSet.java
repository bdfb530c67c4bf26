// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer.block;

/** The fluid models (none in the stand-in). */
public class FluidStateModelSet {}

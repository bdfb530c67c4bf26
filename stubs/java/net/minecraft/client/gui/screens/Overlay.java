// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.gui.screens;

/** Something drawn over everything (loading); the stand-in never shows one. */
public abstract class Overlay {}

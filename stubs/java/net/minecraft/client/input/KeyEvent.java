// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.input;

/** A key press; key is an SDL scancode. */
public record KeyEvent(int key, int scancode, int modifiers) {}

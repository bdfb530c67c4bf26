// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.blaze3d.platform;

/** Input kinds and the key codes (SDL scancodes) the stand-in uses. */
public final class InputConstants {
    public static final int KEY_ESCAPE = 41;
    public static final int KEY_BACKSPACE = 42;
    public static final int KEY_LSHIFT = 225;
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;

    private InputConstants() {}

    public enum Type { KEYBOARD, MOUSE }
}

// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** The game's key settings the mod reads. */
public class Options {
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_RIGHT, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_LEFT, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYBOARD, InputConstants.KEY_LSHIFT, KeyMapping.Category.MOVEMENT);
}

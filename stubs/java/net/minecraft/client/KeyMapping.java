// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** A named key: held state and a count of presses not yet consumed. The launcher presses them by name. */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private boolean down;
    private int clicks;

    public record Category(Identifier id) {
        public static final Category MOVEMENT = new Category(Identifier.fromNamespaceAndPath("minecraft", "movement"));
        public static final Category GAMEPLAY = new Category(Identifier.fromNamespaceAndPath("minecraft", "gameplay"));
    }

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name; this.type = type; this.key = key;
        ALL.put(name, this);
    }

    /** The mapping with this name (e.g. "key.evneno.open", "key.use"), or null. */
    public static KeyMapping get(String name) { return ALL.get(name); }

    public String getName() { return name; }
    public boolean isDown() { return down; }
    public void setDown(boolean down) { this.down = down; }
    /** One press, waiting for consumeClick. */
    public void click() { clicks++; }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public Component getTranslatedKeyMessage() {
        // SDL scancodes 4..29 are the letters A..Z.
        if (type != InputConstants.Type.MOUSE && key >= 4 && key <= 29) return Component.literal(String.valueOf((char) ('A' + key - 4)));
        return Component.literal((type == InputConstants.Type.MOUSE ? "Button " : "Key ") + key);
    }
}

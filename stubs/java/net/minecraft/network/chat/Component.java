// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

/** Chat text. */
public class Component {
    private final String text;
    private Style style = Style.EMPTY;

    private Component(String text) { this.text = text; }

    public static Component literal(String text) { return new Component(text); }
    public static Component empty() { return literal(""); }

    public String getString() { return text; }

    public Component withStyle(UnaryOperator<Style> change) { style = change.apply(style); return this; }

    @Override public String toString() { return getString(); }
}

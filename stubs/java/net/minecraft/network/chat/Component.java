// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.function.UnaryOperator;

/** Chat text: a literal or a translation key (looked up in TRANSLATIONS, else shown as the key). */
public class Component {
    /** Translation key to text; the launcher fills it from the lang files. */
    public static final Map<String, String> TRANSLATIONS = new HashMap<>();
    private final String text;
    private final boolean translate;
    private final Object[] args;
    private Style style = Style.EMPTY;

    private Component(String text, boolean translate, Object[] args) {
        this.text = text; this.translate = translate; this.args = args;
    }

    public static Component literal(String text) { return new Component(text, false, new Object[0]); }
    public static Component translatable(String key, Object... args) { return new Component(key, true, args); }
    public static Component empty() { return literal(""); }

    public String getString() {
        if (!translate) return text;
        String pattern = TRANSLATIONS.getOrDefault(text, text);
        if (args.length == 0) return pattern;
        Object[] plain = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        try {
            return String.format(pattern, plain);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    public Component withStyle(UnaryOperator<Style> change) { style = change.apply(style); return this; }

    @Override public String toString() { return getString(); }
}

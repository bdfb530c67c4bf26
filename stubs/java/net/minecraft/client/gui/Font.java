// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Text measuring with a fixed 6 units per character. */
public class Font {
    private static final int CHAR_WIDTH = 6;

    /**
     * Every character counts as 6 here. Minecraft's Font adds up each glyph's own width.
     */
    public int width(String text) { return text.length() * CHAR_WIDTH; }

    /** The longest start of text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.clamp(maxWidth / CHAR_WIDTH, 0, text.length()));
    }

    /** Word-wraps the text into lines no wider than maxWidth; newlines break too. */
    public List<String> split(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (!line.isEmpty() && line.length() + 1 + word.length() > perLine) { lines.add(line.toString()); line.setLength(0); }
                while (word.length() > perLine) { lines.add(word.substring(0, perLine)); word = word.substring(perLine); }
                if (!line.isEmpty()) line.append(' ');
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}

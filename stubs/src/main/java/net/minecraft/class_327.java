// Stand-in for Minecraft 1.21.1's TextRenderer (intermediary class_327), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Measures and wraps text at a fixed 6 pixels a character. */
public class class_327 {
    private static final int CHAR_WIDTH = 6;

    class_327() {}

    /** wrapLines(text, width): breaks at spaces (a word longer than a line is cut). */
    public List<class_5481> method_1728(class_5348 text, int width) {
        String string = text instanceof class_2561 asText ? asText.getString() : String.valueOf(text);
        int perLine = Math.max(1, width / CHAR_WIDTH);
        List<class_5481> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : string.split(" ", -1)) {
            while (word.length() > perLine) {
                if (!line.isEmpty()) {
                    lines.add(new Line(line.toString()));
                    line.setLength(0);
                }
                lines.add(new Line(word.substring(0, perLine)));
                word = word.substring(perLine);
            }
            if (!line.isEmpty() && line.length() + 1 + word.length() > perLine) {
                lines.add(new Line(line.toString()));
                line.setLength(0);
            } else if (!line.isEmpty()) {
                line.append(' ');
            }
            line.append(word);
        }
        if (!line.isEmpty() || lines.isEmpty()) {
            lines.add(new Line(line.toString()));
        }
        return lines;
    }

    static int width(String string) {
        return string.length() * CHAR_WIDTH;
    }

    /** One wrapped line. */
    record Line(String text) implements class_5481 {}
}

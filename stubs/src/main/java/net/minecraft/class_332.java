// Stand-in for Minecraft 1.21.1's DrawContext (intermediary class_332), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Records what is drawn (filled rectangles and texts) so the host can print it. */
public class class_332 {
    private final List<int[]> fills = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();

    /** Host: an empty recording. */
    public class_332() {}

    /** fill(x1, y1, x2, y2, color) */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        this.fills.add(new int[] {x1, y1, x2, y2, color});
    }

    /** drawCenteredTextWithShadow(renderer, text, centerX, y, color) */
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        this.texts.add(text.getString());
    }

    /** drawTextWithShadow(renderer, text, x, y, color): returns the x where the text ends. */
    public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        String string = text.getString();
        this.texts.add(string);
        return x + class_327.width(string);
    }

    /** drawTextWithShadow(renderer, line, x, y, color) for a wrapped line: returns the x where it ends. */
    public int method_35720(class_327 renderer, class_5481 line, int x, int y, int color) {
        String string = line instanceof class_327.Line wrapped ? wrapped.text() : String.valueOf(line);
        this.texts.add(string);
        return x + class_327.width(string);
    }

    /** Host: the texts drawn, in drawing order. */
    public List<String> standin$texts() {
        return List.copyOf(this.texts);
    }

    /** Host: the rectangles filled, each {x1, y1, x2, y2, color}, in drawing order. */
    public List<int[]> standin$fills() {
        return List.copyOf(this.fills);
    }
}

// Stand-in for Minecraft 1.21.1's MutableText (intermediary class_5250), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import standin.host.Language;

/**
 * A text with either a literal string or a translation key (with args) as its content, a list of
 * siblings appended after it, and its formatting. The formatting is kept but the console shows
 * plain text.
 */
public class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private final List<class_124> formatting = new ArrayList<>();

    private class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static class_5250 literal(String string) {
        return new class_5250(string == null ? "null" : string, null, new Object[0]);
    }

    static class_5250 translatable(String key, Object... args) {
        return new class_5250(null, key, args == null ? new Object[0] : args.clone());
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        out.append(this.key == null ? this.literal : Language.format(this.key, this.args));
        for (class_2561 sibling : this.siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(this.literal, this.key, this.args.clone());
        copy.siblings.addAll(this.siblings);
        copy.formatting.addAll(this.formatting);
        return copy;
    }

    /** append(text) */
    public class_5250 method_10852(class_2561 text) {
        this.siblings.add(text);
        return this;
    }

    /** formatted(formatting) */
    public class_5250 method_27692(class_124 formatting) {
        this.formatting.add(formatting);
        return this;
    }

    /** formatted(formattings...) */
    public class_5250 method_27695(class_124... formattings) {
        this.formatting.addAll(Arrays.asList(formattings));
        return this;
    }

    @Override
    public String toString() {
        return this.getString();
    }
}

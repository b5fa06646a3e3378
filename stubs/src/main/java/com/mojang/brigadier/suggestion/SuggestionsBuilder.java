// Stand-in for Mojang's Brigadier (com.mojang:brigadier), not served here: collects completions for the word being typed.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Gathers suggestions for the text of {@code input} from {@code start} to its end. */
public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> texts = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        if (input == null) {
            input = "";
        }
        if (start < 0 || start > input.length()) {
            throw new IllegalArgumentException("start " + start + " outside input of length " + input.length());
        }
        this.input = input;
        this.start = start;
    }

    public String getInput() {
        return input;
    }

    public int getStart() {
        return start;
    }

    /** The part of the input being completed (from start to the end). */
    public String getRemaining() {
        return input.substring(start);
    }

    public String getRemainingLowerCase() {
        return getRemaining().toLowerCase(Locale.ROOT);
    }

    public SuggestionsBuilder suggest(String text) {
        if (text != null) {
            texts.add(text);
        }
        return this;
    }

    /** Tooltip is accepted for shape only and not kept. */
    public SuggestionsBuilder suggest(String text, Message tooltip) {
        return suggest(text);
    }

    public SuggestionsBuilder suggest(int value) {
        return suggest(Integer.toString(value));
    }

    public Suggestions build() {
        return new Suggestions(texts);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}

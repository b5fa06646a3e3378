// Stand-in for Mojang's Brigadier (com.mojang:brigadier), not served here: a set of completion texts.
package com.mojang.brigadier.suggestion;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

/** Completion candidates: sorted, without duplicates. */
public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());

    private final List<String> list;

    public Suggestions(Collection<String> texts) {
        TreeSet<String> sorted = new TreeSet<>();
        for (String text : texts) {
            if (text != null) {
                sorted.add(text);
            }
        }
        this.list = List.copyOf(sorted);
    }

    /** The suggested texts, sorted, no duplicates (unmodifiable). */
    public List<String> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** Union of several suggestion sets (the command argument is accepted for shape only). */
    public static Suggestions merge(String command, Collection<Suggestions> input) {
        TreeSet<String> all = new TreeSet<>();
        for (Suggestions suggestions : input) {
            if (suggestions != null) {
                all.addAll(suggestions.list);
            }
        }
        return all.isEmpty() ? EMPTY : new Suggestions(all);
    }

    @Override
    public String toString() {
        return "Suggestions" + list;
    }
}

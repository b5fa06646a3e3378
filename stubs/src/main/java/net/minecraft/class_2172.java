// Stand-in for Minecraft 1.21.1's CommandSource (intermediary class_2172), not served here: only the members the mod and the host console use.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface class_2172 {
    /** suggestMatching: the candidates that start with what was typed, ignoring case. */
    static CompletableFuture<Suggestions> method_9264(Stream<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        candidates.filter(candidate -> candidate.toLowerCase(Locale.ROOT).startsWith(typed)).forEach(builder::suggest);
        return builder.buildFuture();
    }

    /** suggestMatching */
    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        Stream.Builder<String> stream = Stream.builder();
        candidates.forEach(stream::add);
        return method_9264(stream.build(), builder);
    }
}

// Stand-in for Minecraft 1.21.1's CommandSource (intermediary class_2172), not served here: only the members the mod and the host console use.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface class_2172 {
    static CompletableFuture<Suggestions> method_9264(Stream<String> a0, SuggestionsBuilder a1) { return null; }
    static CompletableFuture<Suggestions> method_9265(Iterable<String> a0, SuggestionsBuilder a1) { return null; }
}

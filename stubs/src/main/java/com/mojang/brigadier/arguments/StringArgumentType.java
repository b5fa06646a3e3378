// Stand-in for Mojang's Brigadier (com.mojang:brigadier), not served here: string arguments (one word, or the rest of the line).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/** A string argument: a single word, or a greedy string taking the rest of the line. */
public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String token) {
        return token;
    }

    @Override
    public boolean isGreedy() {
        return greedy;
    }

    @Override
    public String toString() {
        return greedy ? "greedyString()" : "word()";
    }
}

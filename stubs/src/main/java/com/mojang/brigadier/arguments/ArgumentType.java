// Stand-in for Mojang's Brigadier (com.mojang:brigadier), not served here: how one command argument is read from the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * An argument kind. This stand-in reads whole space-separated tokens: {@link #parse(String)} gets one
 * word, or, when {@link #isGreedy()} is true, the whole rest of the line.
 */
public interface ArgumentType<T> {
    T parse(String token) throws CommandSyntaxException;

    /** True if this argument swallows the rest of the line, spaces included. */
    default boolean isGreedy() {
        return false;
    }
}

// Stand-in for Mojang's Brigadier (com.mojang:brigadier), not served here: the error raised when a command line cannot be parsed.
package com.mojang.brigadier.exceptions;

/** A parse/dispatch error with a readable one-line message. */
public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    /** The command line being parsed, or null when unknown. */
    public String getInput() {
        return input;
    }

    /** Position in the input where the problem was found, or -1 when unknown. */
    public int getCursor() {
        return cursor;
    }
}

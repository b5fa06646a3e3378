// Stand-in for Mojang's Brigadier (com.mojang:brigadier), not served here: a Message holding a fixed string.
package com.mojang.brigadier;

/** Simple {@link Message} wrapping a plain string. */
public final class LiteralMessage implements Message {
    private final String text;

    public LiteralMessage(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}

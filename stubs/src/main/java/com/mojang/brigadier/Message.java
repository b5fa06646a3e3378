// Stand-in for Mojang's Brigadier (com.mojang:brigadier), not served here: a piece of text that can be shown to a user.
package com.mojang.brigadier;

/** Anything that can be rendered as a plain string (Minecraft's text type extends this). */
public interface Message {
    String getString();
}

// Stand-in for Minecraft 1.21.1's Text (intermediary class_2561), not served here: only the members the mod and the host console use.
package net.minecraft;

import com.mojang.brigadier.Message;

/** A piece of chat text; every text here is a {@link class_5250} and renders to plain English. */
public interface class_2561 extends Message, class_5348 {
    /** translatable(key, args): the args may be texts or plain objects. */
    static class_5250 method_43469(String key, Object... args) {
        return class_5250.translatable(key, args);
    }

    /** literal(string) */
    static class_5250 method_43470(String string) {
        return class_5250.literal(string);
    }

    /** translatable(key) */
    static class_5250 method_43471(String key) {
        return class_5250.translatable(key);
    }

    /** empty() */
    static class_5250 method_43473() {
        return class_5250.literal("");
    }

    /** The plain text: own content, then the siblings'. */
    @Override
    String getString();

    /** copy(): a new mutable text with the same content, formatting and siblings. */
    class_5250 method_27661();
}

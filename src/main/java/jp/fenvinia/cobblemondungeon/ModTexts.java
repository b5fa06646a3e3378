/*
 * Builds translatable messages by prefixing the key with the mod's message namespace and passing
 * the arguments through unchanged.
 */
package jp.fenvinia.cobblemondungeon;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class ModTexts {
    private ModTexts() {
    }

    public static class_5250 tr(String key, Object... args) {
        return class_2561.method_43469("message.cobblemondungeon." + key, args);
    }
}

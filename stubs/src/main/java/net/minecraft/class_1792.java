// Stand-in for Minecraft 1.21.1's Item (intermediary class_1792), not served here: only the members the mod and the host console use.
package net.minecraft;

import standin.host.Language;

/** An item type; its id is the one it is registered under in the ITEM registry. */
public class class_1792 implements class_1935 {
    private final int maxCount;

    public class_1792(class_1792.class_1793 settings) {
        this.maxCount = settings.maxCount;
    }

    /** getMaxCount() */
    public int method_7882() {
        return this.maxCount;
    }

    /** The translated name: item.NS.PATH from the language table, else the path with spaces for underscores. */
    class_2561 name() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        String key = "item." + id.method_12836() + "." + id.method_12832();
        return Language.get(key) != null ? class_2561.method_43471(key) : class_2561.method_43470(id.method_12832().replace('_', ' '));
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }

    /** Item settings: only the maximum stack size (64 unless the host's item table says otherwise). */
    public static class class_1793 {
        private int maxCount = 64;

        public class_1793() {}

        class_1793 maxCount(int count) {
            this.maxCount = count;
            return this;
        }
    }
}

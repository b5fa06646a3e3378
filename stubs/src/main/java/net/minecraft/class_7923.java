// Stand-in for Minecraft 1.21.1's Registries (intermediary class_7923), not served here: only the members the mod and the host console use.
package net.minecraft;

/** The built-in registries; loading this class also registers the vanilla items of {@link class_1802}. */
public class class_7923 {
    /** ITEM (default id minecraft:air) */
    public static final class_7922<class_1792> field_41178 = new class_7922<>(class_2960.method_60655("minecraft", "air"));
    /** ITEM_GROUP */
    public static final class_2378<class_1761> field_44687 = new class_7922<>(null);

    static {
        try {
            Class.forName(class_1802.class.getName(), true, class_7923.class.getClassLoader());
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
    }
}

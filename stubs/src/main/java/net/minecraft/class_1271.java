// Stand-in for Minecraft 1.21.1's TypedActionResult (intermediary class_1271), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_1271<T> {
    private final class_1269 result;
    private final T value;

    private class_1271(class_1269 result, T value) {
        this.result = result;
        this.value = value;
    }

    /** success */
    public static <T> class_1271<T> method_22427(T value) {
        return new class_1271<>(class_1269.field_5812, value);
    }

    /** pass */
    public static <T> class_1271<T> method_22430(T value) {
        return new class_1271<>(class_1269.field_5811, value);
    }

    /** fail */
    public static <T> class_1271<T> method_22431(T value) {
        return new class_1271<>(class_1269.field_5814, value);
    }

    /** Host: getResult */
    public class_1269 standin$result() {
        return this.result;
    }
}

// Stand-in for Minecraft 1.21.1's ScreenHandlerType (intermediary class_3917), not served here: only the members the mod and the host console use.
package net.minecraft;

/** A kind of menu; here only the generic chests, each with its number of rows. */
public class class_3917<T extends class_1703> {
    /** GENERIC_9X3 */
    public static final class_3917<class_1707> field_17326 = new class_3917<>(3);
    /** GENERIC_9X6 */
    public static final class_3917<class_1707> field_17327 = new class_3917<>(6);
    /** GENERIC_9X1 */
    public static final class_3917<class_1707> field_18664 = new class_3917<>(1);
    /** GENERIC_9X2 */
    public static final class_3917<class_1707> field_18665 = new class_3917<>(2);
    /** GENERIC_9X4 */
    public static final class_3917<class_1707> field_18666 = new class_3917<>(4);
    /** GENERIC_9X5 */
    public static final class_3917<class_1707> field_18667 = new class_3917<>(5);

    private final int rows;

    private class_3917(int rows) {
        this.rows = rows;
    }

    int rows() {
        return this.rows;
    }

    @Override
    public String toString() {
        return "generic_9x" + this.rows;
    }
}

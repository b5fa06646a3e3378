// Stand-in for Minecraft 1.21.1's Formatting (intermediary class_124), not served here: only the members the mod and the host console use.
package net.minecraft;

/** The formatting codes the mod uses, each with its legacy code character. */
public enum class_124 {
    /** YELLOW */
    field_1054('e', true),
    /** GREEN */
    field_1060('a', true),
    /** RED */
    field_1061('c', true),
    /** DARK_AQUA */
    field_1062('3', true),
    /** DARK_GRAY */
    field_1063('8', true),
    /** GOLD */
    field_1065('6', true),
    /** BOLD */
    field_1067('l', false),
    /** WHITE */
    field_1068('f', true),
    /** RESET */
    field_1070('r', false),
    /** AQUA */
    field_1075('b', true),
    /** LIGHT_PURPLE */
    field_1076('d', true),
    /** GRAY */
    field_1080('7', true);

    private final char code;
    private final boolean color;

    class_124(char code, boolean color) {
        this.code = code;
        this.color = color;
    }

    /** byCode(code): the formatting for a code character (either case), or null for an unknown one. */
    public static class_124 method_544(char code) {
        char lower = Character.toLowerCase(code);
        for (class_124 formatting : values()) {
            if (formatting.code == lower) {
                return formatting;
            }
        }
        return null;
    }

    /** isColor() */
    public boolean method_543() {
        return this.color;
    }
}

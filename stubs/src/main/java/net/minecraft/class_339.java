// Stand-in for Minecraft 1.21.1's ClickableWidget (intermediary class_339), not served here: only the members the mod and the host console use.
package net.minecraft;

/** A widget with a position, a size and a message; only an active widget can be pressed. */
public abstract class class_339 implements class_4068, class_364, class_6379 {
    /** active */
    public boolean field_22763 = true;
    private final class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.message = message;
    }

    /** Host: the widget's text. */
    public class_2561 standin$message() {
        return this.message;
    }
}

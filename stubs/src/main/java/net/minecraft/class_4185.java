// Stand-in for Minecraft 1.21.1's ButtonWidget (intermediary class_4185), not served here: only the members the mod and the host console use.
package net.minecraft;

/** A button that runs its action when pressed. */
public class class_4185 extends class_339 {
    private final class_4185.class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** render: the console lists buttons by themselves, so nothing is drawn. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {}

    /** builder(message, onPress) */
    public static class_4185.class_7840 method_46430(class_2561 message, class_4185.class_4241 onPress) {
        return new class_4185.class_7840(message, onPress);
    }

    /** Host: presses the button (runs its action) when it is active; true if it ran. */
    public boolean standin$press() {
        if (!this.field_22763) {
            return false;
        }
        this.onPress.onPress(this);
        return true;
    }

    /** PressAction */
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Builder */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4185.class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        class_7840(class_2561 message, class_4185.class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** build() */
        public class_4185 method_46431() {
            return new class_4185(this.x, this.y, this.width, this.height, this.message, this.onPress);
        }

        /** dimensions(x, y, width, height) */
        public class_4185.class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }
    }
}

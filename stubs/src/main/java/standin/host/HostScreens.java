// The host's side of client screens: printing the open screen and pressing its buttons.
package standin.host;

import java.util.List;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class HostScreens {
    private HostScreens() {}

    /**
     * Prints {@code [screen] <title>}, then {@code [<n>] <button text>} for each button (numbered
     * from 1, with {@code (inactive)} when it cannot be pressed), then each text the screen draws
     * when rendered once, indented by two spaces.
     */
    public static void print(class_437 screen) {
        HostOutput.line("[screen] " + screen.standin$title().getString());
        List<class_4185> buttons = screen.standin$buttons();
        for (int i = 0; i < buttons.size(); i++) {
            class_4185 button = buttons.get(i);
            HostOutput.line("[" + (i + 1) + "] " + button.standin$message().getString() + (button.field_22763 ? "" : " (inactive)"));
        }
        class_332 context = new class_332();
        screen.method_25394(context, 0, 0, 0f);
        for (String text : context.standin$texts()) {
            HostOutput.line("  " + text);
        }
    }

    /** Prints the open screen again (nothing when no screen is open). */
    public static void render() {
        class_437 screen = class_310.method_1551().standin$screen();
        if (screen != null) {
            print(screen);
        }
    }

    /** Presses button n (from 1) of the open screen, when it is active. */
    public static void press(int n) {
        class_437 screen = class_310.method_1551().standin$screen();
        if (screen == null) {
            HostOutput.line("[screen] none open");
            return;
        }
        List<class_4185> buttons = screen.standin$buttons();
        if (n < 1 || n > buttons.size()) {
            HostOutput.line("[screen] no button " + n);
            return;
        }
        if (!buttons.get(n - 1).standin$press()) {
            HostOutput.line("[screen] button " + n + " is inactive");
        }
    }
}

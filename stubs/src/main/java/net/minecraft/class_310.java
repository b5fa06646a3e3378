// Stand-in for Minecraft 1.21.1's MinecraftClient (intermediary class_310), not served here: only the members the mod and the host console use.
package net.minecraft;

import standin.host.HostOutput;
import standin.host.HostResources;
import standin.host.HostScreens;

/** The client, in the same process as the server: its world, player, task queue and open screen. */
public class class_310 extends class_1255 {
    private static final class_310 INSTANCE = new class_310();

    /** world (set by the host) */
    public class_638 field_1687;
    /** player (set by the host) */
    public class_746 field_1724;
    private final class_327 textRenderer = new class_327();
    private final class_3300 resourceManager = new HostResources("assets");
    private class_437 screen;

    private class_310() {}

    /** getInstance() */
    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** getResourceManager(): the assets/ folders of the class path. */
    public class_3300 method_1478() {
        return this.resourceManager;
    }

    /**
     * setScreen(screen): opens the screen at 320x240 (runs its init) and prints it; null closes the
     * open screen ({@code [screen] closed}).
     */
    public void method_1507(class_437 screen) {
        class_437 previous = this.screen;
        this.screen = screen;
        if (screen == null) {
            if (previous != null) {
                HostOutput.line("[screen] closed");
            }
            return;
        }
        screen.init(this, 320, 240, this.textRenderer);
        if (this.screen == screen) {
            HostScreens.print(screen);
        }
    }

    /** Host: the open screen, or null. */
    public class_437 standin$screen() {
        return this.screen;
    }
}

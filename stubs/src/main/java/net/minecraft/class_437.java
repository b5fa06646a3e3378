// Stand-in for Minecraft 1.21.1's Screen (intermediary class_437), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** A client screen: a title, a size and the widgets its init adds. */
public abstract class class_437 implements class_4068 {
    /** title */
    protected final class_2561 field_22785;
    /** client */
    protected class_310 field_22787;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** textRenderer */
    protected class_327 field_22793;
    private final List<class_4068> drawables = new ArrayList<>();
    private final List<class_4185> buttons = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** render: draws the widgets (subclasses draw their own things first, then call this). */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : this.drawables) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** renderBackground: a plain dark fill. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
    }

    /** shouldPause() */
    public boolean method_25421() {
        return true;
    }

    /** init(): subclasses add their widgets here. */
    protected void method_25426() {}

    /** addDrawableChild(widget) */
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T widget) {
        this.drawables.add(widget);
        if (widget instanceof class_4185 button) {
            this.buttons.add(button);
        }
        return widget;
    }

    /** Host: the title. */
    public class_2561 standin$title() {
        return this.field_22785;
    }

    /** Host: the buttons, in the order they were added. */
    public List<class_4185> standin$buttons() {
        return List.copyOf(this.buttons);
    }

    /** What setScreen does: sets client, size and text renderer, drops old widgets and runs init. */
    void init(class_310 client, int width, int height, class_327 textRenderer) {
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        this.field_22793 = textRenderer;
        this.drawables.clear();
        this.buttons.clear();
        this.method_25426();
    }
}

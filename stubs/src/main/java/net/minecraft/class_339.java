// Stand-in for Minecraft 1.21.1's ClickableWidget (intermediary class_339), not served here: only the members the mod and the host console use.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_6379 {
    public boolean field_22763;
}

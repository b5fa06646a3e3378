// Stand-in for Minecraft 1.21.1's SimpleNamedScreenHandlerFactory (intermediary class_747), not served here: only the members the mod and the host console use.
package net.minecraft;

public final class class_747 implements class_3908 {
    public class_747(class_1270 a0, class_2561 a1) {}
}

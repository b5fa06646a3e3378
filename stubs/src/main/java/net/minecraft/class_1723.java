// Stand-in for Minecraft 1.21.1's PlayerScreenHandler (intermediary class_1723), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_1723 extends class_1703 {
    public class_1723() { super(null, 0); }
}

// Stand-in for Minecraft 1.21.1's Block (intermediary class_2248), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_2248 extends class_4970 implements class_1935 {
    public class_2680 method_9564() { return null; }
}

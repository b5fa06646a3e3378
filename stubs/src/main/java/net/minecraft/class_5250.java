// Stand-in for Minecraft 1.21.1's MutableText (intermediary class_5250), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_5250 implements class_2561 {
    public String getString() { return null; }
    public class_5250 method_10852(class_2561 a0) { return null; }
    public class_5250 method_27692(class_124 a0) { return null; }
    public class_5250 method_27695(class_124... a0) { return null; }
}

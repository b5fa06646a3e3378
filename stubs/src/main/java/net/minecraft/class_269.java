// Stand-in for Minecraft 1.21.1's Scoreboard (intermediary class_269), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_269 {
    public class_266 method_1170(String a0) { return null; }
    public class_9014 method_1180(class_9015 a0, class_266 a1) { return null; }
}

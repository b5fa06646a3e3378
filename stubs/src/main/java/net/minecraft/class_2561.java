// Stand-in for Minecraft 1.21.1's Text (intermediary class_2561), not served here: only the members the mod and the host console use.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message, class_5348 {
    static class_5250 method_43469(String a0, Object... a1) { return null; }
    static class_5250 method_43470(String a0) { return null; }
    static class_5250 method_43471(String a0) { return null; }
    static class_5250 method_43473() { return null; }
    default String getString() { return null; }
    default class_5250 method_27661() { return null; }
}

// Stand-in for Minecraft 1.21.1's HitResult (intermediary class_239), not served here: only the members the mod and the host console use.
package net.minecraft;

public abstract class class_239 {
    public class_239.class_240 method_17783() { return null; }

    public enum class_240 {
        field_1333;
    }
}

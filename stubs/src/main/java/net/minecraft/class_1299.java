// Stand-in for Minecraft 1.21.1's EntityType (intermediary class_1299), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_1299<T extends class_1297> {
    public static class_1299<class_1646> field_6077;
    public T method_5883(class_1937 a0) { return null; }
}

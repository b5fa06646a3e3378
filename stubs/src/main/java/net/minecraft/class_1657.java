// Stand-in for Minecraft 1.21.1's PlayerEntity (intermediary class_1657), not served here: only the members the mod and the host console use.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;

public abstract class class_1657 extends class_1309 {
    public class_1723 field_7498;
    public class_1703 field_7512;
    public OptionalInt method_17355(class_3908 a0) { return null; }
    public void method_17356(class_3414 a0, class_3419 a1, float a2, float a3) {}
    public class_1661 method_31548() { return null; }
    public class_1542 method_7328(class_1799 a0, boolean a1) { return null; }
    public com.mojang.authlib.GameProfile method_7334() { return null; }
    public void method_7346() {}
}

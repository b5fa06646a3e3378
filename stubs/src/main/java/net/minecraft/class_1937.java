// Stand-in for Minecraft 1.21.1's World (intermediary class_1937), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

public abstract class class_1937 implements class_1936 {
    public class_5819 field_9229;
    public <T extends class_1297> List<T> method_18023(class_5575<class_1297, T> a0, class_238 a1, Predicate<? super T> a2) { return null; }
    public class_5321<class_1937> method_27983() { return null; }
    public int method_31600() { return 0; }
    public int method_31607() { return 0; }
    public class_2680 method_8320(class_2338 a0) { return null; }
    public void method_8396(class_1657 a0, class_2338 a1, class_3414 a2, class_3419 a3, float a4, float a5) {}
    public void method_8486(double a0, double a1, double a2, class_3414 a3, class_3419 a4, float a5, float a6, boolean a7) {}
    public boolean method_8608() { return false; }
    public boolean method_8652(class_2338 a0, class_2680 a1, int a2) { return false; }
}

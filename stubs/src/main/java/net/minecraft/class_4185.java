// Stand-in for Minecraft 1.21.1's ButtonWidget (intermediary class_4185), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_4185 extends class_339 {
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {}
    public static class_4185.class_7840 method_46430(class_2561 a0, class_4185.class_4241 a1) { return null; }

    public interface class_4241 {
        void onPress(class_4185 a0);
    }

    public static class class_7840 {
        public class_4185 method_46431() { return null; }
        public class_4185.class_7840 method_46434(int a0, int a1, int a2, int a3) { return null; }
    }
}

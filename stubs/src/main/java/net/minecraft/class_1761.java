// Stand-in for Minecraft 1.21.1's ItemGroup (intermediary class_1761), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.function.Supplier;

public abstract class class_1761 {

    public interface class_7704 {
        default void method_45421(class_1935 a0) {}
    }

    public static class class_7913 {
        public class_1761.class_7913 method_47317(class_1761.class_7914 a0) { return null; }
        public class_1761.class_7913 method_47320(Supplier<class_1799> a0) { return null; }
        public class_1761.class_7913 method_47321(class_2561 a0) { return null; }
        public class_1761 method_47324() { return null; }
    }

    public interface class_7914 {
        void accept(class_1761.class_8128 a0, class_1761.class_7704 a1);
    }

    public static class class_8128 {
    }
}

// Stand-in for Minecraft 1.21.1's PacketCodec (intermediary class_9139), not served here: only the members the mod and the host console use.
package net.minecraft;

import com.mojang.datafixers.util.Function4;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface class_9139<B, V> extends class_9141<B, V>, class_9142<B, V> {
    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> a0, Function<C, T1> a1, class_9139<? super B, T2> a2, Function<C, T2> a3, BiFunction<T1, T2, C> a4) { return null; }
    static <B, C, T1, T2, T3, T4> class_9139<B, C> method_56905(class_9139<? super B, T1> a0, Function<C, T1> a1, class_9139<? super B, T2> a2, Function<C, T2> a3, class_9139<? super B, T3> a4, Function<C, T3> a5, class_9139<? super B, T4> a6, Function<C, T4> a7, com.mojang.datafixers.util.Function4<T1, T2, T3, T4, C> a8) { return null; }
}

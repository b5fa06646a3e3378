// Stand-in for Minecraft 1.21.1's PacketCodec (intermediary class_9139), not served here: only the members the mod and the host console use.
package net.minecraft;

import com.mojang.datafixers.util.Function4;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Writes a value of type V into a buffer of type B and reads it back. */
public interface class_9139<B, V> extends class_9141<B, V>, class_9142<B, V> {
    /** tuple: encodes the two fields in order and decodes them back through the constructor. */
    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> codec1, Function<C, T1> from1,
            class_9139<? super B, T2> codec2, Function<C, T2> from2, BiFunction<T1, T2, C> to) {
        return new class_9139<>() {
            @Override
            public C decode(B buf) {
                T1 value1 = codec1.decode(buf);
                T2 value2 = codec2.decode(buf);
                return to.apply(value1, value2);
            }

            @Override
            public void encode(B buf, C value) {
                codec1.encode(buf, from1.apply(value));
                codec2.encode(buf, from2.apply(value));
            }
        };
    }

    /** tuple: encodes the four fields in order and decodes them back through the constructor. */
    static <B, C, T1, T2, T3, T4> class_9139<B, C> method_56905(class_9139<? super B, T1> codec1, Function<C, T1> from1,
            class_9139<? super B, T2> codec2, Function<C, T2> from2, class_9139<? super B, T3> codec3, Function<C, T3> from3,
            class_9139<? super B, T4> codec4, Function<C, T4> from4, Function4<T1, T2, T3, T4, C> to) {
        return new class_9139<>() {
            @Override
            public C decode(B buf) {
                T1 value1 = codec1.decode(buf);
                T2 value2 = codec2.decode(buf);
                T3 value3 = codec3.decode(buf);
                T4 value4 = codec4.decode(buf);
                return to.apply(value1, value2, value3, value4);
            }

            @Override
            public void encode(B buf, C value) {
                codec1.encode(buf, from1.apply(value));
                codec2.encode(buf, from2.apply(value));
                codec3.encode(buf, from3.apply(value));
                codec4.encode(buf, from4.apply(value));
            }
        };
    }
}

// Stand-in for Minecraft 1.21.1's ItemGroup (intermediary class_1761), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** A creative tab: a name, an icon and the entries its collector adds when the host lists it. */
public abstract class class_1761 {
    private final class_2561 name;
    private final Supplier<class_1799> icon;
    private final class_1761.class_7914 collector;

    class_1761(class_2561 name, Supplier<class_1799> icon, class_1761.class_7914 collector) {
        this.name = name;
        this.icon = icon;
        this.collector = collector;
    }

    /** Host: the tab's display name. */
    public class_2561 standin$name() {
        return this.name;
    }

    /** Host: the tab's icon (empty when none was given). */
    public class_1799 standin$icon() {
        return this.icon == null ? class_1799.field_8037 : this.icon.get();
    }

    /** Host: runs the entry collector and returns the stacks it adds, in order. */
    public List<class_1799> standin$entries() {
        List<class_1799> stacks = new ArrayList<>();
        if (this.collector != null) {
            this.collector.accept(new class_1761.class_8128(), item -> stacks.add(new class_1799(item)));
        }
        return stacks;
    }

    /** Entries: what the collector adds items to. */
    public interface class_7704 {
        /** add(item) */
        void method_45421(class_1935 item);
    }

    /** Builder */
    public static class class_7913 {
        private class_2561 name = class_2561.method_43473();
        private Supplier<class_1799> icon;
        private class_1761.class_7914 collector;

        /** Host: what FabricItemGroup.builder() returns. */
        public class_7913() {}

        /** entries(collector) */
        public class_1761.class_7913 method_47317(class_1761.class_7914 collector) {
            this.collector = collector;
            return this;
        }

        /** icon(supplier) */
        public class_1761.class_7913 method_47320(Supplier<class_1799> icon) {
            this.icon = icon;
            return this;
        }

        /** displayName(text) */
        public class_1761.class_7913 method_47321(class_2561 name) {
            this.name = name;
            return this;
        }

        /** build() */
        public class_1761 method_47324() {
            return new class_1761(this.name, this.icon, this.collector) {};
        }
    }

    /** EntryCollector */
    public interface class_7914 {
        void accept(class_1761.class_8128 context, class_1761.class_7704 entries);
    }

    /** DisplayContext (nothing in it is used). */
    public static class class_8128 {
        class_8128() {}
    }
}

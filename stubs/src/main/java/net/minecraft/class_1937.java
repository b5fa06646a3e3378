// Stand-in for Minecraft 1.21.1's World (intermediary class_1937), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import standin.host.HostOutput;

/**
 * A flat world: solid ground below y=64, air above, placed blocks kept in a map; entities in a list.
 */
public abstract class class_1937 implements class_1936 {
    private static int nextEntityNumber = 1;

    /** random */
    public final class_5819 field_9229 = new class_5819() {};

    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final List<class_1297> entities = new ArrayList<>();

    protected class_1937(class_5321<class_1937> key) {
        this.key = key;
    }

    /** getEntitiesByType: the entities of the filter's class inside the box that pass the predicate. */
    @SuppressWarnings("unchecked")
    public <T extends class_1297> List<T> method_18023(class_5575<class_1297, T> filter, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : standin$entities()) {
            T cast = filter.standin$cast(entity);
            if (cast != null && box.method_994(entity.method_5829()) && predicate.test(cast)) {
                found.add(cast);
            }
        }
        return found;
    }

    /** getRegistryKey */
    public class_5321<class_1937> method_27983() {
        return this.key;
    }

    /** getTopY */
    public int method_31600() {
        return 320;
    }

    /** getBottomY */
    public int method_31607() {
        return -64;
    }

    /** getBlockState */
    public class_2680 method_8320(class_2338 pos) {
        class_2680 placed = this.blocks.get(pos);
        if (placed != null) {
            return placed;
        }
        return (pos.method_10264() < 64 ? class_2246.standin$GROUND : class_2246.field_10124).method_9564();
    }

    /** setBlockState */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        this.blocks.put(pos.standin$immutable(), state);
        return true;
    }

    /** playSound */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        HostOutput.verbose("[sound] " + sound + " at " + pos);
    }

    /** playSound (client) */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
        HostOutput.verbose("[sound] " + sound);
    }

    /** isClient */
    public boolean method_8608() {
        return false;
    }

    @Override
    public boolean method_8649(class_1297 entity) {
        this.entities.add(entity);
        entity.standin$spawned(this, nextEntityNumber++);
        HostOutput.line("[entity] spawned " + entity.standin$describe());
        return true;
    }

    /** Host: a copy of the entity list, safe to iterate while entities come and go. */
    public List<class_1297> standin$entities() {
        return new ArrayList<>(this.entities);
    }

    void standin$remove(class_1297 entity) {
        if (this.entities.remove(entity)) {
            HostOutput.line("[entity] removed #" + entity.standin$number() + " " + entity.standin$name());
        }
    }

    /**
     * raycast: steps along the segment and reports the first non-air block, or a miss.
     */
    @Override
    public class_3965 method_17742(class_3959 context) {
        class_243 delta = context.end.method_1020(context.start);
        double length = Math.sqrt(delta.method_1026(delta));
        int steps = Math.max(1, (int) Math.ceil(length * 4));
        for (int i = 0; i <= steps; i++) {
            class_243 point = context.start.method_1019(delta.method_1021((double) i / steps));
            class_2338 pos = class_2338.method_49637(point.field_1352, point.field_1351, point.field_1350);
            if (!method_8320(pos).standin$isAir()) {
                return new class_3965(pos);
            }
        }
        return new class_3965(null);
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s", this.key.method_29177());
    }
}

// Stand-in for Minecraft 1.21.1's LoreComponent (intermediary class_9290), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.List;

/** The lore lines of a stack. Host: {@code lines()} is the record's accessor. */
public record class_9290(List<class_2561> lines) {
    public class_9290 {
        lines = List.copyOf(lines);
    }
}

// Stand-in for Minecraft 1.21.1's TrackedData (intermediary class_2940), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_2940<T> {
    private final int id;
    private final class_2941<T> handler;

    class_2940(int id, class_2941<T> handler) {
        this.id = id;
        this.handler = handler;
    }

    @Override
    public String toString() {
        return "TrackedData#" + this.id;
    }
}

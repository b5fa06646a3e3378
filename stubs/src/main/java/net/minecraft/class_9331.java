// Stand-in for Minecraft 1.21.1's ComponentType (intermediary class_9331), not served here: only the members the mod and the host console use.
package net.minecraft;

/** The key of a data component holding a value of type T. */
public class class_9331<T> {
    private final String name;

    class_9331(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + this.name;
    }
}

// Stand-in for Minecraft 1.21.1's SoundEvent (intermediary class_3414), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_3414 {
    private final String name;

    /** Host: a sound named after its field. */
    public class_3414(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}

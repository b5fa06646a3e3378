// Stand-in for Minecraft 1.21.1's SimpleParticleType (intermediary class_2400), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_2400 implements class_2394 {
    private final String name;

    /** Host: a particle named after its field. */
    public class_2400(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}

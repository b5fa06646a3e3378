// Stand-in for Minecraft 1.21.1's DamageSource (intermediary class_1282), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_1282 {
    private final class_1297 attacker;

    /** Host: damage dealt by this attacker (null for none). */
    public class_1282(class_1297 attacker) {
        this.attacker = attacker;
    }
}

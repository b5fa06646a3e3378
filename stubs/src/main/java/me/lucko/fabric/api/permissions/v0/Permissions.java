// Stand-in for the Fabric permissions API's Permissions, not served here: only the members the mod and the host console use.
package me.lucko.fabric.api.permissions.v0;

import net.minecraft.class_2172;

public interface Permissions {
    static boolean check(class_2172 a0, String a1, boolean a2) { return false; }
    static boolean check(class_2172 a0, String a1, int a2) { return false; }
}

// Stand-in for Minecraft 1.21.1's ClientPlayerEntity (intermediary class_746), not served here: only the members the mod and the host console use.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    /** Host: the client's copy of the player, placed where the server player is. */
    public class_746(class_638 world, GameProfile profile) {
        super(world, profile);
    }
}

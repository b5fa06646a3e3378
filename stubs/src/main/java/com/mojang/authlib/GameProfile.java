// Stand-in for Mojang authlib's GameProfile, not served here: only the members the mod and the host console use.
package com.mojang.authlib;

public class GameProfile {
    public String getName() { return null; }
}

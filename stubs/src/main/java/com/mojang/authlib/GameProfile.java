// Stand-in for Mojang authlib's GameProfile, not served here: only the members the mod and the host console use.
package com.mojang.authlib;

import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Host */
    public UUID getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}

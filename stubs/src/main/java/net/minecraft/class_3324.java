// Stand-in for Minecraft 1.21.1's PlayerManager (intermediary class_3324), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    /** getPlayer */
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : this.players) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** Host: the online players. */
    public List<class_3222> standin$players() {
        return new ArrayList<>(this.players);
    }

    /** Host: a player joins, or replaces the one with the same UUID (respawn). */
    public void standin$add(class_3222 player) {
        this.players.removeIf(other -> other.method_5667().equals(player.method_5667()));
        this.players.add(player);
    }

    /** Host: a player leaves. */
    public void standin$remove(class_3222 player) {
        this.players.remove(player);
    }
}

/*
 * Keeps per-player join cooldowns for dungeons as level saved data stored under DATA_NAME. Each
 * player UUID maps to dungeon ids and the epoch-millisecond times their cooldowns end. setCooldown
 * records an end time, getRemainingMillis reports what is left and removes entries that have
 * expired when they are read, and both mark the data dirty so the save method writes it back as a
 * list of per-player compounds.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

final class DungeonJoinCooldownState extends class_18 {
    private static final String DATA_NAME = "cobblemondungeon_join_cooldowns";
    private static final String PLAYERS_KEY = "players";
    private static final String PLAYER_UUID_KEY = "player";
    private static final String COOLDOWNS_KEY = "cooldowns";

    /**
     * Inner maps are never left empty by this class: expired removals drop the player, and loading
     * skips players with no positive entries.
     */
    private final Map<UUID, Map<String, Long>> cooldownsByPlayer = new HashMap<>();

    /**
     * Returns the level's existing instance or creates it, using the empty constructor for new
     * data and load for saved data.
     */
    static DungeonJoinCooldownState get(class_3218 level) {
        return (DungeonJoinCooldownState) level.method_17983().method_17924(
            new class_18.class_8645(
                DungeonJoinCooldownState::new,
                DungeonJoinCooldownState::load,
                null
            ),
            DATA_NAME
        );
    }

    private static DungeonJoinCooldownState load(class_2487 tag, class_7225.class_7874 provider) {
        DungeonJoinCooldownState state = new DungeonJoinCooldownState();
        // Type 10 selects compound entries, so a missing or differently typed list loads as empty.
        class_2499 players = tag.method_10554(PLAYERS_KEY, 10);

        for (int i = 0; i < players.size(); i++) {
            class_2487 playerTag = players.method_10602(i);
            // Entries without a stored UUID are skipped instead of failing the whole load.
            if (!playerTag.method_25928(PLAYER_UUID_KEY)) {
                continue;
            }

            UUID playerId = playerTag.method_25926(PLAYER_UUID_KEY);
            class_2487 cooldownsTag = playerTag.method_10562(COOLDOWNS_KEY);
            Map<String, Long> playerCooldowns = new HashMap<>();
            for (String dungeonId : cooldownsTag.method_10541()) {
                long expiresAt = cooldownsTag.method_10537(dungeonId);
                // Non-positive end times are dropped; past but positive times are kept and cleared
                // later by getRemainingMillis.
                if (expiresAt > 0L) {
                    playerCooldowns.put(dungeonId, expiresAt);
                }
            }

            if (!playerCooldowns.isEmpty()) {
                state.cooldownsByPlayer.put(playerId, playerCooldowns);
            }
        }

        return state;
    }

    /**
     * With an end time of 10000 and nowMillis 7500 the result is 2500; at nowMillis 12000 the
     * entry is removed, the data marked dirty and 0 returned.
     */
    long getRemainingMillis(UUID playerId, String dungeonId, long nowMillis) {
        Map<String, Long> playerCooldowns = this.cooldownsByPlayer.get(playerId);
        if (playerCooldowns == null) {
            return 0L;
        }

        Long expiresAt = playerCooldowns.get(dungeonId);
        if (expiresAt == null) {
            return 0L;
        }

        long remaining = expiresAt - nowMillis;
        if (remaining <= 0L) {
            playerCooldowns.remove(dungeonId);
            if (playerCooldowns.isEmpty()) {
                this.cooldownsByPlayer.remove(playerId);
            }
            this.method_80();
            return 0L;
        }
        return remaining;
    }

    void setCooldown(UUID playerId, String dungeonId, long expiresAtMillis) {
        // Zero or negative end times are ignored, so they cannot clear or shorten an existing
        // cooldown.
        if (expiresAtMillis <= 0L) {
            return;
        }

        // A later call for the same player and dungeon replaces the earlier end time.
        this.cooldownsByPlayer.computeIfAbsent(playerId, ignored -> new HashMap<>()).put(dungeonId, expiresAtMillis);
        this.method_80();
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        class_2499 players = new class_2499();
        for (Map.Entry<UUID, Map<String, Long>> playerEntry : this.cooldownsByPlayer.entrySet()) {
            // Players with no entries are not written, matching load, which never restores an
            // empty map.
            if (playerEntry.getValue().isEmpty()) {
                continue;
            }

            class_2487 playerTag = new class_2487();
            playerTag.method_25927(PLAYER_UUID_KEY, playerEntry.getKey());

            class_2487 cooldownsTag = new class_2487();
            for (Map.Entry<String, Long> cooldownEntry : playerEntry.getValue().entrySet()) {
                // Entries are written as they stand, including any that have expired but were not
                // read since.
                cooldownsTag.method_10544(cooldownEntry.getKey(), cooldownEntry.getValue());
            }
            playerTag.method_10566(COOLDOWNS_KEY, cooldownsTag);
            players.add(playerTag);
        }

        tag.method_10566(PLAYERS_KEY, players);
        return tag;
    }
}

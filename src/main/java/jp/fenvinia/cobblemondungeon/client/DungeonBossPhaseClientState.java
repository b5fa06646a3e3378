/*
 * Client-side store of multi-phase boss progress, keyed by Pokémon UUID and tied to one current
 * battle id. Server payloads feed it through put. Battle messages of the form "Boss HP bars: [...]
 * current/total" feed it through updateFromBattleMessage, which either queues drain and break
 * animations on the matching active Pokémon or patches stored entries directly. A faint packet for
 * a boss on its last phase queues a single final-defeat animation. get exposes only entries with
 * more than one phase that belong to the battle currently open in the client, and clear resets
 * everything.
 */
package jp.fenvinia.cobblemondungeon.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.battle.animations.HealthChangeAnimation;
import com.cobblemon.mod.common.net.messages.client.battle.BattleFaintPacket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.fenvinia.cobblemondungeon.network.DungeonBossPhasePayload;

import kotlin.Pair;

import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class DungeonBossPhaseClientState {
    /**
     * Matches a bracketed run of "|" or "." characters followed by current/total digits. Because
     * find is used, the match can sit anywhere inside a longer message.
     */
    private static final Pattern PHASE_MESSAGE = Pattern.compile("Boss HP bars: \\[[|.]+] (\\d+)/(\\d+)");
    private static final Map<java.util.UUID, PhaseInfo> PHASES_BY_POKEMON = new HashMap<>();
    /**
     * UUIDs whose final-defeat animation has already been queued, so repeated faint packets do not
     * replay it.
     */
    private static final Set<java.util.UUID> FINAL_DEFEAT_SOUND_PLAYED = new HashSet<>();
    /**
     * Battle id taken from the most recent payload. Entries from any other battle are ignored by
     * lookups.
     */
    private static UUID currentBattleId;

    private DungeonBossPhaseClientState() {
    }

    /**
     * A payload from a different battle first wipes all earlier entries and flags. A fresh payload
     * for a Pokémon also re-arms its final-defeat animation. The total is clamped into 1..10 and
     * the current count into 0..total, so current 12 with total 15 is stored as 10/10.
     */
    public static void put(DungeonBossPhasePayload payload) {
        if (currentBattleId != null && !currentBattleId.equals(payload.battleId())) {
            PHASES_BY_POKEMON.clear();
            FINAL_DEFEAT_SOUND_PLAYED.clear();
        }
        currentBattleId = payload.battleId();
        FINAL_DEFEAT_SOUND_PLAYED.remove(payload.pokemonUuid());
        PHASES_BY_POKEMON.put(payload.pokemonUuid(), new PhaseInfo(
                payload.battleId(),
                payload.pokemonUuid(),
                clamp(payload.currentPhases(), payload.totalPhases()),
                clampTotal(payload.totalPhases())
        ));
    }

    /**
     * If an active Pokémon in the open battle has the same total, its bar drains to zero over
     * 0.75, then the break animation lowers the phase and refills the bar. With no such Pokémon,
     * stored entries are updated at once with no animation. Matching uses only the total phase
     * count, so the first active Pokémon with that total is the one picked.
     */
    public static void updateFromBattleMessage(String message) {
        parseBattleMessage(message).ifPresent(parsed -> {
            ActiveClientBattlePokemon activePokemon = findCurrentBossActivePokemon(parsed.totalPhases());
            if (activePokemon == null || activePokemon.getBattlePokemon() == null) {
                applyPhaseMessage(parsed);
                return;
            }

            ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
            activePokemon.getAnimations().add(new HealthChangeAnimation(0.0F, 0.75F));
            activePokemon.getAnimations().add(new DungeonBossPhaseBreakAnimation(
                    battlePokemon.getUuid(),
                    parsed.currentPhases(),
                    parsed.totalPhases(),
                    battlePokemon.isHpFlat() ? battlePokemon.getMaxHp() : 1.0F
            ));
        });
    }

    /**
     * Acts only when the battle open in the client matches currentBattleId. A PNX lookup that
     * throws is treated as an unknown Pokémon and ignored.
     */
    public static void handleFaint(BattleFaintPacket packet) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null || currentBattleId == null || !currentBattleId.equals(battle.getBattleId())) {
            return;
        }

        ActiveClientBattlePokemon activePokemon;
        try {
            Pair<?, ActiveClientBattlePokemon> pair = battle.getPokemonFromPNX(packet.getPnx());
            activePokemon = pair.getSecond();
        } catch (RuntimeException ignored) {
            return;
        }

        ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
        if (battlePokemon == null) {
            return;
        }
        PhaseInfo info = PHASES_BY_POKEMON.get(battlePokemon.getUuid());
        // Only a boss with more than one phase that is on its last phase gets the final-defeat
        // animation. For example, 1/3 qualifies, but 2/3 and 1/1 do not.
        if (info == null || info.totalPhases() <= 1 || info.currentPhases() != 1) {
            return;
        }
        // Set.add returns false for a repeat, so the animation is queued at most once per Pokémon
        // until put or clear resets the flag.
        if (FINAL_DEFEAT_SOUND_PLAYED.add(battlePokemon.getUuid())) {
            activePokemon.getAnimations().add(new DungeonBossFinalDefeatAnimation(battlePokemon.getUuid(), info.totalPhases()));
        }
    }

    /**
     * Called from the break animation. It never creates entries for unknown Pokémon and leaves
     * entries from an inactive battle unchanged.
     */
    static void applyPhase(java.util.UUID pokemonUuid, int current, int total) {
        PhaseInfo info = PHASES_BY_POKEMON.get(pokemonUuid);
        if (info != null && isActiveBattle(info.battleId())) {
            PHASES_BY_POKEMON.put(pokemonUuid, new PhaseInfo(
                    info.battleId(),
                    info.pokemonUuid(),
                    clamp(current, total),
                    clampTotal(total)
            ));
        }
    }

    static void applyFinalDefeat(java.util.UUID pokemonUuid, int total) {
        PhaseInfo info = PHASES_BY_POKEMON.get(pokemonUuid);
        if (info != null && isActiveBattle(info.battleId())) {
            PHASES_BY_POKEMON.put(pokemonUuid, new PhaseInfo(
                    info.battleId(),
                    info.pokemonUuid(),
                    0,
                    clampTotal(total)
            ));
        }
    }

    /**
     * Recognizes phase messages with the same pattern and parsing that updateFromBattleMessage
     * uses.
     */
    public static boolean isPhaseBattleMessage(String message) {
        return parseBattleMessage(message).isPresent();
    }

    private static Optional<ParsedPhaseMessage> parseBattleMessage(String message) {
        Matcher matcher = PHASE_MESSAGE.matcher(message);
        if (!matcher.find()) {
            return Optional.empty();
        }
        // Numbers are floored at 1, so "0/3" parses as 1/3. A value too large for an int falls
        // back to 1.
        int current = parsePositiveInt(matcher.group(1), 1);
        int total = parsePositiveInt(matcher.group(2), 1);
        return Optional.of(new ParsedPhaseMessage(current, total));
    }

    /**
     * Fallback path with no animation. Every current-battle entry whose total equals the message's
     * total is overwritten, so several bosses with the same total move together.
     */
    private static void applyPhaseMessage(ParsedPhaseMessage parsed) {
        for (Map.Entry<java.util.UUID, PhaseInfo> entry : PHASES_BY_POKEMON.entrySet()) {
            PhaseInfo info = entry.getValue();
            if (currentBattleId != null
                    && currentBattleId.equals(info.battleId())
                    && info.totalPhases() == parsed.totalPhases()) {
                entry.setValue(new PhaseInfo(
                        info.battleId(),
                        info.pokemonUuid(),
                        clamp(parsed.currentPhases(), parsed.totalPhases()),
                        clampTotal(parsed.totalPhases())
                ));
            }
        }
    }

    /**
     * Returns null when no battle is open in the client or its id differs from currentBattleId.
     * Otherwise it scans the sides in order and returns the first active Pokémon whose stored
     * entry has a matching total.
     */
    private static ActiveClientBattlePokemon findCurrentBossActivePokemon(int totalPhases) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null || currentBattleId == null || !currentBattleId.equals(battle.getBattleId())) {
            return null;
        }
        for (ClientBattleSide side : battle.getSides()) {
            for (ActiveClientBattlePokemon activePokemon : side.getActiveClientBattlePokemon()) {
                ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
                if (battlePokemon == null) {
                    continue;
                }
                PhaseInfo info = PHASES_BY_POKEMON.get(battlePokemon.getUuid());
                if (info != null && info.totalPhases() == totalPhases) {
                    return activePokemon;
                }
            }
        }
        return null;
    }

    public static Optional<PhaseInfo> get(java.util.UUID pokemonUuid) {
        PhaseInfo info = PHASES_BY_POKEMON.get(pokemonUuid);
        // Hides single-phase bosses and any entry from a battle other than the one currently open.
        if (info == null || info.totalPhases() <= 1 || !isActiveBattle(info.battleId())) {
            return Optional.empty();
        }
        return Optional.of(info);
    }

    public static void clear() {
        currentBattleId = null;
        PHASES_BY_POKEMON.clear();
        FINAL_DEFEAT_SOUND_PLAYED.clear();
    }

    static void playFinalDefeatSound() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        client.field_1687.method_8486(
                client.field_1724.method_23317(),
                client.field_1724.method_23318(),
                client.field_1724.method_23321(),
                class_3417.field_15136,
                class_3419.field_15248,
                0.8F,
                1.15F,
                false
        );
        client.field_1687.method_8486(
                client.field_1724.method_23317(),
                client.field_1724.method_23318(),
                client.field_1724.method_23321(),
                class_3417.field_15195,
                class_3419.field_15248,
                0.9F,
                0.85F,
                false
        );
    }

    private static boolean isActiveBattle(UUID battleId) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        // The id must match both the last payload's battle and the battle open in the client.
        return battle != null && currentBattleId != null && currentBattleId.equals(battleId) && battleId.equals(battle.getBattleId());
    }

    private static int parsePositiveInt(String value, int fallback) {
        try {
            return Math.max(1, Integer.parseInt(value));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Keeps current within 0..clampTotal(total), so negative values become 0.
     */
    private static int clamp(int current, int total) {
        return Math.max(0, Math.min(clampTotal(total), current));
    }

    private static int clampTotal(int total) {
        return Math.max(1, Math.min(10, total));
    }

    /**
     * currentPhases lies in 0..totalPhases and is set to 0 by final defeat. totalPhases lies in
     * 1..10.
     */
    public record PhaseInfo(UUID battleId, UUID pokemonUuid, int currentPhases, int totalPhases) {
    }

    private record ParsedPhaseMessage(int currentPhases, int totalPhases) {
    }
}

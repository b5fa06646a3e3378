/*
 * Holds one player's state in a dungeon run: the definition in use, the trainer list resolved from
 * it, and the current area. It also keeps sets of defeated trainers, opened gates, flags and
 * active trainers, plus per-trainer and gate-message cooldown ticks. The set getters return the
 * live sets, so callers can change the session through them as well as through the add and mark
 * methods. Swapping the definition re-resolves trainers and keeps the current area only if the new
 * definition still has it.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;

import net.minecraft.class_243;

final class DungeonSession {
    private final UUID playerId;
    private DungeonDefinition definition;
    private List<DungeonTrainerDefinition> runtimeTrainers;
    private String currentAreaId;
    private final Set<String> defeatedTrainerIds = new HashSet<>();
    private final Set<String> openedGateIds = new HashSet<>();
    private final Set<String> flags = new HashSet<>();
    private final Set<String> activeTrainerIds = new HashSet<>();
    /**
     * Stores, for each trainer id, the tick at which its cooldown ends.
     */
    private final Map<String, Long> cooldownUntil = new HashMap<>();
    private long gateMessageCooldownUntil;

    DungeonSession(UUID playerId, DungeonDefinition definition, Random random) {
        this.playerId = playerId;
        this.definition = definition;
        // The trainer list comes from DungeonTrainerResolver rather than straight from the
        // definition, and trainer() searches this list.
        this.runtimeTrainers = DungeonTrainerResolver.effectiveTrainers(definition);
        this.currentAreaId = resolveInitialAreaId(definition);
    }

    UUID playerId() {
        return playerId;
    }

    DungeonDefinition definition() {
        return definition;
    }

    void setDefinition(DungeonDefinition definition) {
        this.definition = definition;
        this.runtimeTrainers = DungeonTrainerResolver.effectiveTrainers(definition);
        // The current area survives a definition swap only when an area with the same id still
        // exists. Otherwise, for example when that area was removed, it resets to the initial
        // area.
        if (currentAreaId == null || definition.areas().stream().noneMatch(area -> area.id().equals(currentAreaId))) {
            currentAreaId = resolveInitialAreaId(definition);
        }
    }

    List<DungeonTrainerDefinition> trainers() {
        return runtimeTrainers;
    }

    /**
     * Returns the first resolved trainer with that id, or null when none matches.
     */
    DungeonTrainerDefinition trainer(String trainerId) {
        return runtimeTrainers.stream().filter(def -> def.id().equals(trainerId)).findFirst().orElse(null);
    }

    Set<String> defeatedTrainerIds() {
        return defeatedTrainerIds;
    }

    String currentAreaId() {
        return currentAreaId;
    }

    void setCurrentAreaId(String currentAreaId) {
        this.currentAreaId = currentAreaId;
    }

    Set<String> openedGateIds() {
        return openedGateIds;
    }

    boolean isGateOpened(String gateId) {
        return openedGateIds.contains(gateId);
    }

    /**
     * Returns true only the first time a gate id is added; a repeat call leaves the set unchanged
     * and returns false.
     */
    boolean openGate(String gateId) {
        return openedGateIds.add(gateId);
    }

    Set<String> flags() {
        return flags;
    }

    /**
     * Same first-time-only result as openGate.
     */
    boolean addFlag(String flag) {
        return flags.add(flag);
    }

    boolean hasFlag(String flag) {
        return flags.contains(flag);
    }

    boolean isDefeated(String trainerId) {
        return defeatedTrainerIds.contains(trainerId);
    }

    boolean isActive(String trainerId) {
        return activeTrainerIds.contains(trainerId);
    }

    void markActive(String trainerId) {
        activeTrainerIds.add(trainerId);
    }

    void clearActive(String trainerId) {
        activeTrainerIds.remove(trainerId);
    }

    /**
     * A trainer with no stored cooldown counts as tick 0. Example: after setCooldown(id, 1200),
     * tick 1199 is on cooldown and tick 1200 is not.
     */
    boolean isOnCooldown(String trainerId, long tick) {
        return cooldownUntil.getOrDefault(trainerId, 0L) > tick;
    }

    void setCooldown(String trainerId, long tick) {
        cooldownUntil.put(trainerId, tick);
    }

    long gateMessageCooldownUntil() {
        return gateMessageCooldownUntil;
    }

    void setGateMessageCooldownUntil(long tick) {
        this.gateMessageCooldownUntil = tick;
    }

    /**
     * Picks a start area in this order: the first usable flow area id, then an area with id
     * explore_1, then the first area whose bounds contain the entry point, then the first area.
     * Returns null only when there are no areas.
     */
    private static String resolveInitialAreaId(DungeonDefinition definition) {
        if (definition.areas().isEmpty()) {
            return null;
        }
        String flowAreaId = firstValidFlowAreaId(definition);
        if (flowAreaId != null) {
            return flowAreaId;
        }
        for (DungeonAreaDefinition area : definition.areas()) {
            if ("explore_1".equals(area.id())) {
                return area.id();
            }
        }
        if (definition.entry() != null) {
            // The entry coordinates become a vector so area bounds can test containment; areas
            // without bounds are skipped.
            class_243 entry = new class_243(definition.entry().x(), definition.entry().y(), definition.entry().z());
            for (DungeonAreaDefinition area : definition.areas()) {
                if (area.bounds() != null && area.bounds().contains(entry)) {
                    return area.id();
                }
            }
        }
        return definition.areas().get(0).id();
    }

    /**
     * Skips null ids, blank ids and ids that name no defined area, and returns the first remaining
     * id or null.
     */
    private static String firstValidFlowAreaId(DungeonDefinition definition) {
        for (String areaId : definition.flowAreaIds()) {
            if (areaId == null || areaId.isBlank()) {
                continue;
            }
            boolean exists = definition.areas().stream().anyMatch(area -> areaId.equals(area.id()));
            if (exists) {
                return areaId;
            }
        }
        return null;
    }
}

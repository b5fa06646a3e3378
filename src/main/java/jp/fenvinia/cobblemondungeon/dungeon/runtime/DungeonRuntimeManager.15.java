package jp.fenvinia.cobblemondungeon.dungeon.runtime;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ErroredBattleStart;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonBox;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPosition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPartyDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerRole;
import jp.fenvinia.cobblemondungeon.mixin.AIBattleActorAccessor;
import jp.fenvinia.cobblemondungeon.network.DungeonBossPhasePayload;

import kotlin.Unit;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

/**
 * Keeps one ActiveDungeonInstance per dungeon id and one EncounterBattleContext per battle UUID.
 * Both maps are plain HashMaps with no locking.
 */
public final class DungeonRuntimeManager {
    private final Map<String, ActiveDungeonInstance> activeDungeonInstances = new HashMap<>();
    private final Map<UUID, EncounterBattleContext> battles = new HashMap<>();

    private void renderEditRangeOutline(class_3218 level, DungeonBox box, class_2394 particle) {
        class_238 aabb = box.toAabb();
        double minX = aabb.field_1323;
        double minY = aabb.field_1322;
        double minZ = aabb.field_1321;
        double maxX = aabb.field_1320;
        double maxY = aabb.field_1325;
        double maxZ = aabb.field_1324;
        double step = 0.5D;

        // The 0.001 margin keeps rounding from dropping the final point at max. Each loop draws
        // the four edges parallel to one axis, so corners are drawn three times.
        for (double x = minX; x <= maxX + 0.001D; x += step) {
            spawnParticle(level, particle, x, minY, minZ);
            spawnParticle(level, particle, x, minY, maxZ);
            spawnParticle(level, particle, x, maxY, minZ);
            spawnParticle(level, particle, x, maxY, maxZ);
        }

        for (double y = minY; y <= maxY + 0.001D; y += step) {
            spawnParticle(level, particle, minX, y, minZ);
            spawnParticle(level, particle, minX, y, maxZ);
            spawnParticle(level, particle, maxX, y, minZ);
            spawnParticle(level, particle, maxX, y, maxZ);
        }

        for (double z = minZ; z <= maxZ + 0.001D; z += step) {
            spawnParticle(level, particle, minX, minY, z);
            spawnParticle(level, particle, minX, maxY, z);
            spawnParticle(level, particle, maxX, minY, z);
            spawnParticle(level, particle, maxX, maxY, z);
        }
    }

    private void renderNpcMarker(class_3218 level, DungeonPosition position, boolean selected) {
        // Selected markers use a different particle and add a burst 0.9 above the marker.
        class_2394 markerParticle = selected ? class_2398.field_11211 : class_2398.field_11207;
        double x = position.x();
        double y = position.y() + 0.25D;
        double z = position.z();
        level.method_14199(markerParticle, x, y, z, 2, 0.18D, 0.18D, 0.18D, 0.0D);
        if (selected) {
            level.method_14199(class_2398.field_11215, x, y + 0.9D, z, 3, 0.2D, 0.3D, 0.2D, 0.0D);
        }
    }

    private void renderVisionRays(class_3218 level, DungeonTrainerDefinition trainer, float yaw) {
        renderVisionCone(
            level,
            new class_243(trainer.position().x(), trainer.position().y(), trainer.position().z()),
            yaw,
            trainer.visionRange(),
            trainer.visionAngle()
        );
    }

    private void renderVisionCone(
        class_3218 level,
        class_243 npcPosition,
        float yaw,
        double visionRange,
        double visionAngle
    ) {
        // Rays start 1.6 above the NPC position. The side rays mark the cone edges at yaw ± half
        // the angle. Example: yaw 90 and angle 60 give edges at 60 and 120.
        class_243 origin = new class_243(npcPosition.field_1352, npcPosition.field_1351 + 1.6D, npcPosition.field_1350);
        renderRay(level, origin, yaw, visionRange, class_2398.field_29644, 1.5D);
        renderRay(level, origin, (float) (yaw - (visionAngle / 2.0D)), visionRange, class_2398.field_11205, 1.5D);
        renderRay(level, origin, (float) (yaw + (visionAngle / 2.0D)), visionRange, class_2398.field_11205, 1.5D);
    }

    private void renderGatePlane(class_3218 level, DungeonBox box, class_2394 particle) {
        class_238 aabb = box.toAabb();
        double minX = aabb.field_1323;
        double minY = aabb.field_1322;
        double minZ = aabb.field_1321;
        double maxX = aabb.field_1320;
        double maxY = aabb.field_1325;
        double maxZ = aabb.field_1324;
        // Sizes are clamped to 0.001 so a flat or inverted box still yields a positive extent.
        double sizeX = Math.max(0.001D, maxX - minX);
        double sizeY = Math.max(0.001D, maxY - minY);
        double sizeZ = Math.max(0.001D, maxZ - minZ);
        // At least 18 particles, else 6 per block of summed extent. Example: a 1×3×4 box gives
        // (1+3+4)×6 = 48.
        int particleCount = Math.max(18, (int) Math.ceil((sizeX + sizeY + sizeZ) * 6.0D));
        // The plane lies across the thinnest axis, at its midpoint. On ties X wins over Z, and Y
        // is used only when strictly thinnest.
        if (sizeX <= sizeZ && sizeX <= sizeY) {
            double x = (minX + maxX) * 0.5D;
            for (int i = 0; i < particleCount; i++) {
                double y = randomBetween(level, minY, maxY);
                double z = randomBetween(level, minZ, maxZ);
                spawnParticle(level, particle, x, y, z);
            }
            return;
        }
        if (sizeZ <= sizeX && sizeZ <= sizeY) {
            double z = (minZ + maxZ) * 0.5D;
            for (int i = 0; i < particleCount; i++) {
                double x = randomBetween(level, minX, maxX);
                double y = randomBetween(level, minY, maxY);
                spawnParticle(level, particle, x, y, z);
            }
            return;
        }
        double y = (minY + maxY) * 0.5D;
        for (int i = 0; i < particleCount; i++) {
            double x = randomBetween(level, minX, maxX);
            double z = randomBetween(level, minZ, maxZ);
            spawnParticle(level, particle, x, y, z);
        }
    }

    private void spawnParticle(class_3218 level, class_2394 particle, double x, double y, double z) {
        level.method_14199(particle, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    private double randomBetween(class_3218 level, double min, double max) {
        // An empty or inverted range returns min instead of sampling.
        if (max <= min) {
            return min;
        }
        return min + (level.field_9229.method_43058() * (max - min));
    }

    private void renderRay(class_3218 level, class_243 origin, float yaw, double distance, class_2394 particle, double stepSize) {
        double yawRadians = Math.toRadians(yaw);
        // Yaw 0 points to +Z and yaw 90 to −X.
        class_243 direction = new class_243(-Math.sin(yawRadians), 0.0D, Math.cos(yawRadians));
        // Starts one step out, so nothing is drawn at the origin, and a distance below stepSize
        // draws nothing. Example: range 6 with step 1.5 gives points at 1.5, 3, 4.5 and 6.
        for (double step = stepSize; step <= distance; step += stepSize) {
            class_243 point = origin.method_1019(direction.method_1021(step));
            level.method_14199(particle, point.field_1352, point.field_1351, point.field_1350, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Null when the dungeon is not active or the trainer has no recorded entity.
     */
    private class_1297 findTrainerEntity(MinecraftServer server, String dungeonId, String trainerId) {
        ActiveDungeonInstance instance = activeDungeonInstances.get(dungeonId);
        if (instance == null) {
            return null;
        }
        UUID entityId = instance.trainerEntityIds().get(trainerId);
        return entityId == null ? null : findEntity(server, entityId);
    }

    /**
     * Linear scan over every active instance. The first match wins, and null means the entity is
     * not a dungeon trainer.
     */
    private TrainerReference findTrainerReference(UUID entityId) {
        for (ActiveDungeonInstance instance : activeDungeonInstances.values()) {
            for (Map.Entry<String, UUID> entry : instance.trainerEntityIds().entrySet()) {
                if (entry.getValue().equals(entityId)) {
                    return new TrainerReference(instance.dungeonId(), entry.getKey());
                }
            }
        }
        return null;
    }

    /**
     * Fails only when a different player holds the trainer. Calling again for the same player
     * succeeds, and an inactive dungeon always fails.
     */
    private boolean lockTrainer(String dungeonId, String trainerId, UUID playerId) {
        ActiveDungeonInstance instance = activeDungeonInstances.get(dungeonId);
        if (instance == null) {
            return false;
        }
        UUID engagedPlayerId = instance.engagedTrainerIds().get(trainerId);
        if (engagedPlayerId != null && !engagedPlayerId.equals(playerId)) {
            return false;
        }
        instance.engagedTrainerIds().put(trainerId, playerId);
        return true;
    }

    /**
     * Does nothing if the dungeon is no longer active.
     */
    private void unlockTrainer(String dungeonId, String trainerId) {
        ActiveDungeonInstance instance = activeDungeonInstances.get(dungeonId);
        if (instance != null) {
            instance.engagedTrainerIds().remove(trainerId);
        }
    }

    /**
     * A missing instance gives NORMAL, the same default the instance uses for unknown trainer ids.
     */
    private DungeonTrainerRole roleFor(String dungeonId, String trainerId) {
        ActiveDungeonInstance instance = activeDungeonInstances.get(dungeonId);
        return instance == null ? DungeonTrainerRole.NORMAL : instance.roleFor(trainerId);
    }

    private DungeonTrainerPartyDefinition partyFor(String dungeonId, String trainerId) {
        ActiveDungeonInstance instance = activeDungeonInstances.get(dungeonId);
        return instance == null ? null : instance.partyFor(trainerId);
    }

    /**
     * A null areaId matches any area. Returns the first trainer in session order whose resolved
     * role is KEY, or null if none is.
     */
    private DungeonTrainerDefinition keyTrainer(String dungeonId, DungeonSession session, String areaId) {
        return session.trainers().stream()
                .filter(def -> areaId == null || Objects.equals(areaId, def.areaId()))
                .filter(def -> roleFor(dungeonId, def.id()) == DungeonTrainerRole.KEY)
                .findFirst()
                .orElse(null);
    }

    /**
     * Roles must already be resolved. The mob pool is matched on the resolved role, falling back
     * to the definition role. The miniboss and boss pools are matched on the definition role only,
     * and Cobblemon-boss trainers never get a party from them.
     */
    private static Map<String, DungeonTrainerPartyDefinition> resolveParties(
        List<DungeonTrainerDefinition> trainers,
        DungeonDefinition definition,
        Map<String, DungeonTrainerRole> roles,
        Random random
    ) {
        Map<String, DungeonTrainerPartyDefinition> resolved = new HashMap<>();
        assignPool(resolved, trainers, definition.mobTrainerPool(), random, trainer -> {
            DungeonTrainerRole role = roles.getOrDefault(trainer.id(), trainer.role());
            return role == DungeonTrainerRole.NORMAL || role == DungeonTrainerRole.KEY || role == DungeonTrainerRole.HEAL || role == DungeonTrainerRole.HINT || role == DungeonTrainerRole.MOB_CANDIDATE;
        });
        assignPool(resolved, trainers, definition.minibossTrainerPool(), random, trainer -> trainer.role() == DungeonTrainerRole.MINIBOSS && !trainer.isCobblemonBoss());
        assignPool(resolved, trainers, definition.bossTrainerPool(), random, trainer -> trainer.role() == DungeonTrainerRole.BOSS && !trainer.isCobblemonBoss());
        return resolved;
    }

    /**
     * An empty pool assigns nothing. Matching trainers keep list order and the pool is shuffled,
     * so each party is used at most once. Trainers past the pool size get no party. Example: 5
     * trainers and 3 parties leave the last 2 trainers with partyFor returning null.
     */
    private static void assignPool(
        Map<String, DungeonTrainerPartyDefinition> resolved,
        List<DungeonTrainerDefinition> trainers,
        List<DungeonTrainerPartyDefinition> pool,
        Random random,
        Predicate<DungeonTrainerDefinition> selector
    ) {
        if (pool.isEmpty()) {
            return;
        }
        List<DungeonTrainerDefinition> selectedTrainers = trainers.stream()
                .filter(selector)
                .toList();
        List<DungeonTrainerPartyDefinition> shuffledPool = new ArrayList<>(pool);
        Collections.shuffle(shuffledPool, random);
        int count = Math.min(selectedTrainers.size(), shuffledPool.size());
        for (int i = 0; i < count; i++) {
            resolved.put(selectedTrainers.get(i).id(), shuffledPool.get(i));
        }
    }

    /**
     * Mob-candidate trainers are grouped by area and shuffled. With two or more in an area, the
     * first becomes KEY, the second HINT and the rest NORMAL. A lone candidate stays NORMAL, so
     * that area gets no KEY or HINT. Up to the area's healCount of the NORMAL ones then become
     * HEAL. Example: 5 candidates with healCount 2 give 1 KEY, 1 HINT, 2 HEAL and 1 NORMAL.
     */
    private static Map<String, DungeonTrainerRole> resolveRoles(
        DungeonDefinition definition,
        List<DungeonTrainerDefinition> trainers,
        Random random
    ) {
        Map<String, DungeonTrainerRole> resolved = new HashMap<>();
        // LinkedHashMap keeps areas in order of first appearance, so shuffles draw from the Random
        // in that order.
        Map<String, List<DungeonTrainerDefinition>> candidatesByArea = new LinkedHashMap<>();
        Map<String, List<DungeonTrainerDefinition>> healCandidatesByArea = new LinkedHashMap<>();
        Map<String, Integer> healCountsByArea = new HashMap<>();
        for (DungeonAreaDefinition area : definition.areas()) {
            // Only EXPLORE areas with a non-blank id get a heal count. Candidates in any other
            // area, or with no area, get zero HEAL trainers.
            if (area.type() == DungeonAreaType.EXPLORE && area.id() != null && !area.id().isBlank()) {
                healCountsByArea.put(area.id(), area.healCount());
            }
        }
        for (DungeonTrainerDefinition trainer : trainers) {
            if (trainer.role().isMobCandidate()) {
                // A null area id is grouped under "" here. Heal candidates below are keyed by the
                // raw areaId, which can still be null.
                String areaKey = trainer.areaId() == null ? "" : trainer.areaId();
                candidatesByArea.computeIfAbsent(areaKey, ignored -> new ArrayList<>()).add(trainer);
            } else {
                resolved.put(trainer.id(), trainer.role());
            }
        }
        for (List<DungeonTrainerDefinition> candidates : candidatesByArea.values()) {
            if (candidates.isEmpty()) {
                continue;
            }
            List<DungeonTrainerDefinition> shuffled = new ArrayList<>(candidates);
            Collections.shuffle(shuffled, random);
            if (shuffled.size() >= 2) {
                resolved.put(shuffled.get(0).id(), DungeonTrainerRole.KEY);
                resolved.put(shuffled.get(1).id(), DungeonTrainerRole.HINT);
                for (int i = 2; i < shuffled.size(); i++) {
                    resolved.put(shuffled.get(i).id(), DungeonTrainerRole.NORMAL);
                    healCandidatesByArea.computeIfAbsent(shuffled.get(i).areaId(), ignored -> new ArrayList<>()).add(shuffled.get(i));
                }
            } else {
                for (DungeonTrainerDefinition trainer : shuffled) {
                    resolved.put(trainer.id(), DungeonTrainerRole.NORMAL);
                    healCandidatesByArea.computeIfAbsent(trainer.areaId(), ignored -> new ArrayList<>()).add(trainer);
                }
            }
        }
        for (Map.Entry<String, List<DungeonTrainerDefinition>> entry : healCandidatesByArea.entrySet()) {
            int healCount = healCountsByArea.getOrDefault(entry.getKey(), 0);
            if (healCount <= 0) {
                continue;
            }
            List<DungeonTrainerDefinition> candidates = new ArrayList<>(entry.getValue());
            Collections.shuffle(candidates, random);
            int count = Math.min(healCount, candidates.size());
            for (int i = 0; i < count; i++) {
                resolved.put(candidates.get(i).id(), DungeonTrainerRole.HEAL);
            }
        }
        return resolved;
    }

    private static Unit _lambda$createCobblemonBossEntity$319(PokemonEntity spawned) {
        return Unit.INSTANCE;
    }

    /**
     * Runs when the battle fails to start. It undoes the ability swap, fixed-level party, active
     * marker and trainer lock before the error reaches the player. Skipping any of these would
     * leave the trainer locked or the party altered.
     */
    private Unit _lambda$startDirectPokemonEncounter$312(Pokemon bossPokemon, Ability originalAbility, class_3222 player, DungeonSession session, DungeonTrainerDefinition trainer, ErroredBattleStart error) {
        bossPokemon.setAbility$common(originalAbility);
        restoreFixedLevelParty(player);
        session.clearActive(trainer.id());
        unlockTrainer(session.definition().id(), trainer.id());
        error.sendTo(player, text -> _lambda$startDirectPokemonEncounter$311((class_5250)text));
        return Unit.INSTANCE;
    }

    private static class_5250 _lambda$startDirectPokemonEncounter$311(class_5250 component) {
        return ModTexts.tr("battle.start_failed").method_10852(class_2561.method_43470(": ")).method_10852(component);
    }

    /**
     * Runs once the battle has started. Only AI actors controlling this boss entity get
     * DungeonBattleAI.
     */
    private Unit _lambda$startDirectPokemonEncounter$310(PokemonEntity pokemonEntity, int hpPhases, class_3222 player, Pokemon bossPokemon, DungeonSession session, DungeonTrainerDefinition trainer, Ability originalAbility, PokemonBattle battle) {
        for (BattleActor actor : battle.getActors()) {
            if (!(actor instanceof AIBattleActor aiActor)) continue;
            if (!actor.isForPokemon(pokemonEntity) || !(aiActor instanceof AIBattleActorAccessor accessor)) continue;
            accessor.cobblemondungeon$setBattleAI(new DungeonBattleAI());
        }
        UUID battleId = battle.getBattleId();
        // The phase payload is sent only for multi-phase bosses, starting with the current phase
        // equal to the total. Example: 3 phases sends (3, 3).
        if (hpPhases > 1) {
            ServerPlayNetworking.send(player, new DungeonBossPhasePayload(battleId, bossPokemon.getUuid(), hpPhases, hpPhases));
        }
        // The context keeps originalAbility so the boss's ability can be restored when the battle
        // ends.
        battles.put(battleId, EncounterBattleContext.directBossBattle(battleId, player.method_5667(), session.definition().id(), trainer.id(), bossPokemon, originalAbility));
        return Unit.INSTANCE;
    }

    private record VisionDebugRequest(UUID playerId, String dungeonId, String trainerId, long expiresAtTick) {
    }

    private record NpcPlacementRequest(UUID playerId, String dungeonId, String trainerId, boolean exploreSlot) {
    }

    private record PendingRespawnFailure(String worldId, DungeonPosition exit, class_2561 reason) {
    }

    private record FixedLevelPartySnapshot(Map<Integer, Integer> originalLevels) {
    }

    private record TrainerReference(String dungeonId, String trainerId) {
    }

    /**
     * Roles and parties are fixed when the instance is created. Entity ids, rotation state,
     * engagement locks and participants are the only state that changes afterwards.
     */
    private static final class ActiveDungeonInstance {
        private final String dungeonId;
        private final Set<UUID> participantIds = new HashSet<>();
        private final Map<String, UUID> trainerEntityIds = new HashMap<>();
        private final Map<String, Integer> rotationIndexes = new HashMap<>();
        private final Map<String, Long> nextRotationTicks = new HashMap<>();
        private final Map<String, UUID> engagedTrainerIds = new HashMap<>();
        private final Map<String, DungeonTrainerRole> resolvedRoles;
        private final Map<String, DungeonTrainerPartyDefinition> resolvedParties;

        private ActiveDungeonInstance(
            String dungeonId,
            Map<String, DungeonTrainerRole> resolvedRoles,
            Map<String, DungeonTrainerPartyDefinition> resolvedParties
        ) {
            this.dungeonId = dungeonId;
            this.resolvedRoles = resolvedRoles;
            this.resolvedParties = resolvedParties;
        }

        private static ActiveDungeonInstance create(DungeonDefinition definition, Random random) {
            List<DungeonTrainerDefinition> trainers = DungeonTrainerResolver.effectiveTrainers(definition);
            // Roles come before parties because party selection reads the resolved roles. Both
            // steps consume the same Random.
            Map<String, DungeonTrainerRole> roles = DungeonRuntimeManager.resolveRoles(definition, trainers, random);
            Map<String, DungeonTrainerPartyDefinition> parties = DungeonRuntimeManager.resolveParties(trainers, definition, roles, random);
            return new ActiveDungeonInstance(definition.id(), roles, parties);
        }

        private String dungeonId() {
            return dungeonId;
        }

        private Set<UUID> participantIds() {
            return participantIds;
        }

        private Map<String, UUID> trainerEntityIds() {
            return trainerEntityIds;
        }

        private Map<String, Integer> rotationIndexes() {
            return rotationIndexes;
        }

        private Map<String, Long> nextRotationTicks() {
            return nextRotationTicks;
        }

        private Map<String, UUID> engagedTrainerIds() {
            return engagedTrainerIds;
        }

        /**
         * Trainers absent from the resolved map count as NORMAL.
         */
        private DungeonTrainerRole roleFor(String trainerId) {
            return resolvedRoles.getOrDefault(trainerId, DungeonTrainerRole.NORMAL);
        }

        /**
         * Null when no pool assigned this trainer a party.
         */
        private DungeonTrainerPartyDefinition partyFor(String trainerId) {
            return resolvedParties.get(trainerId);
        }
    }

    private enum SelectionKind {
        DUNGEON_BOUNDS,
        AREA_BOUNDS,
        GATE_BOUNDS
    }

    private enum InstantDungeonTemplateKind {
        STANDARD("instant_test_", "debug.instant_test.created"),
        COBBLEMON_BOSS("instant_boss_test_", "debug.instant_boss_test.created"),
        LABORATORY("instant_lab_test_", "debug.instant_lab_test.created");

        private final String idPrefix;
        private final String createdMessageKey;

        InstantDungeonTemplateKind(String idPrefix, String createdMessageKey) {
            this.idPrefix = idPrefix;
            this.createdMessageKey = createdMessageKey;
        }

        private String idPrefix() {
            return idPrefix;
        }

        private String createdMessageKey() {
            return createdMessageKey;
        }
    }

    private enum EditToolKind {
        ENTRY,
        EXIT,
        DUNGEON_BOUNDS,
        JOIN_NPC,
        OPEN_AREA_EDITOR,
        OPEN_PARTY_POOL_EDITOR,
        OPEN_DUNGEON_SETTINGS,
        OPEN_AREA_SETTINGS,
        BACK_TO_GLOBAL,
        RETURN_TO_BUILDER,
        AREA_SPAWN,
        AREA_BOUNDS,
        GATE_BOUNDS,
        TRAINER_POS,
        EXPLORE_SPAWN,
        EXPLORE_SPAWN_LOOK_AROUND,
        SAVE_RANGES,
        STOP
    }

    private enum ExploreSpawnPreset {
        FIXED,
        LOOK_AROUND
    }

    private record SelectionRequest(SelectionKind kind, String dungeonId, String targetId, int positionIndex) {
    }

    /**
     * withAreaId shares the same savedInventory list and pendingRanges map with the session it
     * replaces.
     */
    private record EditModeSession(String dungeonId, List<class_1799> savedInventory, Map<EditRangeKey, EditRangeDraft> pendingRanges, String areaId) {
        private EditModeSession withAreaId(String areaId) {
            return new EditModeSession(dungeonId, savedInventory, pendingRanges, areaId);
        }
    }

    private record EditTool(EditToolKind kind, String targetId, class_1792 item, String name, String description) {
    }

    private record EditToolUse(EditToolKind kind, String targetId) {
    }

    private record EditRangeKey(EditToolKind kind, String targetId) {
    }

    private record EditRangeDraft(class_2338 pos1, class_2338 pos2) {
    }
}

package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import jp.fenvinia.cobblemondungeon.Cobblemondungeon;
import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonBattleLevelMode;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPokemonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPosition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPartyDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerRole;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_5575;
import net.minecraft.class_747;
import net.minecraft.server.MinecraftServer;

public final class DungeonRuntimeManager {
    private final DungeonRegistry registry = new DungeonRegistry();
    private final Map<UUID, DungeonSession> sessionsByPlayer = new HashMap<>();
    private final Map<String, ActiveDungeonInstance> activeDungeonInstances = new HashMap<>();
    private final Map<UUID, NpcPlacementRequest> pendingNpcPlacements = new HashMap<>();
    private final Map<UUID, String> builderSelectedDungeonIds = new HashMap<>();
    private final Map<UUID, PendingRespawnFailure> pendingRespawnFailures = new HashMap<>();
    private final Map<UUID, String> joinNpcDungeonIds = new HashMap<>();
    private final DungeonRewardManager rewardManager = new DungeonRewardManager();
    private MinecraftServer currentServer;

    /**
     * True only when the Pokémon, matched by UUID, is in the party of an online player whose
     * dungeon disables experience or uses FIXED levels. Null input, a missing server and offline
     * players all count as no match.
     */
    private boolean shouldCancelExperience(Pokemon pokemon) {
        if (pokemon == null) {
            return false;
        }

        for (DungeonSession session : this.sessionsByPlayer.values()) {
            if (!session.definition().disableExperience() && session.definition().battleLevelMode() != DungeonBattleLevelMode.FIXED) {
                continue;
            }

            class_3222 player = this.currentServer == null ? null : this.currentServer.method_3760().method_14602(session.playerId());
            if (player == null) {
                continue;
            }

            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            for (int i = 0; i < party.size(); i++) {
                Pokemon partyPokemon = party.get(i);
                if (partyPokemon != null && partyPokemon.getUuid().equals(pokemon.getUuid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Team source in priority order: a single Cobblemon boss, then a non-empty assigned pool
     * party, then the trainer's property strings. Levels are overridden only in RELATIVE mode with
     * a player present.
     */
    private Pokemon[] createTeam(DungeonSession session, DungeonTrainerDefinition trainer, class_3222 player) {
        final Integer overrideLevel = resolveTrainerLevel(session.definition(), player);
        if (trainer.isCobblemonBoss()) {
            Pokemon pokemon = DungeonPokemonFactory.create(trainer.cobblemonBoss());
            if (overrideLevel != null) {
                pokemon.setLevel(overrideLevel);
                // Health is refilled to the new maximum after the level change; only the boss path
                // does this.
                pokemon.setCurrentHealth(pokemon.getMaxHealth());
            }
            return new Pokemon[] {pokemon};
        }
        DungeonTrainerPartyDefinition assignedParty = partyFor(session.definition().id(), trainer.id());
        if (assignedParty != null && !assignedParty.party().isEmpty()) {
            List<Pokemon> team = new ArrayList<>();
            for (DungeonPokemonDefinition pokemonDefinition : assignedParty.party()) {
                Pokemon pokemon = DungeonPokemonFactory.create(pokemonDefinition);
                if (overrideLevel != null) {
                    pokemon.setLevel(overrideLevel);
                }
                DungeonTrainerBossPokemonRegistry.register(pokemon, pokemonDefinition);
                team.add(pokemon);
            }
            return team.toArray(Pokemon[]::new);
        }
        List<Pokemon> team = new ArrayList<>();
        for (String properties : trainer.team()) {
            Pokemon pokemon = PokemonProperties.Companion.parse(properties).create();
            if (overrideLevel != null) {
                pokemon.setLevel(overrideLevel);
            }
            team.add(pokemon);
        }
        return team.toArray(Pokemon[]::new);
    }

    /**
     * Null means each Pokémon keeps its own level. Example: highest party level 45 with offset +5
     * gives 50; offset -60 clamps to 1; highest 98 with +5 clamps to 100.
     */
    private Integer resolveTrainerLevel(DungeonDefinition definition, class_3222 player) {
        if (definition.battleLevelMode() == DungeonBattleLevelMode.RELATIVE && player != null) {
            return clampPokemonLevel(highestPartyLevel(player) + definition.relativeLevelOffset());
        }
        return null;
    }

    private int highestPartyLevel(class_3222 player) {
        // Starting at 1 means an empty party counts as level 1, so offset +4 gives level 5.
        int highest = 1;
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int i = 0; i < party.size(); i++) {
            Pokemon pokemon = party.get(i);
            if (pokemon != null) {
                highest = Math.max(highest, pokemon.getLevel());
            }
        }
        return highest;
    }

    private int clampPokemonLevel(int level) {
        return Math.max(1, Math.min(100, level));
    }

    /**
     * A requirement of zero or less always passes, even with a null pool; otherwise a null pool
     * fails and 3 required against a pool of 2 fails.
     */
    private boolean hasEnoughPoolEntries(List<DungeonTrainerPartyDefinition> pool, long requiredCount) {
        if (requiredCount <= 0L) {
            return true;
        }
        return pool != null && pool.size() >= requiredCount;
    }

    /**
     * Counts trainers that are neither MINIBOSS nor BOSS and sit in an EXPLORE area. A trainer
     * whose area id is unknown or blank finds no type and is not counted; if two areas share an
     * id, the later one wins.
     */
    private long countRequiredMobPoolEntries(DungeonDefinition definition) {
        Map<String, DungeonAreaType> areaTypes = new HashMap<>();
        for (DungeonAreaDefinition area : definition.areas()) {
            if (area.id() != null && !area.id().isBlank()) {
                areaTypes.put(area.id(), area.type());
            }
        }
        return DungeonTrainerResolver.effectiveTrainers(definition).stream()
            .filter(trainer -> trainer.role() != DungeonTrainerRole.MINIBOSS && trainer.role() != DungeonTrainerRole.BOSS)
            .filter(trainer -> areaTypes.get(trainer.areaId()) == DungeonAreaType.EXPLORE)
            .count();
    }

    /**
     * Integer division truncates: levels 10 and 11 average to 10. An empty team gives 1.
     */
    private int averageLevel(Pokemon[] pokemon) {
        if (pokemon.length == 0) {
            return 1;
        }
        int total = 0;
        for (Pokemon value : pokemon) {
            total += value.getLevel();
        }
        return total / pokemon.length;
    }

    /**
     * Lookup order: the exact identifier, then the class named "standard", then the dummy class.
     */
    private NPCClass resolveNpcClass(String id) {
        NPCClass npcClass = NPCClasses.getByIdentifier(class_2960.method_60654(id));
        if (npcClass != null) {
            return npcClass;
        }
        NPCClass fallback = NPCClasses.INSTANCE.getByName("standard");
        return fallback != null ? fallback : NPCClasses.INSTANCE.dummy();
    }

    /**
     * The player must be in the dungeon's world; if that world cannot be resolved the answer is
     * false. Without bounds, anywhere in that world counts as inside.
     */
    private boolean isInsideDungeon(class_3222 player, DungeonSession session) {
        class_3218 level = resolveLevel(player.field_13995, session.definition().world());
        if (level == null || !player.method_51469().method_27983().equals(level.method_27983())) {
            return false;
        }
        if (session.definition().bounds() == null) {
            return true;
        }
        return level != null && session.definition().bounds().contains(player.method_19538());
    }

    /**
     * Without an active instance or a rotation list, the trainer's fixed visionYaw is used.
     */
    private float currentVisionYaw(String dungeonId, DungeonTrainerDefinition trainer) {
        ActiveDungeonInstance instance = this.activeDungeonInstances.get(dungeonId);
        final List<Float> rotationYaws = trainer.resolvedRotationYaws();
        if (instance == null || rotationYaws.isEmpty()) {
            return trainer.visionYaw();
        }

        // floorMod keeps the stored index inside the list even after it grows past the end or goes
        // negative: with 3 yaws, index 5 gives 2 and index -1 gives 2.
        final int index = Math.floorMod(instance.rotationIndexes().getOrDefault(trainer.id(), 0), rotationYaws.size());
        return rotationYaws.get(index);
    }

    private boolean isInVisionTrigger(class_3222 player, DungeonSession session, DungeonTrainerDefinition trainer, class_1309 trainerEntity) {
        class_243 playerPosition = player.method_19538();
        class_243 delta = playerPosition.method_1020(trainerEntity.method_19538());
        // Range is horizontal only, so height difference never puts a player out of vision range.
        double horizontalDistance = Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350);
        if (horizontalDistance > trainer.visionRange()) {
            return false;
        }

        class_243 normalizedDelta = new class_243(delta.field_1352, 0.0, delta.field_1350).method_1029();
        double yawRadians = Math.toRadians(currentVisionYaw(session.definition().id(), trainer));
        // Facing follows Minecraft's yaw convention: yaw 0 faces +Z and yaw 90 faces -X.
        class_243 facing = new class_243(-Math.sin(yawRadians), 0.0, Math.cos(yawRadians));
        // acos only accepts -1 to 1, so the dot product is clamped first; rounding can push it
        // slightly past those limits and acos would then return NaN. visionAngle is the full cone
        // width and is compared against half of it: a 90 degree cone accepts players up to 45
        // degrees either side of the facing. The raycasts run only once range and angle both pass,
        // because && short-circuits.
        double angle = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, facing.method_1026(normalizedDelta)))));
        return angle <= trainer.visionAngle() / 2.0 && hasVisionLineOfSight(player, trainerEntity);
    }

    /**
     * Either a clear ray to the eyes or one to the body midpoint is enough, so a player half
     * hidden behind a block is still seen.
     */
    private boolean hasVisionLineOfSight(class_3222 player, class_1309 trainerEntity) {
        class_3218 level = player.method_51469();
        class_243 npcEyes = trainerEntity.method_33571();
        class_243 playerEyes = player.method_33571();
        class_243 playerMid = player.method_19538().method_1031(0.0, player.method_17682() * 0.5, 0.0);
        return isLineClear(level, trainerEntity, npcEyes, playerEyes) || isLineClear(level, trainerEntity, npcEyes, playerMid);
    }

    private boolean isLineClear(class_3218 level, class_1297 sourceEntity, class_243 start, class_243 end) {
        class_239 hitResult = level.method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, sourceEntity));
        return hitResult.method_17783() == class_239.class_240.field_1333;
    }

    private void applyTrainerRotation(class_1297 entity, float yaw) {
        entity.method_36456(yaw);
        entity.method_5847(yaw);
        entity.method_5636(yaw);
    }

    /**
     * Every per-player map is cleared here, so a player who reconnects starts with no stale
     * selection, placement or respawn state.
     */
    private void handlePlayerDisconnect(class_3222 player) {
        stopEditMode(player, false);
        this.builderSelectedDungeonIds.remove(player.method_5667());
        this.pendingNpcPlacements.remove(player.method_5667());
        this.pendingRespawnFailures.remove(player.method_5667());
        this.rewardManager.handleDisconnect(player);
        restoreFixedLevelParty(player);
        restoreConfiscatedInventory(player);
        removeSession(player.method_5667());
    }

    private void openJoinNpcMenu(class_3222 player, String dungeonId) {
        Optional<DungeonDefinition> optional = this.registry.get(dungeonId);
        if (optional.isEmpty()) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }

        // The menu keeps the definition as it was when opened; the join and rewards actions look
        // the dungeon up again by id.
        DungeonDefinition definition = optional.get();
        player.method_17355(new class_747(
            (containerId, inventory, ignored) -> new DungeonJoinMenu(containerId, inventory, definition,
                () -> join(player, dungeonId), () -> openJoinRewardsMenu(player, dungeonId)),
            ModTexts.tr("join_menu.title", definition.id())
        ));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.0F);
    }

    private void openManagementMenu(class_3222 player, int page) {
        List<DungeonDefinition> definitions = this.registry.all().stream()
            .sorted(Comparator.comparing(DungeonDefinition::id))
            .toList();
        Map<String, DungeonValidationResult> validations = new LinkedHashMap<>();
        for (DungeonDefinition definition : definitions) {
            validations.put(definition.id(), validateDefinition(definition));
        }

        // Pages hold 45 dungeons each.
        player.method_17355(new class_747(
            (containerId, inventory, ignored) -> new DungeonManagementMenu(containerId, inventory, definitions, validations, Math.max(0, page),
                () -> {
                    String createdId = createDraftFromMenu(player);
                    player.method_7346();
                    if (createdId != null) {
                        // Jumps to the last page so the new draft shows up: 46 dungeons give (46 -
                        // 1) / 45 = page 1, and 45 give page 0.
                        int refreshedPage = Math.max(0, (this.registry.all().size() - 1) / 45);
                        openManagementMenu(player, refreshedPage);
                    }
                },
                dungeonId -> {
                    // A dungeon that vanished before the click reaches validateDefinition as null.
                    DungeonValidationResult result = validateDefinition(this.registry.get(dungeonId).orElse(null));
                    player.method_7346();
                    if (result.isValid()) {
                        player.method_43496(ModTexts.tr("dungeon.validation_ok", dungeonId));
                    } else {
                        player.method_43496(ModTexts.tr("dungeon.validation_failed", dungeonId, result.errors().size(), result.warnings().size()));
                        for (String error : result.errors()) {
                            player.method_43496(class_2561.method_43470("[ERROR] " + error));
                        }
                        for (String warning : result.warnings()) {
                            player.method_43496(class_2561.method_43470("[WARN] " + warning));
                        }
                    }
                    openManagementMenu(player, page);
                },
                dungeonId -> {
                    player.method_7346();
                    startEditMode(player, dungeonId);
                },
                dungeonId -> {
                    player.method_7346();
                    deleteDungeonFromMenu(player, dungeonId);
                    // Keeps the current page unless it no longer exists: on page 1 with 46
                    // dungeons, deleting one leaves 45 and reopens page 0.
                    openManagementMenu(player, Math.min(page, Math.max(0, (this.registry.all().size() - 1) / 45)));
                },
                targetPage -> {
                    player.method_7346();
                    openManagementMenu(player, targetPage);
                }
            ),
            ModTexts.tr("manage_menu.title")
        ));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.0F);
    }

    /**
     * Deletion is refused while any active instance or any player session still uses this id. The
     * join NPC is removed before the registry entry, because the definition is needed to find it.
     * On an exception the player is told and the NPC removal is not undone.
     */
    private void deleteDungeonFromMenu(class_3222 player, String dungeonId) {
        if (this.activeDungeonInstances.containsKey(dungeonId) || this.sessionsByPlayer.values().stream().anyMatch(session -> session.definition().id().equals(dungeonId))) {
            player.method_43496(ModTexts.tr("dungeon.delete_active", dungeonId));
            return;
        }

        try {
            DungeonDefinition definition = this.registry.get(dungeonId).orElse(null);
            if (definition != null) {
                removeDeletedDungeonJoinNpc(player.field_13995, definition);
            }
            this.registry.deleteEditable(dungeonId);
            refreshActiveDungeons(player.field_13995);
            refreshJoinNpcBindings();
            player.method_43496(ModTexts.tr("dungeon.deleted", dungeonId));
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to delete dungeon {}", dungeonId, exception);
            player.method_43496(ModTexts.tr("dungeon.delete_failed", exception.getMessage()));
        }
    }

    /**
     * Removes the join NPC in three passes: the UUID stored in the definition, every entity mapped
     * to this dungeon id, and tagged entities near the saved position. Mapped ids are gathered
     * first and removed afterwards, so joinNpcDungeonIds is never changed while forEach walks it.
     */
    private void removeDeletedDungeonJoinNpc(MinecraftServer server, DungeonDefinition definition) {
        removeExistingJoinNpc(server, definition);
        Set<UUID> mappedJoinNpcIds = new HashSet<>();
        this.joinNpcDungeonIds.forEach((joinNpcId, dungeonId) -> {
            if (definition.id().equals(dungeonId)) {
                mappedJoinNpcIds.add(joinNpcId);
            }
        });
        for (UUID entityId : mappedJoinNpcIds) {
            class_1297 entity = findEntity(server, entityId);
            if (entity != null) {
                entity.method_31472();
            }
            this.joinNpcDungeonIds.remove(entityId);
        }
        removeNearbyTaggedJoinNpc(server, definition);
    }

    /**
     * The draft is created in the player's current world with a heal count of 0. Null is returned
     * on failure so the caller does not reopen the menu.
     */
    private String createDraftFromMenu(class_3222 player) {
        String draftId = nextDraftId();
        try {
            DungeonDefinition definition = DungeonDefinition.create(draftId, player.method_51469().method_27983().method_29177().toString());
            definition.setHealCount(0);
            initializeDraftFlow(definition);
            this.registry.save(definition);
            refreshActiveDungeons(player.field_13995);
            refreshJoinNpcBindings();
            player.method_43496(ModTexts.tr("dungeon.created", draftId));
            return draftId;
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to create draft dungeon {}", draftId, exception);
            player.method_43496(ModTexts.tr("dungeon.save_failed", exception.getMessage()));
            return null;
        }
    }

    /**
     * Picks the lowest free draft_N from 1 to 9999: with draft_1 and draft_3 present it returns
     * draft_2. Once all of those are taken it falls back to a timestamp suffix.
     */
    private String nextDraftId() {
        Set<String> existingIds = this.registry.all().stream()
            .map(DungeonDefinition::id)
            .collect(Collectors.toSet());
        for (int index = 1; index < 10000; index++) {
            String candidate = "draft_" + index;
            if (!existingIds.contains(candidate)) {
                return candidate;
            }
        }
        return "draft_" + System.currentTimeMillis();
    }

    private void openJoinRewardsMenu(class_3222 player, String dungeonId) {
        Optional<DungeonDefinition> optional = this.registry.get(dungeonId);
        if (optional.isEmpty()) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }

        DungeonDefinition definition = optional.get();
        player.method_17355(new class_747(
            (containerId, inventory, ignored) -> new DungeonJoinRewardsMenu(containerId, inventory, definition, () -> openJoinNpcMenu(player, dungeonId)),
            ModTexts.tr("join_menu.rewards.title")
        ));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.05F);
    }

    /**
     * The spawn point is snapped to the ground, but yaw comes from the requested position.
     */
    private class_1297 createJoinNpc(class_3218 level, DungeonDefinition definition, DungeonPosition position) {
        class_1646 npc = (class_1646) class_1299.field_6077.method_5883(level);
        if (npc == null) {
            throw new IllegalStateException("Failed to create dungeon join villager");
        }

        DungeonPosition groundedPosition = resolveJoinNpcGroundPosition(level, position);
        float yaw = position.yaw();
        npc.method_5814(groundedPosition.x(), groundedPosition.y(), groundedPosition.z());
        npc.method_36456(yaw);
        npc.method_36457(0.0F);
        npc.method_5847(yaw);
        npc.method_5665(resolveJoinNpcName(definition));
        npc.method_5880(true);
        npc.method_5977(true);
        npc.method_5684(true);
        npc.method_5780("cobblemondungeon:join_npc");
        npc.method_5803(true);
        npc.method_5971();
        // Protection re-pins the entity to the grounded position and also applies that position's
        // pitch, replacing the 0 set above.
        applyJoinNpcProtection(npc, groundedPosition);
        return npc;
    }

    private void applyJoinNpcProtection(class_1297 entity, DungeonPosition position) {
        entity.method_5780("cobblemondungeon:join_npc");
        entity.method_5684(true);
        entity.method_5803(true);
        entity.field_6017 = 0.0F;
        entity.method_5814(position.x(), position.y(), position.z());
        entity.method_36456(position.yaw());
        entity.method_36457(position.pitch());
        entity.method_5847(position.yaw());
        entity.method_5636(position.yaw());
        if (entity instanceof class_1646 villager) {
            villager.method_5977(true);
            villager.method_5971();
        }
    }

    /**
     * Falls back to the unchanged position when no sturdy top face is found down to the world
     * floor. Example: if the first sturdy block is at x 10, y 62, z 20, the NPC stands at 10.5,
     * 63.0, 20.5.
     */
    private DungeonPosition resolveJoinNpcGroundPosition(class_3218 level, DungeonPosition position) {
        class_2338 origin = class_2338.method_49637(position.x(), position.y(), position.z());
        class_2338.class_2339 cursor = origin.method_25503();
        int minY = level.method_31607();
        int maxY = Math.min(level.method_31600() - 1, origin.method_10264() + 4);
        // Scan downward for the first block with a sturdy top face and stand on it.
        for (int y = Math.min(origin.method_10264(), maxY); y >= minY; y--) {
            cursor.method_10103(origin.method_10263(), y, origin.method_10260());
            if (level.method_8320(cursor).method_26206(level, cursor, class_2350.field_11036)) {
                double spawnX = cursor.method_10263() + 0.5;
                double spawnY = cursor.method_10264() + 1.0;
                double spawnZ = cursor.method_10260() + 0.5;
                return DungeonPosition.of(spawnX, spawnY, spawnZ, position.yaw(), position.pitch());
            }
        }
        return position;
    }

    /**
     * A blank or absent UUID means nothing to remove; a malformed UUID is logged and skipped
     * rather than thrown.
     */
    private void removeExistingJoinNpc(MinecraftServer server, DungeonDefinition definition) {
        String entityUuid = definition.joinNpc().entityUuid();
        if (entityUuid == null || entityUuid.isBlank()) {
            return;
        }

        try {
            class_1297 entity = findEntity(server, UUID.fromString(entityUuid));
            if (entity != null) {
                entity.method_31472();
            }
        } catch (IllegalArgumentException exception) {
            Cobblemondungeon.LOGGER.warn("Invalid join NPC UUID for dungeon {}: {}", definition.id(), entityUuid);
        }
    }

    private void removeNearbyTaggedJoinNpc(MinecraftServer server, DungeonDefinition definition) {
        DungeonPosition position = definition.joinNpc().position();
        if (position == null) {
            return;
        }

        class_3218 level = resolveLevel(server, definition.world());
        if (level == null) {
            return;
        }

        // The box reaches 2 blocks each way horizontally and 3 vertically around the saved
        // position. Every entity carrying the join tag inside it is removed, whichever dungeon it
        // belongs to.
        class_238 searchArea = new class_238(
            position.x() - 2.0,
            position.y() - 3.0,
            position.z() - 2.0,
            position.x() + 2.0,
            position.y() + 3.0,
            position.z() + 2.0
        );
        List<class_1297> joinNpcs = level.method_18023(
            class_5575.method_31795(class_1297.class),
            searchArea,
            entity -> entity.method_5752().contains("cobblemondungeon:join_npc")
        );
        for (class_1297 entity : joinNpcs) {
            entity.method_31472();
            this.joinNpcDungeonIds.remove(entity.method_5667());
        }
    }

    /**
     * A blank custom name falls back to the translated default that includes the dungeon id.
     */
    private class_2561 resolveJoinNpcName(DungeonDefinition definition) {
        String customName = definition.joinNpc().displayName();
        return customName != null && !customName.isBlank()
            ? class_2561.method_43470(customName)
            : ModTexts.tr("join_npc.name", definition.id());
    }
}

package jp.fenvinia.cobblemondungeon.dungeon.runtime;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.ErroredBattleStart;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerBag;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;
import com.gitlab.srcmc.rctapi.api.util.Text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import jp.fenvinia.cobblemondungeon.Cobblemondungeon;
import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonEncounterTriggerType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPokemonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPosition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPartyDefinition;
import jp.fenvinia.cobblemondungeon.integration.battle.BattleIntegrationManager;
import jp.fenvinia.cobblemondungeon.network.DungeonBossPhasePayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3966;
import net.minecraft.server.MinecraftServer;

/**
 * Runs dungeon sessions on the server: joining, leaving, failure on death, trainer encounters and
 * join NPC clicks. Each player has at most one session, and all state lives in the maps below.
 */
public final class DungeonRuntimeManager {

    /**
     * Holds what the respawn handler needs after the session has been removed.
     */
    private record PendingRespawnFailure(String worldId, DungeonPosition exit, class_2561 reason) {
    }

    /**
     * Pairs a trainer entity with its dungeon so that clicks can be matched to the clicking
     * player's session.
     */
    private record TrainerReference(String dungeonId, String trainerId) {
    }

    private final DungeonRegistry registry = new DungeonRegistry();
    private final Map<UUID, DungeonSession> sessionsByPlayer = new HashMap<>();
    private final Map<UUID, EncounterBattleContext> battles = new HashMap<>();
    private final Map<UUID, PendingRespawnFailure> pendingRespawnFailures = new HashMap<>();
    private final Map<UUID, String> joinNpcDungeonIds = new HashMap<>();
    private final DungeonRewardManager rewardManager = new DungeonRewardManager();
    /**
     * Counts manager ticks and is the time base for trainer cooldowns.
     */
    private long tickCounter;

    /**
     * The checks run before any state changes. The cooldown is applied only after the session
     * starts, so a failed join never starts it.
     */
    public boolean join(class_3222 player, String dungeonId) {
        if (sessionsByPlayer.containsKey(player.method_5667())) {
            player.method_43496(ModTexts.tr("dungeon.already_joined"));
            return false;
        }

        Optional<DungeonDefinition> optional = registry.get(dungeonId);
        if (optional.isEmpty()) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return false;
        }

        DungeonDefinition definition = optional.get();

        long cooldownRemainingMillis = getJoinCooldownRemainingMillis(player, definition);
        if (cooldownRemainingMillis > 0L) {
            // Round up to whole seconds, showing at least one
            long remainingSeconds = Math.max(1L, (cooldownRemainingMillis + 999L) / 1000L);
            // For example, 1500 ms remaining shows 2 seconds, and 1 ms shows 1.
            player.method_43496(ModTexts.tr("dungeon.join_cooldown", remainingSeconds));
            return false;
        }

        DungeonPosition joinPosition = resolveJoinPosition(definition);
        if (joinPosition == null) {
            player.method_43496(ModTexts.tr("dungeon.entry_missing"));
            return false;
        }
        if (!hasUsableParty(player)) {
            player.method_43496(ModTexts.tr("party.empty"));
            return false;
        }
        String fixedLevelFailure = validateFixedLevelJoin(player, definition);
        if (fixedLevelFailure != null) {
            player.method_43496(class_2561.method_43470(fixedLevelFailure));
            return false;
        }

        List<String> joinFailures = evaluateJoinConditionFailures(player, definition);
        if (!joinFailures.isEmpty()) {
            for (String failure : joinFailures) {
                player.method_43496(class_2561.method_43470(failure));
            }
            return false;
        }

        String areaAssignmentError = validateTrainerAreaAssignments(definition);
        if (areaAssignmentError != null) {
            player.method_43496(class_2561.method_43470(areaAssignmentError));
            return false;
        }

        DungeonValidationResult validation = validateDefinition(definition);
        if (validation.hasErrors()) {
            for (String error : validation.errors()) {
                player.method_43496(class_2561.method_43470(error));
            }
            return false;
        }

        class_3218 world = resolveLevel(player.field_13995, definition.world());
        // Each session gets its own Random, seeded from the level's random. The same instance is
        // used for the session and for instance activation.
        Random random = new Random(world.field_9229.method_43055());
        DungeonSession session = new DungeonSession(player.method_5667(), definition, random);
        sessionsByPlayer.put(player.method_5667(), session);

        activateDungeonInstance(world, session, random);

        // The inventory is confiscated before teleporting, and leave() and respawn both restore
        // it.
        if (definition.storeInventoryOnJoin()) {
            confiscateInventory(player);
        }

        teleport(player, world, joinPosition);
        applyJoinCooldown(player, definition);
        player.method_43496(ModTexts.tr("dungeon.entered", definition.id()));
        return true;
    }

    /**
     * The spawn of the first valid flow area wins. If that area has no spawn, the dungeon entry is
     * used and later flow areas are not tried.
     */
    private DungeonPosition resolveJoinPosition(DungeonDefinition definition) {
        DungeonAreaDefinition flowArea = firstValidFlowArea(definition);
        if (flowArea != null && flowArea.spawn() != null) {
            return flowArea.spawn();
        }

        return definition.entry();
    }

    /**
     * Blank ids and ids with no matching area are skipped. Returns null when none match.
     */
    private DungeonAreaDefinition firstValidFlowArea(DungeonDefinition definition) {
        for (String areaId : definition.flowAreaIds()) {
            if (areaId == null || areaId.isBlank()) {
                continue;
            }

            DungeonAreaDefinition area = findArea(definition, areaId);
            if (area != null) {
                return area;
            }
        }

        return null;
    }

    private long getJoinCooldownRemainingMillis(class_3222 player, DungeonDefinition definition) {
        // A cooldown of zero or less turns cooldowns off.
        if (definition.joinCooldownSeconds() <= 0 || player.field_13995 == null) {
            return 0L;
        }

        // Cooldowns are stored in the overworld's state, so there is one store for all dungeon
        // worlds.
        DungeonJoinCooldownState state = DungeonJoinCooldownState.get(player.field_13995.method_30002());
        return state.getRemainingMillis(player.method_5667(), definition.id(), System.currentTimeMillis());
    }

    private void applyJoinCooldown(class_3222 player, DungeonDefinition definition) {
        if (definition.joinCooldownSeconds() <= 0 || player.field_13995 == null) {
            return;
        }

        // Multiplying by 1000L keeps the math in long. For example, 300 seconds expires 300000 ms
        // from now.
        long expiresAtMillis = System.currentTimeMillis() + definition.joinCooldownSeconds() * 1000L;
        DungeonJoinCooldownState state = DungeonJoinCooldownState.get(player.field_13995.method_30002());
        state.setCooldown(player.method_5667(), definition.id(), expiresAtMillis);
    }

    /**
     * The session is removed first, so a second call does nothing. The exit teleport needs both an
     * exit and a resolvable level, but the inventory is restored either way.
     */
    private void leave(class_3222 player, boolean failed, class_2561 reason) {
        DungeonSession session = removeSession(player.method_5667());
        if (session == null) {
            return;
        }

        if (session.definition().exit() != null) {
            class_3218 target = resolveLevel(player.field_13995, session.definition().world());
            if (target != null) {
                teleport(player, target, session.definition().exit());
            }
        }
        restoreConfiscatedInventory(player);
        player.method_43496(reason);
        if (failed) {
            playNotificationSound(player, class_3417.field_15008, 0.9F, 0.95F);
            player.method_43496(ModTexts.tr("dungeon.failed"));
        }
    }

    /**
     * The session is removed at once so later ticks skip this player. The world and exit are
     * copied into the pending record because the session is gone when the player respawns.
     */
    private void failOnPlayerDeath(class_3222 player, DungeonSession session) {
        removeSession(player.method_5667());
        DungeonPosition exit = session.definition().exit();
        // Handled once the player respawns
        pendingRespawnFailures.put(player.method_5667(), new PendingRespawnFailure(
                session.definition().world(),
                exit,
                ModTexts.tr("dungeon.died")
        ));
    }

    private void handlePlayerRespawn(class_3222 player) {
        // Removing the entry means it is handled only once. Having no entry means the player did
        // not die inside a dungeon.
        PendingRespawnFailure pendingFailure = pendingRespawnFailures.remove(player.method_5667());
        if (pendingFailure == null) {
            return;
        }

        if (pendingFailure.exit() != null) {
            class_3218 target = resolveLevel(player.field_13995, pendingFailure.worldId());
            // Falls back to the server's overworld when the dungeon world no longer resolves.
            if (target == null) {
                target = player.field_13995.method_30002();
            }
            if (target != null) {
                teleport(player, target, pendingFailure.exit());
            }
        }

        restoreConfiscatedInventory(player);
        player.method_43496(pendingFailure.reason());
        playNotificationSound(player, class_3417.field_15008, 0.9F, 0.95F);
        player.method_43496(ModTexts.tr("dungeon.failed"));
    }

    /**
     * If a reward claim opens, leaving is deferred until the tick loop sees the claim finish.
     */
    private void complete(class_3222 player, DungeonSession session) {
        playNotificationSound(player, class_3417.field_15195, 1.0F, 1.0F);
        if (rewardManager.openRewardClaim(player, session)) {
            return;
        }

        leave(player, false, ModTexts.tr("dungeon.cleared", session.definition().id()));
    }

    private void tick(MinecraftServer server) {
        tickCounter++;

        renderVisionDebug(server);
        renderNpcPlacementDebug(server);
        renderEditModeRanges(server);
        renderEditModeBlockMarkers(server);

        // The keys are copied because the loop removes sessions while iterating. Changing the
        // HashMap during iteration would throw.
        List<UUID> playerIds = new ArrayList<>(sessionsByPlayer.keySet());
        // Vision rotation advances once per dungeon per tick
        Set<String> advancedDungeonIds = new HashSet<>();

        for (UUID playerId : playerIds) {
            class_3222 player = server.method_3760().method_14602(playerId);
            // Read again because a session may already be gone by the time its id is reached.
            DungeonSession session = sessionsByPlayer.get(playerId);
            if (session == null) {
                continue;
            }

            // An offline player's session is dropped without teleporting them or restoring their
            // inventory.
            if (player == null) {
                removeSession(playerId);
                continue;
            }

            // A pending reward claim takes priority over the death and bounds checks. The callback
            // leaves the dungeon as a success once the claim finishes.
            if (rewardManager.tickPendingRewardClaim(player, completionMessage -> leave(player, false, completionMessage))) {
                continue;
            }

            // Death is checked before bounds so a dead player goes through the respawn path rather
            // than leave().
            if (!player.method_5805()) {
                failOnPlayerDeath(player, session);
                continue;
            }

            if (!isInsideDungeon(player, session)) {
                leave(player, true, ModTexts.tr("dungeon.left_bounds"));
                continue;
            }

            if (advancedDungeonIds.add(session.definition().id())) {
                advanceSessionVisionRotation(session);
            }

            // Gates are refreshed even during battle. Rendering, traversal and vision encounters
            // are skipped while the player is in one.
            refreshOpenedGates(player, session);

            boolean inBattle = BattleRegistry.getBattleByParticipatingPlayer(player) != null;

            if (!inBattle) {
                renderSessionVision(player, session);
                renderSessionGates(player, session);
                processGateTraversal(player, session);
            }

            if (inBattle) {
                continue;
            }

            for (DungeonTrainerDefinition trainer : session.trainers()) {
                if (trainer.trigger() != DungeonEncounterTriggerType.VISION) {
                    continue;
                }

                attemptEncounter(player, session, trainer);
            }
        }
    }

    /**
     * These guards repeat startEncounter's so that the cheap checks run before the entity lookup
     * and vision test, which happen every tick.
     */
    private void attemptEncounter(class_3222 player, DungeonSession session, DungeonTrainerDefinition trainer) {
        if (session.isDefeated(trainer.id()) || session.isActive(trainer.id()) || session.isOnCooldown(trainer.id(), tickCounter)) {
            return;
        }

        class_1297 entity = findTrainerEntity(player.field_13995, session.definition().id(), trainer.id());
        if (!(entity instanceof class_1309 trainerEntity) || !trainerEntity.method_5805()) {
            return;
        }

        if (!isInVisionTrigger(player, session, trainer, trainerEntity)) {
            return;
        }

        startEncounter(player, session, trainer, trainerEntity);
    }

    private void renderSessionVision(class_3222 player, DungeonSession session) {
        for (DungeonTrainerDefinition trainer : session.trainers()) {
            if (trainer.trigger() != DungeonEncounterTriggerType.VISION || !trainer.visionVisible()) {
                continue;
            }

            // Defeated and fighting trainers show no cone.
            if (session.isDefeated(trainer.id()) || session.isActive(trainer.id())) {
                continue;
            }

            class_1297 entity = findTrainerEntity(player.field_13995, session.definition().id(), trainer.id());
            if (!(entity instanceof class_1309 trainerEntity) || !trainerEntity.method_5805()) {
                continue;
            }

            // The yaw comes from the rotation that is advanced once per dungeon per tick, so every
            // player sees the same sweep.
            renderVisionCone(player.method_51469(), trainerEntity.method_19538(), currentVisionYaw(session.definition().id(), trainer), trainer.visionRange(), trainer.visionAngle());
        }
    }

    private class_1269 onUseEntity(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity, class_3966 entityHitResult) {
        if (!(player instanceof class_3222 serverPlayer)) {
            return class_1269.field_5811;
        }

        // Clicks with any hand other than the main hand are ended here with the same result as a
        // handled click, so one click is processed once.
        if (hand != class_1268.field_5808) {
            return class_1269.field_5812;
        }

        // Checked before the join NPC lookup so that staff holding the cleaner remove the NPC
        // instead of opening its menu.
        if (serverPlayer.method_5998(hand).method_31574(Cobblemondungeon.JOIN_NPC_CLEANER)) {
            return cleanJoinNpcWithItem(serverPlayer, entity);
        }

        String joinNpcDungeonId = joinNpcDungeonIds.get(entity.method_5667());
        if (joinNpcDungeonId != null) {
            facePlayer(entity, serverPlayer);
            openJoinNpcMenu(serverPlayer, joinNpcDungeonId);
            return class_1269.field_5812;
        }

        DungeonSession session = sessionsByPlayer.get(serverPlayer.method_5667());
        if (session == null) {
            return class_1269.field_5811;
        }

        TrainerReference trainerRef = findTrainerReference(entity.method_5667());
        // A trainer from another dungeon, or an entity that is not a trainer, consumes the click
        // without starting anything.
        if (trainerRef == null || !session.definition().id().equals(trainerRef.dungeonId())) {
            return class_1269.field_5812;
        }

        DungeonTrainerDefinition trainer = session.trainer(trainerRef.trainerId());
        if (trainer == null) {
            return class_1269.field_5812;
        }

        if (!(entity instanceof class_1309 livingEntity)) {
            return class_1269.field_5812;
        }

        // Vision trainers can also be challenged by clicking them directly.
        if (trainer.trigger() == DungeonEncounterTriggerType.INTERACT
                || trainer.trigger() == DungeonEncounterTriggerType.VISION) {
            startEncounter(serverPlayer, session, trainer, livingEntity);
        }

        return class_1269.field_5812;
    }

    private class_1269 cleanJoinNpcWithItem(class_3222 player, class_1297 entity) {
        class_2168 source = player.method_5671();
        // The permission check comes first so players without it learn nothing about the entity.
        if (!canUseStaffCommand(source, "cobblemondungeon.command.manage")) {
            player.method_43496(ModTexts.tr("npc.cleaner.no_permission"));
            return class_1269.field_5814;
        }

        if (!entity.method_5752().contains("cobblemondungeon:join_npc")) {
            player.method_43496(ModTexts.tr("npc.cleaner.not_join_npc"));
            return class_1269.field_5814;
        }

        UUID entityId = entity.method_5667();
        // The entity is discarded even without a mapping. In that case it is reported as an
        // orphan.
        String dungeonId = joinNpcDungeonIds.remove(entityId);
        entity.method_31472();
        if (dungeonId == null) {
            player.method_43496(ModTexts.tr("npc.cleaner.removed_orphan"));
        } else {
            clearJoinNpcReference(player, dungeonId, entityId);
            player.method_43496(ModTexts.tr("npc.cleaner.removed", dungeonId));
        }
        return class_1269.field_5812;
    }

    private void clearJoinNpcReference(class_3222 player, String dungeonId, UUID entityId) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            return;
        }

        String savedEntityId = definition.joinNpc().entityUuid();
        // The saved reference is cleared only if it still points at this entity.
        if (savedEntityId == null || !savedEntityId.equals(entityId.toString())) {
            return;
        }

        // The field is cleared before saving, and the bindings are rebuilt only after a successful
        // save.
        definition.joinNpc().setEntityUuid(null);
        try {
            registry.save(definition);
            refreshJoinNpcBindings();
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to clear join NPC reference for dungeon {}", dungeonId, exception);
            player.method_43496(ModTexts.tr("dungeon.save_failed", exception.getMessage()));
        }
    }

    /**
     * Trainer and join NPC entities cannot be attacked by anyone, whether or not the attacker is
     * in a dungeon.
     */
    private class_1269 onAttackEntity(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity, class_3966 entityHitResult) {
        if (findTrainerReference(entity.method_5667()) != null || joinNpcDungeonIds.containsKey(entity.method_5667())) {
            return class_1269.field_5814;
        }

        return class_1269.field_5811;
    }

    /**
     * The guards repeat here because clicks call this method directly, bypassing attemptEncounter.
     */
    private void startEncounter(class_3222 player, DungeonSession session, DungeonTrainerDefinition trainer, class_1309 trainerEntity) {
        if (session.isDefeated(trainer.id()) || session.isActive(trainer.id()) || session.isOnCooldown(trainer.id(), tickCounter)) {
            return;
        }

        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
            return;
        }

        // The lock is keyed by dungeon id and trainer id, so the same trainer entity cannot fight
        // two players from separate sessions of one dungeon at once.
        if (!lockTrainer(session.definition().id(), trainer.id(), player.method_5667())) {
            player.method_43496(ModTexts.tr("battle.trainer_busy"));
            return;
        }

        session.markActive(trainer.id());
        // The 40-tick cooldown is set before the battle starts and is not cleared on failure. A
        // failed start therefore also blocks retries for two seconds at the normal 20 ticks per
        // second, which stops vision trainers from retrying every tick.
        session.setCooldown(trainer.id(), tickCounter + 40L);

        try {
            // The Cobblemon boss path returns inside the try, so an exception thrown while
            // building that battle is rolled back by the same catch.
            if (trainer.isCobblemonBoss() && trainerEntity instanceof PokemonEntity pokemonEntity) {
                startDirectPokemonEncounter(player, session, trainer, pokemonEntity);
                return;
            }

            // Party levels are fixed before the team is built, and the catch restores them if the
            // start fails.
            applyFixedLevelParty(player, session.definition());
            TrainerPlayer playerTrainer = new TrainerPlayer(player);
            Pokemon[] team = createTeam(session, trainer, player);
            TrainerNPC trainerNpc = new TrainerNPC(
                    Text.literal(resolveTrainerName(session, trainer)),
                    team,
                    new TrainerBag(),
                    new DungeonBattleAI(),
                    trainerEntity
            );

            UUID battleId = BattleIntegrationManager.battleManager().startBattle(
                    List.of(playerTrainer),
                    List.of(trainerNpc),
                    BattleFormat.GEN_9_SINGLES,
                    BattleIntegrationManager.battleManager().getDefaultRules()
            );
            sendTrainerBossPhasePayloads(player, session, trainer, battleId);
            // The context is registered only after the start and payloads succeed, so the catch
            // has no entry to remove.
            battles.put(battleId, EncounterBattleContext.trainerBattle(battleId, player.method_5667(), session.definition().id(), trainer.id()));
        } catch (Exception exception) {
            restoreFixedLevelParty(player);
            session.clearActive(trainer.id());
            unlockTrainer(session.definition().id(), trainer.id());
            Cobblemondungeon.LOGGER.error("Failed to start encounter for trainer {}", trainer.id(), exception);
            player.method_43496(ModTexts.tr("battle.start_failed"));
        }
    }

    private void startDirectPokemonEncounter(class_3222 player, DungeonSession session, DungeonTrainerDefinition trainer, PokemonEntity pokemonEntity) {
        applyFixedLevelParty(player, session.definition());
        Pokemon bossPokemon = pokemonEntity.getPokemon();
        // The original ability is captured before any swap so it can be put back after the battle
        // or on a start error.
        Ability originalAbility = bossPokemon.getAbility();
        int bossHpPhases = trainer.bossHpPhases();
        int bossStatBoostStage = trainer.bossStatBoostStage();
        // A null id leaves the boss with its own ability.
        String bossAbilityId = DungeonPokemonFactory.bossAbilityId(bossHpPhases, bossStatBoostStage);
        if (bossAbilityId != null) {
            bossPokemon.setAbility$common(Abilities.getOrDummy(bossAbilityId).create(false, Priority.NORMAL));
        }
        BattleBuilder.INSTANCE.pve(player, pokemonEntity)
                .ifSuccessful(battle -> _lambda$startDirectPokemonEncounter$310(pokemonEntity, bossHpPhases, player,
                        bossPokemon, session, trainer, originalAbility, (PokemonBattle) battle))
                .ifErrored(error -> _lambda$startDirectPokemonEncounter$312(bossPokemon, originalAbility, player,
                        session, trainer, (ErroredBattleStart) error));
    }

    private void restoreDirectBossAbility(EncounterBattleContext context) {
        // Trainer battles carry no direct boss Pokémon, so there is nothing to restore for them.
        if (context.directBossPokemon() == null || context.originalBossAbility() == null) {
            return;
        }
        context.directBossPokemon().setAbility$common(context.originalBossAbility());
    }

    private void sendTrainerBossPhasePayloads(class_3222 player, DungeonSession session, DungeonTrainerDefinition trainer, UUID battleId) {
        DungeonTrainerPartyDefinition party = partyFor(session.definition().id(), trainer.id());
        if (party == null || party.party().isEmpty()) {
            return;
        }
        // The lookup goes through the player, so payloads are sent only if the player's current
        // battle is the one just started.
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        if (battle == null || !battleId.equals(battle.getBattleId())) {
            return;
        }

        BattleActor npcActor = null;
        for (BattleActor actor : battle.getActors()) {
            if (actor.getType() == ActorType.NPC) {
                npcActor = actor;
                break;
            }
        }
        if (npcActor == null) {
            return;
        }

        // Party definitions line up with the NPC's battle team by index
        int sendCount = Math.min(npcActor.getPokemonList().size(), party.party().size());
        for (int i = 0; i < sendCount; i++) {
            DungeonPokemonDefinition def = party.party().get(i);
            int hpPhases = def.bossHpPhases();
            // Only Pokémon with more than one HP phase get a payload.
            if (hpPhases <= 1) {
                continue;
            }
            BattlePokemon battlePokemon = npcActor.getPokemonList().get(i);
            ServerPlayNetworking.send(player, new DungeonBossPhasePayload(
                    battleId,
                    battlePokemon.getUuid(),
                    hpPhases,
                    hpPhases
            ));
        }
    }

}

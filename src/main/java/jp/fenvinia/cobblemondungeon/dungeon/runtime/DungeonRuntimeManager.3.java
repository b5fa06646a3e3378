package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import jp.fenvinia.cobblemondungeon.Cobblemondungeon;
import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonEncounterTriggerType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonGateConditionDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonGateDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonJoinConditionDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPokemonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonScoreboardComparison;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPartyDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPoolType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerRole;

import me.lucko.fabric.api.permissions.v0.Permissions;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class DungeonRuntimeManager {
    private final DungeonRegistry registry = new DungeonRegistry();
    /**
     * Keyed by player UUID, so a player holds at most one session at a time.
     */
    private final Map<UUID, DungeonSession> sessionsByPlayer = new HashMap<>();

    private enum SelectionKind {
        DUNGEON_BOUNDS,
        AREA_BOUNDS,
        GATE_BOUNDS
    }

    /**
     * A non-staff player may use the command only while they hold a session and still have the
     * leave permission. Console sources have no player, so they pass only through the staff check.
     */
    private boolean canUseDungeonCommand(class_2168 source) {
        class_3222 player = source.method_44023();
        return canUseAnyStaffCommand(source)
                || (player != null && this.sessionsByPlayer.containsKey(player.method_5667()) && canLeaveDungeonCommand(source));
    }

    private static boolean canUseAnyStaffCommand(class_2168 source) {
        for (String permission : STAFF_COMMAND_PERMISSIONS) {
            if (canUseStaffCommand(source, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to operator level 2 when no permission provider decides the node.
     */
    private static boolean canUseStaffCommand(class_2168 source, String permission) {
        return Permissions.check(source, permission, 2);
    }

    private static boolean canLeaveDungeonCommand(class_2168 source) {
        // Defaults to allowed, so players can leave unless a provider explicitly denies the node.
        return Permissions.check(source, "cobblemondungeon.command.leave", true);
    }

    /**
     * Manage takes precedence over list for staff with both nodes. Everyone else only gets the
     * leave hint, and the command returns 0.
     */
    private int rootCommand(class_2168 source) {
        if (canUseStaffCommand(source, "cobblemondungeon.command.manage")) {
            return this.manageCommand(source);
        }
        if (canUseStaffCommand(source, "cobblemondungeon.command.list")) {
            return this.listCommand(source);
        }
        source.method_9213(class_2561.method_43470("Use /dungeon leave to leave the current dungeon."));
        return 0;
    }

    private int joinCommand(class_2168 source, String dungeonId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        return this.join(player, dungeonId) ? 1 : 0;
    }

    /**
     * Always reports success for a player, even if they were not in a dungeon.
     */
    private int leaveCommand(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        this.leave(player, false, ModTexts.tr("dungeon.challenge_ended"));
        return 1;
    }

    private int listCommand(class_2168 source) {
        // Ids are sorted so the output order does not depend on registry iteration order.
        source.method_9226(() -> class_2561.method_43470("Dungeons: " + this.registry.all().stream().map(DungeonDefinition::id).sorted().toList()), false);
        return 1;
    }

    private int manageCommand(class_2168 source) {
        class_3222 player = source.method_44023();
        // A console source has no player to show the menu to, so it gets the plain list instead.
        if (player == null) {
            return this.listCommand(source);
        }
        this.openManagementMenu(player, 0);
        return 1;
    }

    private int startEditModeCommand(class_2168 source, String dungeonId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        return this.startEditMode(player, dungeonId) ? 1 : 0;
    }

    private int stopEditModeCommand(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        return this.stopEditMode(player) ? 1 : 0;
    }

    private int createDungeonCommand(class_2168 source, String dungeonId, String worldId) {
        class_3222 player = source.method_44023();
        // The world is resolved in order: the argument, then the calling player's dimension, then
        // the overworld as a last resort.
        String world = worldId;
        if ((world == null || world.isBlank()) && player != null) {
            world = player.method_51469().method_27983().method_29177().toString();
        }
        if (world == null || world.isBlank()) {
            world = "minecraft:overworld";
        }
        // Checked before creating, so an existing definition is never overwritten by a fresh
        // draft.
        if (this.registry.get(dungeonId).isPresent()) {
            source.method_9213(ModTexts.tr("dungeon.already_exists", dungeonId));
            return 0;
        }
        try {
            DungeonDefinition definition = DungeonDefinition.create(dungeonId, world);
            // New dungeons start with no dungeon-level heals.
            definition.setHealCount(0);
            // The draft flow is set up before saving, so the stored file already contains it.
            this.initializeDraftFlow(definition);
            this.registry.save(definition);
            // Active dungeons and join NPC bindings are refreshed only after a successful save, so
            // they never see an unsaved definition.
            this.refreshActiveDungeons(source.method_9211());
            this.refreshJoinNpcBindings();
            source.method_9226(() -> ModTexts.tr("dungeon.created", dungeonId), true);
            return 1;
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to create dungeon definition {}", dungeonId, exception);
            source.method_9213(ModTexts.tr("dungeon.save_failed", exception.getMessage()));
            return 0;
        }
    }

    private int validateDungeonCommand(class_2168 source, String dungeonId) {
        Optional<DungeonDefinition> optional = this.registry.get(dungeonId);
        if (optional.isEmpty()) {
            source.method_9213(ModTexts.tr("dungeon.not_found", dungeonId));
            return 0;
        }
        // Warnings are listed only when validation fails. A valid result reports OK and hides its
        // warnings.
        DungeonValidationResult result = this.validateDefinition(optional.get());
        if (result.isValid()) {
            source.method_9226(() -> ModTexts.tr("dungeon.validation_ok", dungeonId), false);
            return 1;
        }
        source.method_9213(ModTexts.tr("dungeon.validation_failed", dungeonId, result.errors().size(), result.warnings().size()));
        for (String error : result.errors()) {
            source.method_9213(class_2561.method_43470("[ERROR] " + error));
        }
        for (String warning : result.warnings()) {
            source.method_9226(() -> class_2561.method_43470("[WARN] " + warning), false);
        }
        return 0;
    }

    private int renameDungeonCommand(class_2168 source, String fromId, String toId) {
        Optional<DungeonDefinition> optional = this.registry.get(fromId);
        if (optional.isEmpty()) {
            source.method_9213(ModTexts.tr("dungeon.not_found", fromId));
            return 0;
        }
        if (this.registry.get(toId).isPresent()) {
            source.method_9213(ModTexts.tr("dungeon.already_exists", toId));
            return 0;
        }
        // A rename is refused while any session runs the old id, because those sessions hold the
        // definition under that id.
        boolean active = this.sessionsByPlayer.values().stream().anyMatch(session -> session.definition().id().equals(fromId));
        if (active) {
            source.method_9213(ModTexts.tr("dungeon.rename_active", fromId));
            return 0;
        }
        try {
            this.registry.renameEditable(fromId, toId);
            this.refreshActiveDungeons(source.method_9211());
            this.refreshJoinNpcBindings();
            source.method_9226(() -> ModTexts.tr("dungeon.renamed", fromId, toId), true);
            return 1;
        } catch (Exception exception) {
            // The exception is passed last in the argument array, so the logger records it as the
            // throwable rather than a format value.
            Cobblemondungeon.LOGGER.error("Failed to rename dungeon {} -> {}", new Object[]{fromId, toId, exception});
            source.method_9213(ModTexts.tr("dungeon.rename_failed", exception.getMessage()));
            return 0;
        }
    }

    private int clearJoinConditionsCommand(class_2168 source, String dungeonId) {
        return this.updateDungeonDefinition(source, dungeonId, definition -> definition.setJoinConditions(List.of()));
    }

    private int listJoinConditionsCommand(class_2168 source, String dungeonId) {
        Optional<DungeonDefinition> optional = this.registry.get(dungeonId);
        if (optional.isEmpty()) {
            source.method_9213(ModTexts.tr("dungeon.not_found", dungeonId));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("join conditions " + dungeonId + ": "
                + optional.get().joinConditions().stream().map(this::describeJoinConditionForList).toList()), false);
        return 1;
    }

    private int addJoinScoreboardConditionCommand(
            class_2168 source,
            String dungeonId,
            String objective,
            String comparisonName,
            int value,
            String failureMessage
    ) {
        // Parsed before the update, so an unknown comparison name throws IllegalArgumentException
        // before any definition is touched.
        DungeonScoreboardComparison comparison = DungeonScoreboardComparison.valueOf(comparisonName.toUpperCase(Locale.ROOT));
        return this.updateDungeonDefinition(source, dungeonId, definition -> {
            // Appends to a copy instead of the returned list. This way the call does not depend on
            // that list being mutable, since clearing passes List.of().
            List<DungeonJoinConditionDefinition> conditions = new ArrayList<>(definition.joinConditions());
            conditions.add(DungeonJoinConditionDefinition.scoreboardCompare(objective, comparison, value, failureMessage));
            definition.setJoinConditions(conditions);
        });
    }

    private int addJoinInventoryEmptyConditionCommand(class_2168 source, String dungeonId, String failureMessage) {
        return this.updateDungeonDefinition(source, dungeonId, definition -> {
            // Copies the list for the same reason as the scoreboard condition.
            List<DungeonJoinConditionDefinition> conditions = new ArrayList<>(definition.joinConditions());
            conditions.add(DungeonJoinConditionDefinition.inventoryEmpty(failureMessage));
            definition.setJoinConditions(conditions);
        });
    }

    private int reloadCommand(class_2168 source) {
        // Reload comes first, then sessions and NPC bindings are refreshed against the reloaded
        // definitions.
        this.registry.reload(source.method_9211().method_34864());
        this.refreshActiveDungeons(source.method_9211());
        this.refreshJoinNpcBindings();
        source.method_9226(() -> ModTexts.tr("dungeon.reloaded"), true);
        return 1;
    }

    private int setEntryCommand(class_2168 source, String dungeonId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        // The position is read inside the update, when the player's location is taken.
        return this.updateDungeonDefinition(source, dungeonId, definition -> definition.setEntry(this.currentPosition(player)));
    }

    private int setExitCommand(class_2168 source, String dungeonId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        return this.updateDungeonDefinition(source, dungeonId, definition -> definition.setExit(this.currentPosition(player)));
    }

    private int setWorldHereCommand(class_2168 source, String dungeonId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        return this.setWorldCommand(source, dungeonId, player.method_51469().method_27983().method_29177().toString());
    }

    private int setWorldCommand(class_2168 source, String dungeonId, String worldId) {
        // Refuses a world id this server cannot resolve, so a dungeon is never pointed at a
        // missing level.
        if (this.resolveLevel(source.method_9211(), worldId) == null) {
            source.method_9213(ModTexts.tr("dungeon.world_missing", worldId));
            return 0;
        }
        return this.updateDungeonDefinition(source, dungeonId, definition -> definition.setWorld(worldId));
    }

    /**
     * Rebuilds heals from scratch. The dungeon-level count is zeroed and the total is dealt
     * round-robin over the EXPLORE areas in list order. For example, count 5 over two explore
     * areas gives 3 and 2. With no explore areas every heal is dropped. A count of zero or less
     * leaves them all at 0.
     */
    private int setHealCountCommand(class_2168 source, String dungeonId, int count) {
        return this.updateDungeonDefinition(source, dungeonId, definition -> {
            definition.setHealCount(0);
            List<DungeonAreaDefinition> exploreAreas = definition.areas().stream()
                    .filter(area -> area.type() == DungeonAreaType.EXPLORE)
                    .toList();
            for (DungeonAreaDefinition area : exploreAreas) {
                area.setHealCount(0);
            }
            if (exploreAreas.isEmpty()) {
                return;
            }
            for (int index = 0; index < count; index++) {
                DungeonAreaDefinition area = exploreAreas.get(index % exploreAreas.size());
                area.setHealCount(area.healCount() + 1);
            }
        });
    }

    private int setStoreInventoryOnJoinCommand(class_2168 source, String dungeonId, boolean enabled) {
        return this.updateDungeonDefinition(source, dungeonId, definition -> definition.setStoreInventoryOnJoin(enabled));
    }

    private int setBoundsPos1Command(class_2168 source, String dungeonId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        // Passes 1 or 2 to choose which corner of the selection is armed.
        this.armSelection(player, SelectionKind.DUNGEON_BOUNDS, dungeonId, null, 1);
        source.method_9226(() -> ModTexts.tr("selection.dungeon_pos1", dungeonId), false);
        return 1;
    }

    private int setBoundsPos2Command(class_2168 source, String dungeonId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        this.armSelection(player, SelectionKind.DUNGEON_BOUNDS, dungeonId, null, 2);
        source.method_9226(() -> ModTexts.tr("selection.dungeon_pos2", dungeonId), false);
        return 1;
    }

    private int createAreaCommand(class_2168 source, String dungeonId, String areaId, String typeName) {
        // An unknown type name throws here, before the update runs.
        DungeonAreaType type = DungeonAreaType.valueOf(typeName.toUpperCase(Locale.ROOT));
        return this.updateDungeonDefinition(source, dungeonId, definition -> {
            // Re-creating an area with an existing id replaces it with a fresh definition. That
            // drops its spawn, bounds and heals and moves it to the end of the list. Gates
            // referring to the id are left as they are.
            definition.areas().removeIf(area -> area.id().equals(areaId));
            definition.areas().add(DungeonAreaDefinition.create(areaId, type));
        });
    }

    private int setAreaSpawnCommand(class_2168 source, String dungeonId, String areaId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        // An unknown area id throws inside the update, and nothing is changed.
        return this.updateDungeonDefinition(source, dungeonId, definition -> this.findAreaOrThrow(definition, areaId).setSpawn(this.currentPosition(player)));
    }

    private int setAreaBoundsPos1Command(class_2168 source, String dungeonId, String areaId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        this.armSelection(player, SelectionKind.AREA_BOUNDS, dungeonId, areaId, 1);
        source.method_9226(() -> ModTexts.tr("selection.area_pos1", areaId), false);
        return 1;
    }

    private int setAreaBoundsPos2Command(class_2168 source, String dungeonId, String areaId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        this.armSelection(player, SelectionKind.AREA_BOUNDS, dungeonId, areaId, 2);
        source.method_9226(() -> ModTexts.tr("selection.area_pos2", areaId), false);
        return 1;
    }

    private int listAreasCommand(class_2168 source, String dungeonId) {
        Optional<DungeonDefinition> optional = this.registry.get(dungeonId);
        if (optional.isEmpty()) {
            source.method_9213(ModTexts.tr("dungeon.not_found", dungeonId));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("areas " + dungeonId + ": "
                + optional.get().areas().stream().map(area -> area.id() + "(" + area.type() + ")").toList()), false);
        return 1;
    }

    private int createGateCommand(class_2168 source, String dungeonId, String gateId, String fromAreaId, String toAreaId) {
        return this.updateDungeonDefinition(source, dungeonId, definition -> {
            // Both endpoint areas must exist. A missing one throws before the old gate with this
            // id is removed.
            this.findAreaOrThrow(definition, fromAreaId);
            this.findAreaOrThrow(definition, toAreaId);
            // Re-creating a gate with an existing id replaces it, discarding its conditions.
            definition.gates().removeIf(gate -> gate.id().equals(gateId));
            definition.gates().add(DungeonGateDefinition.create(gateId, fromAreaId, toAreaId));
        });
    }

    private int deleteGateCommand(class_2168 source, String dungeonId, String gateId) {
        return this.updateDungeonDefinition(source, dungeonId, definition -> definition.gates().removeIf(gate -> gate.id().equals(gateId)));
    }

    private int setGateBoundsPos1Command(class_2168 source, String dungeonId, String gateId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        this.armSelection(player, SelectionKind.GATE_BOUNDS, dungeonId, gateId, 1);
        source.method_9226(() -> ModTexts.tr("selection.gate_pos1", gateId), false);
        return 1;
    }

    private int setGateBoundsPos2Command(class_2168 source, String dungeonId, String gateId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        this.armSelection(player, SelectionKind.GATE_BOUNDS, dungeonId, gateId, 2);
        source.method_9226(() -> ModTexts.tr("selection.gate_pos2", gateId), false);
        return 1;
    }

    private int clearGateConditionsCommand(class_2168 source, String dungeonId, String gateId) {
        return this.updateDungeonDefinition(source, dungeonId, definition -> this.findGateOrThrow(definition, gateId).setConditions(List.of()));
    }

    private int addGateTrainerConditionCommand(class_2168 source, String dungeonId, String gateId, String trainerId) {
        return this.updateDungeonDefinition(source, dungeonId, definition -> {
            // The trainer must exist before a defeat condition can refer to it.
            this.findTrainerOrThrow(definition, trainerId);
            this.appendGateCondition(this.findGateOrThrow(definition, gateId), DungeonGateConditionDefinition.defeatTrainer(trainerId));
        });
    }

    private int addGateRoleConditionCommand(class_2168 source, String dungeonId, String gateId, String roleName) {
        // An unknown role name throws before the update runs.
        DungeonTrainerRole role = DungeonTrainerRole.valueOf(roleName.toUpperCase(Locale.ROOT));
        return this.updateDungeonDefinition(source, dungeonId, definition -> this.appendGateCondition(this.findGateOrThrow(definition, gateId), DungeonGateConditionDefinition.defeatRole(role)));
    }

    private int addGateCountConditionCommand(class_2168 source, String dungeonId, String gateId, int count) {
        // The count is stored as given, without a range check.
        return this.updateDungeonDefinition(source, dungeonId, definition -> this.appendGateCondition(this.findGateOrThrow(definition, gateId), DungeonGateConditionDefinition.defeatTrainersCount(count)));
    }

    private int addGateFlagConditionCommand(class_2168 source, String dungeonId, String gateId, String flag) {
        return this.updateDungeonDefinition(source, dungeonId, definition -> this.appendGateCondition(this.findGateOrThrow(definition, gateId), DungeonGateConditionDefinition.hasFlag(flag)));
    }

    private int listGatesCommand(class_2168 source, String dungeonId) {
        Optional<DungeonDefinition> optional = this.registry.get(dungeonId);
        if (optional.isEmpty()) {
            source.method_9213(ModTexts.tr("dungeon.not_found", dungeonId));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("gates " + dungeonId + ": "
                + optional.get().gates().stream().map(gate -> gate.id() + "(" + gate.fromAreaId() + "->" + gate.toAreaId() + ", conditions=" + gate.conditions().size() + ")").toList()), false);
        return 1;
    }

    private int addCurrentPartyToPoolCommand(class_2168 source, String dungeonId, String poolTypeName, String entryId, String displayName) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        DungeonTrainerPoolType poolType = DungeonTrainerPoolType.valueOf(poolTypeName.toUpperCase(Locale.ROOT));
        // The party is captured before the update, so an empty party is refused without touching
        // the definition.
        List<DungeonPokemonDefinition> capturedParty = this.captureCurrentParty(player);
        if (capturedParty.isEmpty()) {
            source.method_9213(ModTexts.tr("party.empty"));
            return 0;
        }
        return this.updateDungeonDefinition(source, dungeonId, definition -> {
            List<DungeonTrainerPartyDefinition> pool = this.resolvePool(definition, poolType);
            // An entry with the same id is replaced by the newly captured party.
            pool.removeIf(entry -> entry.id().equals(entryId));
            pool.add(DungeonTrainerPartyDefinition.create(entryId, displayName, capturedParty));
        });
    }

    private int removePoolEntryCommand(class_2168 source, String dungeonId, String poolTypeName, String entryId) {
        DungeonTrainerPoolType poolType = DungeonTrainerPoolType.valueOf(poolTypeName.toUpperCase(Locale.ROOT));
        return this.updateDungeonDefinition(source, dungeonId, definition -> this.resolvePool(definition, poolType).removeIf(entry -> entry.id().equals(entryId)));
    }

    private int listPoolEntriesCommand(class_2168 source, String dungeonId, String poolTypeName) {
        DungeonTrainerPoolType poolType = DungeonTrainerPoolType.valueOf(poolTypeName.toUpperCase(Locale.ROOT));
        Optional<DungeonDefinition> optional = this.registry.get(dungeonId);
        if (optional.isEmpty()) {
            source.method_9213(ModTexts.tr("dungeon.not_found", dungeonId));
            return 0;
        }
        // The pool is read from the current registry copy at the time of the command.
        List<DungeonTrainerPartyDefinition> pool = this.resolvePool(optional.get(), poolType);
        source.method_9226(() -> class_2561.method_43470("pool " + dungeonId + " " + poolType.name().toLowerCase(Locale.ROOT) + ": "
                + pool.stream().map(entry -> entry.id() + "(" + entry.displayName() + ", party=" + entry.party().size() + ")").toList()), false);
        return 1;
    }

    private int createNpcCommand(class_2168 source, String dungeonId, String trainerId, String roleName, String triggerName) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        DungeonTrainerRole role = DungeonTrainerRole.valueOf(roleName.toUpperCase(Locale.ROOT));
        // Mob candidates cannot be placed as single NPCs here and must be created through slots
        // instead.
        if (role == DungeonTrainerRole.MOB_CANDIDATE) {
            source.method_9213(ModTexts.tr("npc.slot_create_required"));
            return 0;
        }
        DungeonEncounterTriggerType trigger = DungeonEncounterTriggerType.valueOf(triggerName.toUpperCase(Locale.ROOT));
        return this.updateDungeonDefinition(source, dungeonId, definition -> {
            definition.trainers().removeIf(trainer -> trainer.id().equals(trainerId));
            // The trainer id also serves as the display name. An existing trainer with this id is
            // replaced, and it is placed at the player's current position.
            definition.trainers().add(DungeonTrainerDefinition.create(trainerId, trainerId, role, trigger, this.currentPosition(player)));
        });
    }
}

package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonGateDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPoolType;
import jp.fenvinia.cobblemondungeon.network.DungeonBuilderActionPayload;
import jp.fenvinia.cobblemondungeon.network.DungeonBuilderStatePayload;
import jp.fenvinia.cobblemondungeon.network.DungeonBuilderStep;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Central server-side state for dungeons: the registry, each player's open edit-mode session and
 * each player's last builder selection. Both maps are keyed by player UUID.
 */
public final class DungeonRuntimeManager {
    private final DungeonRegistry registry = new DungeonRegistry();
    private final Map<UUID, EditModeSession> editModeSessions = new HashMap<>();
    private final Map<UUID, String> builderSelectedDungeonIds = new HashMap<>();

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

    /**
     * withAreaId creates a new record but keeps the same inventory list and range map.
     */
    private record EditModeSession(String dungeonId, List<class_1799> savedInventory, Map<EditRangeKey, EditRangeDraft> pendingRanges, String areaId) {
        private EditModeSession withAreaId(String areaId) {
            return new EditModeSession(this.dungeonId, this.savedInventory, this.pendingRanges, areaId);
        }
    }

    private record EditTool(EditToolKind kind, String targetId, class_1792 item, String name, String description) {
    }

    /**
     * Every builder action needs the manage permission. Unknown actions are ignored without
     * sending any state back.
     */
    private void handleDungeonBuilderActionInternal(class_3222 player, DungeonBuilderActionPayload payload) {
        if (!canUseStaffCommand(player.method_5671(), "cobblemondungeon.command.manage")) {
            player.method_43496(ModTexts.tr("builder.no_permission"));
            return;
        }
        switch (payload.action()) {
            case REFRESH -> {
                rememberBuilderSelection(player, payload.dungeonId());
                sendDungeonBuilderState(player, payload.dungeonId());
            }
            case CREATE_DRAFT -> {
                String createdId = createDraftFromMenu(player);
                if (createdId != null) {
                    builderSelectedDungeonIds.put(player.method_5667(), createdId);
                }
                // createdId may be null. State is still sent, and selection then falls back to the
                // remembered or first dungeon.
                sendDungeonBuilderState(player, createdId);
            }
            case START_NEXT_STEP -> startNextDungeonBuilderStep(player, payload.dungeonId());
            default -> {
            }
        }
    }

    /**
     * The step is recomputed from the stored definition, so the client cannot choose which step
     * runs.
     */
    private void startNextDungeonBuilderStep(class_3222 player, String dungeonId) {
        if (!rememberBuilderSelection(player, dungeonId)) {
            sendDungeonBuilderState(player, null);
            return;
        }
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            sendDungeonBuilderState(player, dungeonId);
            return;
        }
        DungeonBuilderStep step = nextDungeonBuilderStep(definition, validateDefinition(definition));
        switch (step) {
            case CREATE_AREA -> {
                updateDungeonDefinition(player.method_5671(), dungeonId, this::initializeDraftFlow);
                player.method_43496(ModTexts.tr("builder.layout_created"));
                sendDungeonBuilderState(player, dungeonId);
            }
            case CONFIGURE_PARTIES -> {
                DungeonTrainerPoolType poolType = nextBuilderRequiredPool(definition);
                if (poolType != null) {
                    addCurrentPartyToPoolFromEditor(player, dungeonId, poolType);
                }
                sendDungeonBuilderState(player, dungeonId);
            }
            case FIX_VALIDATION -> {
                reportBuilderValidation(player, definition);
                sendDungeonBuilderState(player, dungeonId);
            }
            case TEST_PLAY -> {
                // Edit mode is ended before joining. If the join fails, the builder screen is sent
                // again so the player is not left without a menu.
                stopEditMode(player, false);
                if (!this.join(player, dungeonId)) {
                    sendDungeonBuilderState(player, dungeonId);
                }
            }
            case READY_TO_PUBLISH -> sendDungeonBuilderState(player, dungeonId);
            // All in-world steps land here, including SET_EXIT and PLACE_JOIN_NPC, which have no
            // target.
            default -> startDungeonBuilderWorldStep(player, dungeonId, definition, step);
        }
    }

    private void startDungeonBuilderWorldStep(class_3222 player, String dungeonId, DungeonDefinition definition, DungeonBuilderStep step) {
        String targetId = switch (step) {
            case SET_START -> idOf(firstBuilderStartArea(definition));
            case SET_AREA_BOUNDS -> idOf(firstBuilderAreaMissingBounds(definition));
            case SET_AREA_SPAWN -> idOf(firstBuilderSecondaryAreaMissingSpawn(definition));
            case ADD_TRAINERS -> idOf(firstBuilderExploreAreaNeedingTrainers(definition));
            case PLACE_TRAINER -> idOf(firstBuilderTrainerMissingPosition(definition));
            case SET_GATE_BOUNDS -> idOf(firstBuilderGateMissingBounds(definition));
            default -> null;
        };
        // SET_EXIT and PLACE_JOIN_NPC need no target, so a null targetId is fine for them. For the
        // listed steps, a missing target means the definition no longer has anything to edit, so
        // only the state is refreshed.
        boolean needsTarget = step == DungeonBuilderStep.SET_START
                || step == DungeonBuilderStep.SET_AREA_BOUNDS
                || step == DungeonBuilderStep.SET_AREA_SPAWN
                || step == DungeonBuilderStep.ADD_TRAINERS
                || step == DungeonBuilderStep.PLACE_TRAINER
                || step == DungeonBuilderStep.SET_GATE_BOUNDS;
        if (needsTarget && (targetId == null || targetId.isBlank())) {
            sendDungeonBuilderState(player, dungeonId);
            return;
        }
        if (!startDungeonBuilderWorldEditMode(player, dungeonId, step, targetId)) {
            sendDungeonBuilderState(player, dungeonId);
        }
    }

    /**
     * Any current session is stopped before the snapshot is taken. Without this, put() would
     * replace an existing session and drop its savedInventory.
     */
    private boolean startDungeonBuilderWorldEditMode(class_3222 player, String dungeonId, DungeonBuilderStep step, String targetId) {
        if (registry.get(dungeonId).isEmpty()) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return false;
        }
        stopEditMode(player, false);
        List<class_1799> savedInventory = snapshotInventory(player);
        // LinkedHashMap keeps pending range drafts in insertion order. The area id starts null;
        // withAreaId sets it later.
        editModeSessions.put(player.method_5667(), new EditModeSession(dungeonId, savedInventory, new LinkedHashMap<>(), null));
        player.method_31548().method_5448();
        installDungeonBuilderStepTools(player, dungeonId, step, targetId);
        player.method_31548().method_5431();
        player.method_43496(ModTexts.tr("builder.world_mode_started"));
        // The hint key comes from the enum name in lower case. SET_AREA_BOUNDS becomes
        // "builder.world_hint.set_area_bounds", so renaming a step needs a matching text key.
        // Locale.ROOT keeps the case mapping independent of the server locale.
        player.method_43496(ModTexts.tr("builder.world_hint." + step.name().toLowerCase(Locale.ROOT)));
        return true;
    }

    /**
     * RETURN_TO_BUILDER is always added last. Range steps add SAVE_RANGES after their selection
     * tool. Steps with no case here get only the return tool.
     */
    private void installDungeonBuilderStepTools(class_3222 player, String dungeonId, DungeonBuilderStep step, String targetId) {
        List<EditTool> tools = new ArrayList<>();
        switch (step) {
            case SET_START -> tools.add(new EditTool(
                    EditToolKind.AREA_SPAWN,
                    targetId,
                    class_1802.field_8839,
                    "開始地点を置く: " + targetId,
                    "最初のエリアの到着地点にしたいブロックを右クリックします。"
            ));
            case SET_AREA_BOUNDS -> {
                tools.add(new EditTool(
                        EditToolKind.AREA_BOUNDS,
                        targetId,
                        class_1802.field_8771,
                        "エリア範囲を選ぶ: " + targetId,
                        "左クリックで1点目、右クリックで2点目を選びます。"
                ));
                tools.add(new EditTool(
                        EditToolKind.SAVE_RANGES,
                        null,
                        class_1802.field_8687,
                        "範囲を保存",
                        "空中で右クリックして選択した範囲を保存します。"
                ));
            }
            case SET_AREA_SPAWN -> tools.add(new EditTool(
                    EditToolKind.AREA_SPAWN,
                    targetId,
                    class_1802.field_8686,
                    "エリア到着地点を置く: " + targetId,
                    "到着地点にしたいブロックを右クリックします。"
            ));
            case ADD_TRAINERS -> tools.add(new EditTool(
                    EditToolKind.EXPLORE_SPAWN,
                    targetId,
                    class_1802.field_22420,
                    "探索トレーナーを置く: " + targetId,
                    "異なる場所を2回以上右クリックしてトレーナー候補を置きます。"
            ));
            case PLACE_TRAINER -> tools.add(new EditTool(
                    EditToolKind.TRAINER_POS,
                    targetId,
                    class_1802.field_8694,
                    "トレーナーを置く: " + targetId,
                    "トレーナーを配置したいブロックを右クリックします。"
            ));
            case SET_GATE_BOUNDS -> {
                tools.add(new EditTool(
                        EditToolKind.GATE_BOUNDS,
                        targetId,
                        class_1802.field_8594,
                        "ゲート範囲を選ぶ: " + targetId,
                        "左クリックで1点目、右クリックで2点目を選びます。"
                ));
                tools.add(new EditTool(
                        EditToolKind.SAVE_RANGES,
                        null,
                        class_1802.field_8687,
                        "範囲を保存",
                        "空中で右クリックして選択した範囲を保存します。"
                ));
            }
            case SET_EXIT -> tools.add(new EditTool(EditToolKind.EXIT, null, class_1802.field_8197, "出口を置く", "出口にしたいブロックを右クリックします。"));
            case PLACE_JOIN_NPC -> tools.add(new EditTool(EditToolKind.JOIN_NPC, null, class_1802.field_8575, "入場NPCを置く", "NPCを置きたいブロックを右クリックします。"));
            default -> {
            }
        }
        tools.add(new EditTool(EditToolKind.RETURN_TO_BUILDER, null, class_1802.field_8674, "ビルダーへ戻る", "空中で右クリックすると進捗を更新して戻ります。"));
        installEditTools(player, dungeonId, tools);
    }

    private void reportBuilderValidation(class_3222 player, DungeonDefinition definition) {
        DungeonValidationResult validation = validateDefinition(definition);
        if (validation.isValid()) {
            player.method_43496(ModTexts.tr("dungeon.validation_ok", definition.id()));
            return;
        }
        player.method_43496(ModTexts.tr("dungeon.validation_failed", definition.id(), validation.errors().size(), validation.warnings().size()));
        // The header reports the full counts, but at most three errors and three warnings are
        // listed.
        validation.errors().stream().limit(3).forEach(error -> player.method_43496(class_2561.method_43470("[ERROR] " + error)));
        validation.warnings().stream().limit(3).forEach(warning -> player.method_43496(class_2561.method_43470("[WARN] " + warning)));
    }

    /**
     * A null or blank id fails silently, while an unknown id sends a message. The selection is
     * stored only when the id exists.
     */
    private boolean rememberBuilderSelection(class_3222 player, String dungeonId) {
        if (dungeonId == null || dungeonId.isBlank()) {
            return false;
        }
        if (registry.get(dungeonId).isEmpty()) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return false;
        }
        builderSelectedDungeonIds.put(player.method_5667(), dungeonId);
        return true;
    }

    /**
     * Sorting by id keeps the summary order stable and decides which dungeon the first-entry
     * fallback picks.
     */
    private void sendDungeonBuilderState(class_3222 player, String preferredDungeonId) {
        List<DungeonDefinition> definitions = registry.all().stream()
                .sorted(Comparator.comparing(DungeonDefinition::id))
                .toList();
        String selectedId = resolveBuilderSelectedId(player, definitions, preferredDungeonId);
        List<DungeonBuilderStatePayload.DungeonSummary> summaries = definitions.stream()
                .map(this::createDungeonBuilderSummary)
                .toList();
        ServerPlayNetworking.send(player, new DungeonBuilderStatePayload(summaries, selectedId));
    }

    /**
     * Selection priority is the preferred id, then the remembered id, then the first id by sort
     * order, then "" when no dungeons exist. The remembered entry is removed on "" so a deleted
     * dungeon is not selected again.
     */
    private String resolveBuilderSelectedId(class_3222 player, List<DungeonDefinition> definitions, String preferredDungeonId) {
        String rememberedId = builderSelectedDungeonIds.get(player.method_5667());
        String selectedId = findBuilderDungeonId(definitions, preferredDungeonId)
                .or(() -> findBuilderDungeonId(definitions, rememberedId))
                .or(() -> definitions.stream().findFirst().map(DungeonDefinition::id))
                .orElse("");
        if (selectedId.isBlank()) {
            builderSelectedDungeonIds.remove(player.method_5667());
        } else {
            builderSelectedDungeonIds.put(player.method_5667(), selectedId);
        }
        return selectedId;
    }

    /**
     * Matches are exact, and a candidate counts only if that id is among the given definitions.
     */
    private Optional<String> findBuilderDungeonId(List<DungeonDefinition> definitions, String candidate) {
        if (candidate == null || candidate.isBlank()) {
            return Optional.empty();
        }
        return definitions.stream()
                .map(DungeonDefinition::id)
                .filter(candidate::equals)
                .findFirst();
    }

    /**
     * Validation runs once and is reused for the step. A join NPC counts as placed only with a
     * non-blank entity UUID. The party count adds up the mob, miniboss and boss pools.
     */
    private DungeonBuilderStatePayload.DungeonSummary createDungeonBuilderSummary(DungeonDefinition definition) {
        DungeonValidationResult validation = validateDefinition(definition);
        boolean hasStart = resolveJoinPosition(definition) != null;
        boolean hasJoinNpc = definition.joinNpc().entityUuid() != null && !definition.joinNpc().entityUuid().isBlank();
        int partyCount = definition.mobTrainerPool().size() + definition.minibossTrainerPool().size() + definition.bossTrainerPool().size();
        return new DungeonBuilderStatePayload.DungeonSummary(
                definition.id(),
                definition.world(),
                definition.areas().size(),
                definition.gates().size(),
                DungeonTrainerResolver.effectiveTrainers(definition).size(),
                partyCount,
                hasStart,
                definition.exit() != null,
                hasJoinNpc,
                validation.errors().size(),
                validation.warnings().size(),
                this.nextDungeonBuilderStep(definition, validation),
                builderValidationHint(validation)
        );
    }

    /**
     * The order of these checks is the builder's step order. Each check assumes the earlier ones
     * passed. For example, start spawn is only asked for once every area has bounds, and gate
     * bounds only once an exit exists. TEST_PLAY is returned only when validation has neither
     * errors nor warnings. READY_TO_PUBLISH is never returned here.
     */
    private DungeonBuilderStep nextDungeonBuilderStep(DungeonDefinition definition, DungeonValidationResult validation) {
        if (definition.areas().isEmpty()) {
            return DungeonBuilderStep.CREATE_AREA;
        }
        if (firstBuilderAreaMissingBounds(definition) != null) {
            return DungeonBuilderStep.SET_AREA_BOUNDS;
        }
        DungeonAreaDefinition startArea = firstBuilderStartArea(definition);
        if (startArea != null && startArea.spawn() == null) {
            return DungeonBuilderStep.SET_START;
        }
        if (firstBuilderSecondaryAreaMissingSpawn(definition) != null) {
            return DungeonBuilderStep.SET_AREA_SPAWN;
        }
        if (firstBuilderExploreAreaNeedingTrainers(definition) != null) {
            return DungeonBuilderStep.ADD_TRAINERS;
        }
        if (firstBuilderTrainerMissingPosition(definition) != null) {
            return DungeonBuilderStep.PLACE_TRAINER;
        }
        if (nextBuilderRequiredPool(definition) != null) {
            return DungeonBuilderStep.CONFIGURE_PARTIES;
        }
        if (definition.exit() == null) {
            return DungeonBuilderStep.SET_EXIT;
        }
        if (firstBuilderGateMissingBounds(definition) != null) {
            return DungeonBuilderStep.SET_GATE_BOUNDS;
        }
        if (definition.joinNpc().entityUuid() == null || definition.joinNpc().entityUuid().isBlank()) {
            return DungeonBuilderStep.PLACE_JOIN_NPC;
        }
        if (validation.hasErrors() || validation.hasWarnings()) {
            return DungeonBuilderStep.FIX_VALIDATION;
        }
        return DungeonBuilderStep.TEST_PLAY;
    }

    private DungeonAreaDefinition firstBuilderAreaMissingBounds(DungeonDefinition definition) {
        return definition.areas().stream()
                .filter(area -> area.bounds() == null)
                .findFirst()
                .orElse(null);
    }

    /**
     * Uses the first valid flow area, otherwise the first listed area. Returns null only when
     * there are no areas.
     */
    private DungeonAreaDefinition firstBuilderStartArea(DungeonDefinition definition) {
        DungeonAreaDefinition firstFlowArea = firstValidFlowArea(definition);
        if (firstFlowArea != null) {
            return firstFlowArea;
        }
        return definition.areas().isEmpty() ? null : definition.areas().get(0);
    }

    /**
     * The start area is excluded by id. If there is no start area, every area is considered.
     */
    private DungeonAreaDefinition firstBuilderSecondaryAreaMissingSpawn(DungeonDefinition definition) {
        DungeonAreaDefinition startArea = firstBuilderStartArea(definition);
        return definition.areas().stream()
                .filter(area -> startArea == null || !Objects.equals(area.id(), startArea.id()))
                .filter(area -> area.spawn() == null)
                .findFirst()
                .orElse(null);
    }

    /**
     * An EXPLORE area needs at least two mob-candidate trainers, which matches the "2回以上" tool
     * hint. Counting uses effective trainers, not only the trainers stored on the definition.
     */
    private DungeonAreaDefinition firstBuilderExploreAreaNeedingTrainers(DungeonDefinition definition) {
        return definition.areas().stream()
                .filter(area -> area.type() == DungeonAreaType.EXPLORE)
                .filter(area -> builderMobCandidateCount(definition, area.id()) < 2)
                .findFirst()
                .orElse(null);
    }

    private long builderMobCandidateCount(DungeonDefinition definition, String areaId) {
        return DungeonTrainerResolver.effectiveTrainers(definition).stream()
                .filter(trainer -> trainer.role().isMobCandidate())
                .filter(trainer -> Objects.equals(areaId, trainer.areaId()))
                .count();
    }

    /**
     * Only trainers stored on the definition are checked here, unlike the effective-trainer count
     * used for explore areas.
     */
    private DungeonTrainerDefinition firstBuilderTrainerMissingPosition(DungeonDefinition definition) {
        return definition.trainers().stream()
                .filter(trainer -> trainer.position() == null)
                .findFirst()
                .orElse(null);
    }

    /**
     * A gate counts as missing bounds when its trigger area is null.
     */
    private DungeonGateDefinition firstBuilderGateMissingBounds(DungeonDefinition definition) {
        return definition.gates().stream()
                .filter(gate -> gate.triggerArea() == null)
                .findFirst()
                .orElse(null);
    }

}

package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.PokemonStats;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonBattleLevelMode;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonExploreSlotDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonGateConditionDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonGateDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonJoinConditionDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonJoinConditionType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPokemonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPosition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonScoreboardComparison;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonStatSpread;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPartyDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPoolType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerRole;
import net.minecraft.class_266;
import net.minecraft.class_2995;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class DungeonRuntimeManager {
    private MinecraftServer currentServer;

    // Find the explore slot definition by id across all areas
    private DungeonExploreSlotDefinition findExploreSlot(DungeonDefinition definition, String slotId) {
        for (DungeonAreaDefinition area : definition.areas()) {
            for (DungeonExploreSlotDefinition slot : area.exploreSlots()) {
                // A slot with a null id never matches. The first match in area order wins, and
                // null is returned when no slot has the id.
                if (slot.id() != null && slot.id().equals(slotId)) {
                    return slot;
                }
            }
        }
        return null;
    }

    // Find the effective trainer whose id matches the slot id
    private DungeonTrainerDefinition materializeSlotTrainer(DungeonDefinition definition, DungeonExploreSlotDefinition slot) {
        if (slot == null) {
            return null;
        }

        // The trainer whose id equals the slot id is returned, and the first such trainer wins.
        // The result is null when no effective trainer shares the id.
        for (DungeonTrainerDefinition trainer : DungeonTrainerResolver.effectiveTrainers(definition)) {
            if (trainer.id().equals(slot.id())) {
                return trainer;
            }
        }

        return null;
    }

    private List<DungeonTrainerPartyDefinition> resolvePool(DungeonDefinition definition, DungeonTrainerPoolType poolType) {
        // The switch covers every pool type, so a null poolType throws instead of returning a
        // list.
        return switch (poolType) {
            case MOB -> definition.mobTrainerPool();
            case MINIBOSS -> definition.minibossTrainerPool();
            case BOSS -> definition.bossTrainerPool();
        };
    }

    private List<DungeonPokemonDefinition> captureCurrentParty(class_3222 player) {
        List<DungeonPokemonDefinition> result = new ArrayList<>();
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // Empty party slots are skipped, so positions in the result do not line up with party slot
        // indexes.
        for (int i = 0; i < party.size(); i++) {
            Pokemon pokemon = party.get(i);
            if (pokemon == null) {
                continue;
            }
            result.add(capturePokemon(pokemon));
        }
        return result;
    }

    private List<Pokemon> currentPartyPokemon(class_3222 player) {
        List<Pokemon> result = new ArrayList<>();
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int i = 0; i < party.size(); i++) {
            Pokemon pokemon = party.get(i);
            if (pokemon == null) {
                continue;
            }
            result.add(pokemon);
        }
        return result;
    }

    private DungeonPokemonDefinition capturePokemon(Pokemon pokemon) {
        DungeonPokemonDefinition definition = DungeonPokemonDefinition.create();
        // The species is stored by resource identifier when one exists. Otherwise its name is
        // used.
        definition.setSpecies(pokemon.getSpecies().getResourceIdentifier() != null
                ? pokemon.getSpecies().getResourceIdentifier().toString()
                : pokemon.getSpecies().getName());
        definition.setLevel(pokemon.getLevel());
        // Ability and nature are set only when present. Otherwise the definition keeps whatever
        // create() gave it.
        if (pokemon.getAbility() != null) {
            definition.setAbility(pokemon.getAbility().getName());
        }
        if (pokemon.getNature() != null && pokemon.getNature().getName() != null) {
            definition.setNature(pokemon.getNature().getName().toString());
        }
        if (!pokemon.getHeldItem$common().method_7960()) {
            definition.setHeldItem(class_7923.field_41178.method_10221(pokemon.getHeldItem$common().method_7909()).toString());
        }
        List<String> moves = new ArrayList<>();
        // Null move slots are skipped, so the list can hold fewer moves than there are slots, in
        // the original slot order.
        for (Move move : pokemon.getMoveSet().getMoves()) {
            if (move != null) {
                moves.add(move.getName());
            }
        }
        definition.setMoves(moves);
        definition.setIvs(captureStatSpread(pokemon.getIvs()));
        definition.setEvs(captureStatSpread(pokemon.getEvs()));
        return definition;
    }

    private DungeonStatSpread captureStatSpread(PokemonStats stats) {
        DungeonStatSpread spread = DungeonStatSpread.create();
        // Each stat is read through getOrDefault, so a stat with no stored value still produces a
        // number.
        spread.setHp(stats.getOrDefault(Stats.HP));
        spread.setAttack(stats.getOrDefault(Stats.ATTACK));
        spread.setDefence(stats.getOrDefault(Stats.DEFENCE));
        spread.setSpecialAttack(stats.getOrDefault(Stats.SPECIAL_ATTACK));
        spread.setSpecialDefence(stats.getOrDefault(Stats.SPECIAL_DEFENCE));
        spread.setSpeed(stats.getOrDefault(Stats.SPEED));
        return spread;
    }

    private void appendGateCondition(DungeonGateDefinition gate, DungeonGateConditionDefinition condition) {
        // The conditions are copied into a new list before appending. This works even when the
        // gate's current list cannot be modified, and the setter then replaces the whole list.
        List<DungeonGateConditionDefinition> conditions = new ArrayList<>(gate.conditions());
        conditions.add(condition);
        gate.setConditions(conditions);
    }

    private List<String> evaluateJoinConditionFailures(class_3222 player, DungeonDefinition definition) {
        // The LinkedHashSet drops identical messages while keeping their order. The empty-party
        // failure is always listed first.
        LinkedHashSet<String> failures = new LinkedHashSet<>();

        if (!hasUsableParty(player)) {
            failures.add("Your party must contain at least one Pokemon to enter the dungeon.");
        }

        for (DungeonJoinConditionDefinition condition : definition.joinConditions()) {
            String failure = evaluateJoinConditionFailure(player, condition);
            // A null or blank result means the condition passed.
            if (failure != null && !failure.isBlank()) {
                failures.add(failure);
            }
        }

        return new ArrayList<>(failures);
    }

    private String evaluateJoinConditionFailure(class_3222 player, DungeonJoinConditionDefinition condition) {
        // A null condition, or one without a type, counts as a failure, so it blocks joining
        // instead of being ignored.
        if (condition == null || condition.type() == null) {
            return "Dungeon join condition is invalid.";
        }
        return switch (condition.type()) {
            case SCOREBOARD_COMPARE -> evaluateScoreboardJoinConditionFailure(player, condition);
            case INVENTORY_EMPTY -> isInventoryEmpty(player)
                    ? null
                    : defaultJoinFailureMessage(condition, ModTexts.tr("join_menu.requirements.inventory_empty").getString());
        };
    }

    private boolean isInventoryEmpty(class_3222 player) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            if (!player.method_31548().method_5438(slot).method_7960()) {
                return false;
            }
        }
        return true;
    }

    private String evaluateScoreboardJoinConditionFailure(class_3222 player, DungeonJoinConditionDefinition condition) {
        // A blank objective or a missing comparison is reported as invalid before any scoreboard
        // lookup.
        if (condition.objective() == null || condition.objective().isBlank() || condition.comparison() == null) {
            return "Dungeon join scoreboard condition is invalid.";
        }

        class_2995 scoreboard = player.field_13995.method_3845();
        class_266 objective = scoreboard.method_1170(condition.objective());
        if (objective == null) {
            // A custom failure message replaces this text too, so players may not see which
            // objective is missing.
            return defaultJoinFailureMessage(condition, "Required scoreboard objective was not found: " + condition.objective());
        }

        int currentValue = scoreboard.method_1180(player, objective).method_55409();
        boolean matches = switch (condition.comparison()) {
            case EQUALS -> currentValue == condition.value();
            case GREATER_OR_EQUAL -> currentValue >= condition.value();
            case LESS_OR_EQUAL -> currentValue <= condition.value();
        };

        if (matches) {
            return null;
        }
        return defaultJoinFailureMessage(condition, buildScoreboardJoinFailureMessage(condition, currentValue));
    }

    private String buildScoreboardJoinFailureMessage(DungeonJoinConditionDefinition condition, int currentValue) {
        return "Scoreboard condition not met: "
                + condition.objective()
                + " "
                + describeScoreboardComparison(condition.comparison())
                + " "
                + condition.value()
                + " (current="
                + currentValue
                + ")";
    }

    /**
     * The configured message wins only when it is non-blank. Otherwise the generated text is used.
     */
    private String defaultJoinFailureMessage(DungeonJoinConditionDefinition condition, String fallback) {
        if (condition.failureMessage() != null && !condition.failureMessage().isBlank()) {
            return condition.failureMessage();
        }
        return fallback;
    }

    private String describeJoinConditionForList(DungeonJoinConditionDefinition condition) {
        if (condition == null || condition.type() == null) {
            return "invalid";
        }
        return switch (condition.type()) {
            case SCOREBOARD_COMPARE -> "scoreboard_compare("
                    + condition.objective()
                    + " "
                    + describeScoreboardComparison(condition.comparison())
                    + " "
                    + condition.value()
                    + (condition.failureMessage() == null || condition.failureMessage().isBlank() ? "" : ", message=" + condition.failureMessage())
                    + ")";
            case INVENTORY_EMPTY -> "inventory_empty"
                    + (condition.failureMessage() == null || condition.failureMessage().isBlank() ? "" : "(message=" + condition.failureMessage() + ")");
        };
    }

    private String describeScoreboardComparison(DungeonScoreboardComparison comparison) {
        // A null comparison is shown as "?" so describing a broken condition does not throw.
        if (comparison == null) {
            return "?";
        }
        return switch (comparison) {
            case EQUALS -> "==";
            case GREATER_OR_EQUAL -> ">=";
            case LESS_OR_EQUAL -> "<=";
        };
    }

    private DungeonValidationResult validateDefinition(DungeonDefinition definition) {
        DungeonValidationResult result = new DungeonValidationResult();
        if (definition == null) {
            result.addError("Dungeon definition is missing.");
            return result;
        }

        DungeonPosition joinPosition = resolveJoinPosition(definition);
        if (joinPosition == null) {
            result.addError("Dungeon entry is missing and the first flow area has no spawn.");
        } else {
            DungeonAreaDefinition firstFlowArea = firstValidFlowArea(definition);
            // This warning only fires when a join position was found but the first flow area has
            // no spawn. In that case the position must have come from the dungeon entry.
            if (firstFlowArea != null && firstFlowArea.spawn() == null && definition.entry() != null) {
                result.addWarning("First flow area " + firstFlowArea.id() + " has no spawn. Dungeon entry will be used as a compatibility fallback.");
            }
        }
        if (definition.exit() == null) {
            result.addWarning("Dungeon exit is missing.");
        }
        if (definition.areas().isEmpty()) {
            result.addWarning("No areas are defined.");
        }
        // The effective trainer list is resolved again below. Both calls see the same definition,
        // so the warning and the pool checks agree.
        if (DungeonTrainerResolver.effectiveTrainers(definition).isEmpty()) {
            result.addWarning("No trainers are defined.");
        }
        // This error fires only when every area lacks a usable id. The per-area loop below also
        // reports each missing id, so both errors can appear together.
        if (!definition.areas().isEmpty()
                && definition.areas().stream().noneMatch(area -> area.id() != null && !area.id().isBlank())) {
            result.addError("Dungeon areas are invalid.");
        }
        validateFlowDefinition(definition, result);

        String trainerAreaFailure = validateTrainerAreaAssignments(definition);
        if (trainerAreaFailure != null) {
            result.addError(trainerAreaFailure);
        }

        List<DungeonTrainerDefinition> effectiveTrainers = DungeonTrainerResolver.effectiveTrainers(definition);
        // Mob candidates with a null or blank area id are counted together under "<unassigned>".
        // That key only matches an area whose id is literally "<unassigned>". The LinkedHashMap
        // keeps areas in first-seen trainer order, so errors come out in that order.
        Map<String, Long> mobCandidatesByArea = effectiveTrainers.stream()
                .filter(trainer -> trainer.role().isMobCandidate())
                .collect(Collectors.groupingBy(
                        trainer -> trainer.areaId() == null || trainer.areaId().isBlank() ? "<unassigned>" : trainer.areaId(),
                        LinkedHashMap::new,
                        Collectors.counting()
                ));

        for (Map.Entry<String, Long> entry : mobCandidatesByArea.entrySet()) {
            // Only areas that have at least one mob candidate appear in the map. An area with no
            // candidates at all never triggers this error.
            if (entry.getValue() < 2) {
                result.addError("Area " + entry.getKey() + " requires at least 2 mob candidates.");
            }
        }

        for (DungeonAreaDefinition area : definition.areas()) {
            if (area.type() != DungeonAreaType.EXPLORE || area.healCount() <= 0) {
                continue;
            }
            long candidateCount = mobCandidatesByArea.getOrDefault(area.id(), 0L);
            // Each explore area keeps at least two mob candidates that cannot be turned into
            // heals, so heals are capped at candidates minus 2 and never go below 0. For example,
            // 5 candidates allow 3 heals, and 1 or 2 candidates allow none. An area with no
            // candidates falls to 0 through getOrDefault.
            int maxHealCount = Math.max(0, (int) (candidateCount - 2));
            if (area.healCount() > maxHealCount) {
                result.addError("Area " + area.id() + " healCount is " + area.healCount() + " but max assignable is " + maxHealCount + ".");
            }
        }

        long requiredMobPool = countRequiredMobPoolEntries(definition);
        if (!hasEnoughPoolEntries(definition.mobTrainerPool(), requiredMobPool)) {
            result.addError("Mob trainer pool does not have enough entries. Required=" + requiredMobPool + ", actual=" + definition.mobTrainerPool().size());
        }

        // Trainers flagged as Cobblemon bosses draw nothing from the pools, so they do not raise
        // the required pool size.
        long requiredMinibossPool = effectiveTrainers.stream().filter(trainer -> trainer.role() == DungeonTrainerRole.MINIBOSS && !trainer.isCobblemonBoss()).count();
        if (!hasEnoughPoolEntries(definition.minibossTrainerPool(), requiredMinibossPool)) {
            result.addError("Miniboss trainer pool does not have enough entries. Required=" + requiredMinibossPool + ", actual=" + definition.minibossTrainerPool().size());
        }

        long requiredBossPool = effectiveTrainers.stream().filter(trainer -> trainer.role() == DungeonTrainerRole.BOSS && !trainer.isCobblemonBoss()).count();
        if (!hasEnoughPoolEntries(definition.bossTrainerPool(), requiredBossPool)) {
            result.addError("Boss trainer pool does not have enough entries. Required=" + requiredBossPool + ", actual=" + definition.bossTrainerPool().size());
        }

        for (DungeonAreaDefinition area : definition.areas()) {
            if (area.id() == null || area.id().isBlank()) {
                result.addError("An area is missing id.");
                continue;
            }
            if (area.spawn() == null) {
                result.addWarning("Area " + area.id() + " is missing spawn.");
            }
        }

        for (DungeonGateDefinition gate : definition.gates()) {
            DungeonAreaDefinition destination = findArea(definition, gate.toAreaId());
            if (destination == null) {
                result.addError("Gate " + gate.id() + " destination area was not found: " + gate.toAreaId());
                continue;
            }
            // A missing spawn on a gate destination is an error, while a missing spawn on an area
            // by itself is only a warning.
            if (destination.spawn() == null) {
                result.addError("Gate " + gate.id() + " destination area is missing spawn: " + destination.id());
            }
            if (gate.triggerArea() == null) {
                result.addWarning("Gate " + gate.id() + " has no Gate Bounds / trigger area. Set Gate Bounds in the from-area editor.");
            }
        }

        // Without a current server the world cannot be resolved. It is then reported as not found,
        // and the scoreboard objective checks below are skipped.
        if (currentServer == null || resolveLevel(currentServer, definition.world()) == null) {
            result.addError("Dungeon world not found: " + definition.world());
        }

        for (DungeonJoinConditionDefinition condition : definition.joinConditions()) {
            if (condition == null || condition.type() == null) {
                result.addError("A join condition is invalid.");
                continue;
            }
            if (condition.type() == DungeonJoinConditionType.SCOREBOARD_COMPARE && currentServer != null) {
                class_266 objective = currentServer.method_3845().method_1170(condition.objective());
                if (objective == null) {
                    // A missing objective is only a warning here. At join time the same condition
                    // fails and blocks entry.
                    result.addWarning("Scoreboard objective not found for join condition: " + condition.objective());
                }
            }
        }

        return result;
    }

    private void validateFlowDefinition(DungeonDefinition definition, DungeonValidationResult result) {
        if (definition.areas().isEmpty()) {
            return;
        }

        // Null and blank ids are dropped before lookup, so they produce neither a missing-area
        // warning nor a flow entry.
        List<String> configuredFlow = definition.flowAreaIds().stream()
                .filter(Objects::nonNull)
                .filter(areaId -> !areaId.isBlank())
                .toList();
        if (configuredFlow.isEmpty()) {
            result.addWarning("Dungeon flow is not configured. Initial area will fall back to explore_1, entry bounds, or first area.");
            return;
        }

        List<DungeonAreaDefinition> validFlowAreas = new ArrayList<>();
        Set<String> seenAreaIds = new HashSet<>();
        for (String areaId : configuredFlow) {
            DungeonAreaDefinition area = findArea(definition, areaId);
            if (area == null) {
                result.addWarning("Dungeon flow references missing area: " + areaId);
                continue;
            }
            // A duplicate area is only warned about and is still added. The first and last checks
            // below therefore count repeated areas too.
            if (!seenAreaIds.add(areaId)) {
                result.addWarning("Dungeon flow contains duplicate area: " + areaId);
            }
            validFlowAreas.add(area);
        }

        if (validFlowAreas.isEmpty()) {
            result.addWarning("Dungeon flow has no valid areas. Initial area will fall back to explore_1, entry bounds, or first area.");
            return;
        }

        // With a single valid flow area, that one area is checked both as the first area (EXPLORE)
        // and as the last (BOSS).
        DungeonAreaDefinition first = validFlowAreas.get(0);
        if (first.type() != DungeonAreaType.EXPLORE) {
            result.addWarning("Dungeon flow starts with " + first.id() + " (" + first.type().name() + "), but the first area should be EXPLORE.");
        }

        DungeonAreaDefinition last = validFlowAreas.get(validFlowAreas.size() - 1);
        if (last.type() != DungeonAreaType.BOSS) {
            result.addWarning("Dungeon flow ends with " + last.id() + " (" + last.type().name() + "), but the last area should be BOSS.");
        }
    }

    private boolean hasUsableParty(class_3222 player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int i = 0; i < party.size(); i++) {
            // One non-null slot is enough for a usable party.
            if (party.get(i) != null) {
                return true;
            }
        }
        return false;
    }

    // Reject fixed-level join when a party Pokemon's level is lower than the fixed level
    private String validateFixedLevelJoin(class_3222 player, DungeonDefinition definition) {
        // Outside FIXED mode, party levels are not checked at all.
        if (definition.battleLevelMode() != DungeonBattleLevelMode.FIXED) {
            return null;
        }

        int fixedLevel = definition.fixedLevel();
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int i = 0; i < party.size(); i++) {
            Pokemon pokemon = party.get(i);
            // Empty party slots are skipped. Any level below the fixed level rejects the join, and
            // higher levels are allowed. Only the first failure is reported.
            if (pokemon != null && pokemon.getLevel() < fixedLevel) {
                return "Fixed level mode requires all party Pokemon to be Lv." + fixedLevel + " or higher.";
            }
        }
        return null;
    }
}

package jp.fenvinia.cobblemondungeon.dungeon.runtime;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import jp.fenvinia.cobblemondungeon.Cobblemondungeon;
import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonEncounterTriggerType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonGateDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPokemonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerRole;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_747;

public final class DungeonRuntimeManager {
    private final DungeonRegistry registry = new DungeonRegistry();
    private final Map<UUID, EditModeSession> editModeSessions = new HashMap<>();

    private record EditModeSession(String dungeonId, List<class_1799> savedInventory,
            Map<EditRangeKey, EditRangeDraft> pendingRanges, String areaId) {
        private EditModeSession withAreaId(String areaId) {
            return new EditModeSession(dungeonId, savedInventory, pendingRanges, areaId);
        }
    }

    private void initializeDraftFlow(DungeonDefinition definition) {
        if (definition.areas().isEmpty()) {
            definition.areas().add(DungeonAreaDefinition.create("explore_1", DungeonAreaType.EXPLORE));
            definition.areas().add(DungeonAreaDefinition.create("boss_area", DungeonAreaType.BOSS));
        }

        if (definition.gates().isEmpty() && findArea(definition, "explore_1") != null
                && findArea(definition, "boss_area") != null) {
            definition.gates().add(DungeonGateDefinition.create("gate_explore_1_to_boss_area", "explore_1", "boss_area"));
        }

        if (definition.flowAreaIds().isEmpty() && findArea(definition, "explore_1") != null
                && findArea(definition, "boss_area") != null) {
            definition.setFlowAreaIds(List.of("explore_1", "boss_area"));
        }

        for (DungeonAreaDefinition area : definition.areas()) {
            if (area.type() == DungeonAreaType.BOSS || area.type() == DungeonAreaType.MINIBOSS) {
                ensureAreaBossTrainer(definition, area);
            }
        }
    }

    private void openAreaSettingsMenu(class_3222 player, String dungeonId, String areaId) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        DungeonAreaDefinition area = findAreaOrThrow(definition, areaId);
        DungeonTrainerDefinition bossTrainer = area.type() == DungeonAreaType.EXPLORE
                ? null
                : ensureAreaBossTrainer(definition, area);
        if (area.type() != DungeonAreaType.EXPLORE) {
            registry.save(definition);
        }
        int maxHealCount = maxAssignableHealCount(definition, areaId);
        player.method_17355(new class_747((containerId, inventory, ignored) -> new DungeonAreaSettingsMenu(containerId, inventory, area, bossTrainer, maxHealCount, healCount -> {
            player.method_7346();
            setAreaHealCountFromEditor(player, dungeonId, areaId, healCount);
            openAreaSettingsMenu(player, dungeonId, areaId);
        }, () -> {
            player.method_7346();
            setAreaBossToNpc(player, dungeonId, areaId);
            openAreaSettingsMenu(player, dungeonId, areaId);
        }, () -> {
            player.method_7346();
            openBossPokemonSelectionMenu(player, dungeonId, areaId);
        }, hpPhases -> {
            player.method_7346();
            setAreaBossHpPhases(player, dungeonId, areaId, hpPhases);
            openAreaSettingsMenu(player, dungeonId, areaId);
        }, boostStage -> {
            player.method_7346();
            setAreaBossStatBoostStage(player, dungeonId, areaId, boostStage);
            openAreaSettingsMenu(player, dungeonId, areaId);
        }, () -> {
            player.method_7346();
            switchToAreaEditTools(player, dungeonId, areaId);
        }), class_2561.method_43470("Area Settings: " + areaId)));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.0F);
    }

    private void openBossPokemonSelectionMenu(class_3222 player, String dungeonId, String areaId) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        DungeonAreaDefinition area = findAreaOrThrow(definition, areaId);
        if (area.type() == DungeonAreaType.EXPLORE) {
            player.method_43496(class_2561.method_43470("Cobblemon Boss can only be configured for BOSS or MINIBOSS areas."));
            openAreaSettingsMenu(player, dungeonId, areaId);
            return;
        }
        List<Pokemon> party = currentPartyPokemon(player);
        player.method_17355(new class_747((containerId, inventory, ignored) -> new DungeonBossPokemonSelectionMenu(containerId, inventory, party, index -> {
            player.method_7346();
            if (index >= 0 && index < party.size()) {
                setAreaCobblemonBoss(player, dungeonId, areaId, capturePokemon(party.get(index)));
            }
            openAreaSettingsMenu(player, dungeonId, areaId);
        }, () -> {
            player.method_7346();
            openAreaSettingsMenu(player, dungeonId, areaId);
        }), class_2561.method_43470("Select Boss Pokemon: " + areaId)));
    }

    private void setAreaBossToNpc(class_3222 player, String dungeonId, String areaId) {
        updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            DungeonAreaDefinition area = findAreaOrThrow(definition, areaId);
            DungeonTrainerDefinition trainer = ensureAreaBossTrainer(definition, area);
            trainer.setCobblemonBoss(null);
        });
    }

    private void setAreaCobblemonBoss(class_3222 player, String dungeonId, String areaId, DungeonPokemonDefinition pokemon) {
        updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            DungeonAreaDefinition area = findAreaOrThrow(definition, areaId);
            DungeonTrainerDefinition trainer = ensureAreaBossTrainer(definition, area);
            trainer.setCobblemonBoss(pokemon);
        });
    }

    private void setAreaBossHpPhases(class_3222 player, String dungeonId, String areaId, int hpPhases) {
        updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            DungeonAreaDefinition area = findAreaOrThrow(definition, areaId);
            DungeonTrainerDefinition trainer = ensureAreaBossTrainer(definition, area);
            if (!trainer.isCobblemonBoss()) {
                throw new IllegalStateException("HP phases can only be configured for a Cobblemon Boss.");
            }
            trainer.setBossHpPhases(hpPhases);
        });
    }

    private void setAreaBossStatBoostStage(class_3222 player, String dungeonId, String areaId, int boostStage) {
        updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            DungeonAreaDefinition area = findAreaOrThrow(definition, areaId);
            DungeonTrainerDefinition trainer = ensureAreaBossTrainer(definition, area);
            if (!trainer.isCobblemonBoss()) {
                throw new IllegalStateException("Stat boost can only be configured for a Cobblemon Boss.");
            }
            trainer.setBossStatBoostStage(boostStage);
        });
    }

    private DungeonTrainerDefinition ensureAreaBossTrainer(DungeonDefinition definition, DungeonAreaDefinition area) {
        if (area.type() == DungeonAreaType.EXPLORE) {
            throw new IllegalArgumentException("Boss trainers can only be configured for BOSS or MINIBOSS areas.");
        }
        DungeonTrainerRole role = area.type() == DungeonAreaType.BOSS
                ? DungeonTrainerRole.BOSS
                : DungeonTrainerRole.MINIBOSS;
        DungeonTrainerDefinition existing = definition.trainers().stream()
                .filter(trainer -> Objects.equals(area.id(), trainer.areaId()))
                .filter(trainer -> trainer.role() == role)
                .findFirst()
                .orElse(null);
        if (existing != null) {
            return existing;
        }
        String baseId = area.id() + (role == DungeonTrainerRole.BOSS ? "_boss" : "_miniboss");
        String trainerId = baseId;
        int suffix = 2;
        while (findTrainer(definition, trainerId) != null) {
            trainerId = baseId + "_" + suffix++;
        }
        DungeonTrainerDefinition created = DungeonTrainerDefinition.create(
                trainerId,
                role == DungeonTrainerRole.BOSS ? "Dungeon Boss" : "Dungeon Miniboss",
                role,
                DungeonEncounterTriggerType.INTERACT,
                area.spawn()
        );
        created.setAreaId(area.id());
        definition.trainers().add(created);
        return created;
    }

    private void setAreaHealCountFromEditor(class_3222 player, String dungeonId, String areaId, int healCount) {
        updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            DungeonAreaDefinition area = findAreaOrThrow(definition, areaId);
            if (area.type() != DungeonAreaType.EXPLORE) {
                throw new IllegalArgumentException("Heal NPC count can only be set on EXPLORE areas.");
            }
            definition.setHealCount(0);
            area.setHealCount(Math.min(Math.max(0, healCount), maxAssignableHealCount(definition, areaId)));
        });
    }

    private int maxAssignableHealCount(DungeonDefinition definition, String areaId) {
        long candidateCount = DungeonTrainerResolver.effectiveTrainers(definition).stream()
                .filter(trainer -> trainer.role().isMobCandidate())
                .filter(trainer -> Objects.equals(areaId, trainer.areaId()))
                .count();
        return Math.max(0, (int) candidateCount - 2);
    }

    private String addAreaFromEditor(class_3222 player, String dungeonId, DungeonAreaType type) {
        String areaId = nextAreaId(dungeonId, type);
        String createdAreaId = areaId;
        int result = updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            DungeonAreaDefinition area = DungeonAreaDefinition.create(createdAreaId, type);
            definition.areas().add(area);
            if (type == DungeonAreaType.BOSS || type == DungeonAreaType.MINIBOSS) {
                ensureAreaBossTrainer(definition, area);
            }
        });
        return result > 0 ? createdAreaId : null;
    }

    private void openGateSourceMenu(class_3222 player, String dungeonId) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        player.method_17355(new class_747((containerId, inventory, ignored) -> new DungeonGateSourceMenu(containerId, inventory, definition, fromAreaId -> {
            player.method_7346();
            openGateTargetMenu(player, dungeonId, fromAreaId);
        }, () -> {
            player.method_7346();
            openAreaEditorMenu(player, dungeonId);
        }), class_2561.method_43470("Create Gate: Select From Area")));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.0F);
    }

    private void openGateOverviewMenu(class_3222 player, String dungeonId, int page) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        player.method_17355(new class_747((containerId, inventory, ignored) -> new DungeonGateOverviewMenu(containerId, inventory, definition, page, fromAreaId -> {
            player.method_7346();
            switchToAreaEditTools(player, dungeonId, fromAreaId);
        }, () -> {
            player.method_7346();
            openAreaEditorMenu(player, dungeonId);
        }, targetPage -> {
            player.method_7346();
            openGateOverviewMenu(player, dungeonId, targetPage);
        }), class_2561.method_43470("Gate Overview: " + dungeonId)));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.0F);
    }

    private void openDungeonFlowAreaPickerMenu(class_3222 player, String dungeonId, int flowIndex) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        player.method_17355(new class_747((containerId, inventory, ignored) -> new DungeonFlowAreaPickerMenu(containerId, inventory, definition, flowIndex, areaId -> {
            player.method_7346();
            setFlowAreaAtIndex(player, dungeonId, flowIndex, areaId);
            openDungeonFlowMenu(player, dungeonId);
        }, () -> {
            player.method_7346();
            openDungeonFlowMenu(player, dungeonId);
        }), class_2561.method_43470("Choose Flow Area: slot " + (flowIndex + 1))));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.0F);
    }

    private void setFlowAreaAtIndex(class_3222 player, String dungeonId, int flowIndex, String areaId) {
        try {
            updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
                findAreaOrThrow(definition, areaId);
                List<String> flow = new ArrayList<>(definition.flowAreaIds());
                while (flow.size() <= flowIndex) {
                    flow.add(null);
                }
                for (int index = 0; index < flow.size(); index++) {
                    if (index != flowIndex && areaId.equals(flow.get(index))) {
                        flow.set(index, null);
                    }
                }
                flow.set(flowIndex, areaId);
                definition.setFlowAreaIds(flow);
                rebuildFlowGates(definition);
            });
            player.method_43496(class_2561.method_43470("Updated dungeon flow slot " + (flowIndex + 1) + " to " + areaId + "."));
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to update dungeon flow {} slot {}", dungeonId, flowIndex, exception);
            player.method_43496(ModTexts.tr("selection.failed", exception.getMessage()));
        }
    }

    private void rebuildFlowGates(DungeonDefinition definition) {
        List<String> compactFlow = definition.flowAreaIds().stream()
                .filter(Objects::nonNull)
                .filter(areaId -> !areaId.isBlank())
                .filter(areaId -> findArea(definition, areaId) != null)
                .toList();
        Set<String> flowAreaSet = new HashSet<>(compactFlow);
        Set<String> adjacentRoutes = new HashSet<>();
        for (int index = 0; index + 1 < compactFlow.size(); index++) {
            adjacentRoutes.add(routeKey(compactFlow.get(index), compactFlow.get(index + 1)));
        }
        definition.gates().removeIf(gate -> flowAreaSet.contains(gate.fromAreaId())
                && flowAreaSet.contains(gate.toAreaId())
                && !adjacentRoutes.contains(routeKey(gate.fromAreaId(), gate.toAreaId())));
        for (int index = 0; index + 1 < compactFlow.size(); index++) {
            String fromAreaId = compactFlow.get(index);
            String toAreaId = compactFlow.get(index + 1);
            boolean exists = definition.gates().stream()
                    .anyMatch(gate -> fromAreaId.equals(gate.fromAreaId()) && toAreaId.equals(gate.toAreaId()));
            if (!exists) {
                definition.gates().add(DungeonGateDefinition.create(nextGateId(definition, fromAreaId, toAreaId), fromAreaId, toAreaId));
            }
        }
    }

    // NUL separator keeps from/to pairs distinct regardless of the characters in area ids.
    private String routeKey(String fromAreaId, String toAreaId) {
        return fromAreaId + "\u0000" + toAreaId;
    }

    private void openDungeonFlowMenu(class_3222 player, String dungeonId) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        player.method_17355(new class_747((containerId, inventory, ignored) -> new DungeonFlowMenu(containerId, inventory, definition, flowIndex -> {
            player.method_7346();
            openDungeonFlowAreaPickerMenu(player, dungeonId, flowIndex);
        }, () -> {
            player.method_7346();
            openAreaEditorMenu(player, dungeonId);
        }), class_2561.method_43470("Dungeon Flow: " + dungeonId)));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.0F);
    }

    private void openPartyPoolEditorMenu(class_3222 player, String dungeonId, int page) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        player.method_17355(new class_747((containerId, inventory, ignored) -> new DungeonPartyPoolEditorMenu(containerId, inventory, definition, page, type -> {
            player.method_7346();
            addCurrentPartyToPoolFromEditor(player, dungeonId, type);
            openPartyPoolEditorMenu(player, dungeonId, page);
        }, (type, partyId) -> {
            player.method_7346();
            removePartyFromPoolFromEditor(player, dungeonId, type, partyId);
            int entryCount = registry.get(dungeonId).map(this::partyPoolEntryCount).orElse(0);
            int targetPage = Math.min(page, Math.max(0, (entryCount - 1) / 6));
            openPartyPoolEditorMenu(player, dungeonId, targetPage);
        }, (type, partyId, pokemonIndex, hpPhases, boostStage) -> {
            player.method_7346();
            setPartyPoolBossPokemonSettings(player, dungeonId, type, partyId, pokemonIndex, hpPhases, boostStage);
            openPartyPoolEditorMenu(player, dungeonId, page);
        }, () -> {
            player.method_7346();
            EditModeSession session = editModeSessions.get(player.method_5667());
            if (session != null) {
                switchToGlobalEditTools(player, session);
            }
        }, targetPage -> {
            player.method_7346();
            openPartyPoolEditorMenu(player, dungeonId, targetPage);
        }), ModTexts.tr("party_pool.title", dungeonId)));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.0F);
    }

    private int partyPoolEntryCount(DungeonDefinition definition) {
        return definition.mobTrainerPool().size()
                + definition.minibossTrainerPool().size()
                + definition.bossTrainerPool().size();
    }

    private void openDungeonAdjustmentMenu(class_3222 player, String dungeonId) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        player.method_17355(new class_747((containerId, inventory, ignored) -> new DungeonAdjustmentMenu(containerId, inventory, definition, () -> {
            player.method_7346();
            openBattleRulesMenu(player, dungeonId);
        }, () -> {
            player.method_7346();
            openRewardsEditorMenu(player, dungeonId);
        }, () -> {
            player.method_7346();
            openJoinConditionsEditorMenu(player, dungeonId);
        }, () -> {
            player.method_7346();
            EditModeSession session = editModeSessions.get(player.method_5667());
            if (session != null) {
                switchToGlobalEditTools(player, session);
            }
        }), class_2561.method_43470("Dungeon Settings: " + dungeonId)));
        player.method_51469().method_8396(null, player.method_24515(), (class_3414) class_3417.field_15015.comp_349(), class_3419.field_15248, 0.75F, 1.0F);
    }

}

package jp.fenvinia.cobblemondungeon.dungeon.runtime;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonBattleLevelMode;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonGateDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonItemRewardDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonJoinConditionDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonJoinConditionType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPokemonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPokemonRewardDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPartyDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPoolType;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_747;
import net.minecraft.class_7923;

/**
 * Editor actions on dungeon definitions. Each menu is built from the definition read when it
 * opens, so every edit closes the screen, applies the change through updateDungeonDefinition and
 * reopens the menu to show the stored result.
 */
public final class DungeonRuntimeManager {
    private final DungeonRegistry registry = new DungeonRegistry();

    /**
     * Each button is a callback bound to this player and dungeon id. Level offset and fixed level
     * change by one per click with no bounds checked here.
     */
    private void openBattleRulesMenu(class_3222 player, String dungeonId) {
        DungeonDefinition definition = this.registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        player.method_17355(new class_747((syncId, inventory, p) -> new DungeonBattleRulesMenu(syncId, inventory,
                definition,
                () -> this.updateBattleRulesAndReopen(player, dungeonId, d -> d.setBattleLevelMode(
                        this.nextBattleLevelMode(d.battleLevelMode()))),
                () -> this.updateBattleRulesAndReopen(player, dungeonId,
                        d -> d.setRelativeLevelOffset(d.relativeLevelOffset() - 1)),
                () -> this.updateBattleRulesAndReopen(player, dungeonId,
                        d -> d.setRelativeLevelOffset(d.relativeLevelOffset() + 1)),
                () -> this.updateBattleRulesAndReopen(player, dungeonId,
                        d -> d.setFixedLevel(d.fixedLevel() - 1)),
                () -> this.updateBattleRulesAndReopen(player, dungeonId,
                        d -> d.setFixedLevel(d.fixedLevel() + 1)),
                () -> this.updateBattleRulesAndReopen(player, dungeonId,
                        d -> d.setDisableExperience(!d.disableExperience())),
                () -> {
                    // The close comes before opening the parent menu so that the parent screen
                    // replaces this one instead of stacking on it.
                    player.method_7346();
                    this.openDungeonAdjustmentMenu(player, dungeonId);
                }), class_2561.method_43470("Battle Rules: " + dungeonId)));
        player.method_51469().method_8396(null, player.method_24515(),
                (class_3414)class_3417.field_15015.comp_349(), class_3419.field_15248, 0.75f, 1.0f);
    }

    /**
     * The order is close, then write, then reopen. Reopening reads the registry again, so the new
     * menu shows the edited definition, not the one captured in the old menu's callbacks.
     */
    private void updateBattleRulesAndReopen(class_3222 player, String dungeonId, Consumer<DungeonDefinition> editor) {
        player.method_7346();
        this.updateDungeonDefinition(player.method_5671(), dungeonId, editor);
        this.openBattleRulesMenu(player, dungeonId);
    }

    private void openRewardsEditorMenu(class_3222 player, String dungeonId) {
        DungeonDefinition definition = this.registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", new Object[] { dungeonId }));
            return;
        }
        player.method_17355(new class_747((syncId, inventory, p) -> new DungeonRewardsEditorMenu(syncId, inventory, definition,
            () -> this.updateRewardsAndReopen(player, dungeonId,
                d -> d.setClearRewardRollCount(d.clearRewardRollCount() - 1)),
            () -> this.updateRewardsAndReopen(player, dungeonId,
                d -> d.setClearRewardRollCount(d.clearRewardRollCount() + 1)),
            () -> this.addHeldItemRewardAndReopen(player, dungeonId),
            () -> this.addPartyPokemonRewardsAndReopen(player, dungeonId),
            () -> this.updateRewardsAndReopen(player, dungeonId, d -> d.setClearRewards(List.of())),
            index -> this.updateItemRewardAndReopen(player, dungeonId, index,
                r -> r.setCount(r.count() - 1)),
            index -> this.updateItemRewardAndReopen(player, dungeonId, index,
                r -> r.setCount(r.count() + 1)),
            index -> this.updateItemRewardAndReopen(player, dungeonId, index,
                r -> r.setWeight(r.weight() - 1)),
            index -> this.updateItemRewardAndReopen(player, dungeonId, index,
                r -> r.setWeight(r.weight() + 1)),
            index -> this.updateRewardsAndReopen(player, dungeonId,
                d -> this.removeAt(d.clearRewards(), index)),
            index -> this.updatePokemonRewardAndReopen(player, dungeonId, index,
                r -> r.setWeight(r.weight() - 1)),
            index -> this.updatePokemonRewardAndReopen(player, dungeonId, index,
                r -> r.setWeight(r.weight() + 1)),
            index -> this.updatePokemonRewardAndReopen(player, dungeonId, index,
                this::cycleRewardPokemonIvMode),
            index -> this.updatePokemonRewardAndReopen(player, dungeonId, index,
                this::toggleRewardPokemonAbilityMode),
            index -> this.updatePokemonRewardAndReopen(player, dungeonId, index,
                this::toggleRewardPokemonNatureMode),
            index -> this.updateRewardsAndReopen(player, dungeonId,
                d -> this.removeAt(d.clearPokemonRewards(), index)),
            () -> {
                player.method_7346();
                this.openDungeonAdjustmentMenu(player, dungeonId);
            }), ModTexts.tr("reward_editor.title", new Object[] { dungeonId })));
        player.method_51469().method_8396(null, player.method_24515(),
                (class_3414)class_3417.field_15015.comp_349(), class_3419.field_15248, 0.75f, 1.0f);
    }

    private void updateRewardsAndReopen(class_3222 player, String dungeonId, Consumer<DungeonDefinition> editor) {
        player.method_7346();
        this.updateDungeonDefinition(player.method_5671(), dungeonId, editor);
        this.openRewardsEditorMenu(player, dungeonId);
    }

    private void addHeldItemRewardAndReopen(class_3222 player, String dungeonId) {
        // The item id and stack count are read now, before the editor runs. New rewards take the
        // full held count and start with weight 1.
        class_1799 held = player.method_6047();
        // With an empty hand the menu is reopened and nothing is written.
        if (held.method_7960()) {
            player.method_43496(ModTexts.tr("reward_editor.add_item.empty_hand", new Object[0]));
            this.openRewardsEditorMenu(player, dungeonId);
            return;
        }
        class_2960 itemId = class_7923.field_41178.method_10221(held.method_7909());
        this.updateRewardsAndReopen(player, dungeonId, d -> {
            // The list is copied into an ArrayList before appending. The clear action stores
            // List.of(), which cannot be modified, so appending to the current list directly would
            // not work.
            List<DungeonItemRewardDefinition> rewards = new ArrayList<>(d.clearRewards());
            rewards.add(DungeonItemRewardDefinition.create(itemId.toString(), held.method_7947(), 1));
            d.setClearRewards(rewards);
        });
    }

    private void addPartyPokemonRewardsAndReopen(class_3222 player, String dungeonId) {
        List<Pokemon> party = this.currentPartyPokemon(player);
        if (party.isEmpty()) {
            player.method_43496(ModTexts.tr("reward_editor.add_pokemon.empty_party", new Object[0]));
            this.openRewardsEditorMenu(player, dungeonId);
            return;
        }
        this.updateRewardsAndReopen(player, dungeonId, d -> {
            // This is copied for the same reason as item rewards. Each party member becomes its
            // own reward with weight 1.
            List<DungeonPokemonRewardDefinition> rewards = new ArrayList<>(d.clearPokemonRewards());
            for (Pokemon pokemon : party) {
                rewards.add(DungeonPokemonRewardDefinition.create(this.capturePokemon(pokemon), 1));
            }
            d.setClearPokemonRewards(rewards);
        });
    }

    private void updateItemRewardAndReopen(class_3222 player, String dungeonId, int index,
                                           Consumer<DungeonItemRewardDefinition> editor) {
        this.updateRewardsAndReopen(player, dungeonId, d -> {
            // The index comes from the menu as it was drawn and may no longer fit the list after
            // another edit. An out-of-range index changes nothing, but the menu is still reopened.
            if (index < 0 || index >= d.clearRewards().size()) {
                return;
            }
            editor.accept(d.clearRewards().get(index));
        });
    }

    private void updatePokemonRewardAndReopen(class_3222 player, String dungeonId, int index,
                                              Consumer<DungeonPokemonRewardDefinition> editor) {
        this.updateRewardsAndReopen(player, dungeonId, d -> {
            if (index < 0 || index >= d.clearPokemonRewards().size()) {
                return;
            }
            editor.accept(d.clearPokemonRewards().get(index));
        });
    }

    /**
     * This cycles EXACT to RANDOM, then to FIXED_PERFECT_RANDOM_REST with 3 perfect IVs, then 4, 5
     * and 6, then back to EXACT. An unknown or null mode goes to EXACT.
     */
    private void cycleRewardPokemonIvMode(DungeonPokemonRewardDefinition reward) {
        if (reward.pokemon() == null) {
            return;
        }
        String mode = reward.pokemon().ivMode();
        int perfectCount = reward.pokemon().fixedPerfectIvCount();
        if ("EXACT".equalsIgnoreCase(mode)) {
            reward.pokemon().setIvMode("RANDOM");
            reward.pokemon().setFixedPerfectIvCount(0);
        } else if ("RANDOM".equalsIgnoreCase(mode)) {
            reward.pokemon().setIvMode("FIXED_PERFECT_RANDOM_REST");
            reward.pokemon().setFixedPerfectIvCount(3);
        } else if ("FIXED_PERFECT_RANDOM_REST".equalsIgnoreCase(mode) && perfectCount < 6) {
            reward.pokemon().setFixedPerfectIvCount(perfectCount + 1);
        } else {
            reward.pokemon().setIvMode("EXACT");
            reward.pokemon().setFixedPerfectIvCount(0);
        }
    }

    private void toggleRewardPokemonAbilityMode(DungeonPokemonRewardDefinition reward) {
        if (reward.pokemon() == null) {
            return;
        }
        // Only a RANDOM mode (case-insensitive) becomes FIXED. Any other value, including null,
        // becomes RANDOM.
        reward.pokemon().setAbilityMode("RANDOM".equalsIgnoreCase(reward.pokemon().abilityMode()) ? "FIXED" : "RANDOM");
    }

    private void toggleRewardPokemonNatureMode(DungeonPokemonRewardDefinition reward) {
        if (reward.pokemon() == null) {
            return;
        }
        reward.pokemon().setNatureMode("RANDOM".equalsIgnoreCase(reward.pokemon().natureMode()) ? "FIXED" : "RANDOM");
    }

    /**
     * An out-of-range index does nothing. This also covers a list that was just cleared to
     * List.of(), where no index is in range, so remove is never called on it.
     */
    private <T> void removeAt(List<T> values, int index) {
        if (index < 0 || index >= values.size()) {
            return;
        }
        values.remove(index);
    }

    private void openJoinConditionsEditorMenu(class_3222 player, String dungeonId) {
        DungeonDefinition definition = this.registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", new Object[] { dungeonId }));
            return;
        }
        player.method_17355(new class_747((syncId, inventory, p) -> new DungeonJoinConditionsMenu(syncId, inventory, definition,
                () -> this.updateJoinConditionsAndReopen(player, dungeonId,
                        d -> d.setStoreInventoryOnJoin(!d.storeInventoryOnJoin())),
                () -> this.updateJoinConditionsAndReopen(player, dungeonId, this::toggleInventoryEmptyCondition),
                () -> this.updateJoinConditionsAndReopen(player, dungeonId, d -> d.setJoinConditions(List.of())),
                () -> {
                    player.method_7346();
                    this.openDungeonAdjustmentMenu(player, dungeonId);
                }), class_2561.method_43470("Join Conditions: " + dungeonId)));
        player.method_51469().method_8396(null, player.method_24515(),
                (class_3414)class_3417.field_15015.comp_349(), class_3419.field_15248, 0.75f, 1.0f);
    }

    private void updateJoinConditionsAndReopen(class_3222 player, String dungeonId, Consumer<DungeonDefinition> editor) {
        player.method_7346();
        this.updateDungeonDefinition(player.method_5671(), dungeonId, editor);
        this.openJoinConditionsEditorMenu(player, dungeonId);
    }

    /**
     * Removing drops every INVENTORY_EMPTY entry, including duplicates, and keeps null entries as
     * they are. toList() gives an unmodifiable list, so the add branch below works on a copy.
     */
    private void toggleInventoryEmptyCondition(DungeonDefinition definition) {
        boolean hasInventoryEmpty = definition.joinConditions().stream()
                .anyMatch(condition -> condition != null && condition.type() == DungeonJoinConditionType.INVENTORY_EMPTY);
        if (hasInventoryEmpty) {
            definition.setJoinConditions(definition.joinConditions().stream()
                    .filter(condition -> condition == null || condition.type() != DungeonJoinConditionType.INVENTORY_EMPTY)
                    .toList());
            return;
        }
        List<DungeonJoinConditionDefinition> conditions = new ArrayList<>(definition.joinConditions());
        conditions.add(DungeonJoinConditionDefinition.inventoryEmpty(""));
        definition.setJoinConditions(conditions);
    }

    /**
     * The switch has no default, so adding a DungeonBattleLevelMode constant will not compile
     * until it is handled here. The order is NORMAL to FIXED to RELATIVE and back to NORMAL.
     */
    private DungeonBattleLevelMode nextBattleLevelMode(DungeonBattleLevelMode mode) {
        return switch (mode) {
            case NORMAL -> DungeonBattleLevelMode.FIXED;
            case FIXED -> DungeonBattleLevelMode.RELATIVE;
            case RELATIVE -> DungeonBattleLevelMode.NORMAL;
        };
    }

    private void openGateTargetMenu(class_3222 player, String dungeonId, String fromAreaId) {
        DungeonDefinition definition = this.registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", new Object[] { dungeonId }));
            return;
        }
        // This is called only for its check on the source area before the menu opens. The return
        // value is not used.
        this.findAreaOrThrow(definition, fromAreaId);
        player.method_17355(new class_747((syncId, inventory, p) -> new DungeonGateTargetMenu(syncId, inventory, definition, fromAreaId,
            toAreaId -> {
                player.method_7346();
                String gateId = this.addGateFromEditor(player, dungeonId, fromAreaId, toAreaId);
                if (gateId != null) {
                    player.method_43496(class_2561.method_43470("Created gate " + gateId + ": " + fromAreaId + " -> " + toAreaId));
                }
                // The gate overview reopens at page 0 whether or not a gate was created.
                this.openGateOverviewMenu(player, dungeonId, 0);
            }, () -> {
            player.method_7346();
            this.openGateSourceMenu(player, dungeonId);
        }), class_2561.method_43470("Create Gate: " + fromAreaId)));
        player.method_51469().method_8396(null,
            player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75f, 1.0f);
    }

    private String addGateFromEditor(class_3222 player, String dungeonId, String fromAreaId, String toAreaId) {
        // The id is chosen from the registry's current definition before the update runs. Both
        // areas are checked again inside the editor because the stored definition may have changed
        // since the menu opened.
        String gateId = this.nextGateId(dungeonId, fromAreaId, toAreaId);
        String createdGateId = gateId;
        int result = this.updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            this.findAreaOrThrow(definition, fromAreaId);
            this.findAreaOrThrow(definition, toAreaId);
            definition.gates().add(DungeonGateDefinition.create(createdGateId, fromAreaId, toAreaId));
        });
        // A result of 0 or less gives null, so the caller sends no creation message.
        return result > 0 ? createdGateId : null;
    }

    private void addCurrentPartyToPoolFromEditor(class_3222 player, String dungeonId, DungeonTrainerPoolType poolType) {
        List<DungeonPokemonDefinition> capturedParty = this.captureCurrentParty(player);
        // An empty party gives a message and leaves the definition unchanged.
        if (capturedParty.isEmpty()) {
            player.method_43496(ModTexts.tr("party.empty", new Object[0]));
            return;
        }
        String entryId = this.nextPoolEntryId(dungeonId, poolType);
        int result = this.updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            List<DungeonTrainerPartyDefinition> pool = this.resolvePool(definition, poolType);
            // The generated id is used as both the entry's id and its name.
            pool.add(DungeonTrainerPartyDefinition.create(entryId, entryId, capturedParty));
        });
        if (result > 0) {
            player.method_43496(ModTexts.tr("party_pool.added", new Object[] { poolType.name().toLowerCase(Locale.ROOT), entryId }));
        }
    }

    private void removePartyFromPoolFromEditor(class_3222 player, String dungeonId, DungeonTrainerPoolType poolType,
                                              String partyId) {
        // Every entry whose id equals partyId is removed. Objects.equals lets a null partyId match
        // entries with null ids.
        int result = this.updateDungeonDefinition(player.method_5671(), dungeonId, definition -> this.resolvePool(definition, poolType)
                .removeIf(entry -> Objects.equals(entry.id(), partyId)));
        if (result > 0) {
            player.method_43496(ModTexts.tr("party_pool.removed", new Object[] { poolType.name().toLowerCase(Locale.ROOT), partyId }));
            player.method_51469().method_8396(null,
                player.method_24515(), (class_3414)class_3417.field_15015.comp_349(), class_3419.field_15248, 0.65f, 0.8f);
        }
    }

    private void setPartyPoolBossPokemonSettings(class_3222 player, String dungeonId, DungeonTrainerPoolType poolType,
            String partyId, int pokemonIndex, int hpPhases, int boostStage) {
        // All checks throw inside the editor. hpPhases and boostStage are stored without any range
        // check here.
        int result = this.updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            if (poolType != DungeonTrainerPoolType.BOSS) {
                throw new IllegalStateException("Boss Pokemon settings can only be configured for Boss trainer pool entries.");
            }
            DungeonTrainerPartyDefinition party = this.resolvePool(definition, poolType).stream()
                    .filter(entry -> Objects.equals(entry.id(), partyId)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Party pool entry not found: " + partyId));
            // pokemonIndex is zero-based within the party's member list.
            if (pokemonIndex < 0 || pokemonIndex >= party.party().size()) {
                throw new IllegalArgumentException("Pokemon index out of range: " + pokemonIndex);
            }
            DungeonPokemonDefinition pokemon = party.party().get(pokemonIndex);
            pokemon.setBossHpPhases(hpPhases);
            pokemon.setBossStatBoostStage(boostStage);
        });
        if (result > 0) {
            player.method_51469().method_8396(null,
                player.method_24515(), (class_3414)class_3417.field_15015.comp_349(), class_3419.field_15248, 0.65f, 1.2f);
        }
    }

    private String nextPoolEntryId(String dungeonId, DungeonTrainerPoolType poolType) {
        DungeonDefinition definition = this.registry.get(dungeonId)
                .orElseThrow(() -> new IllegalArgumentException("Dungeon not found: " + dungeonId));
        // Entries with null ids are skipped. The first free number from 1 is used, so gaps are
        // reused. For example, with boss_party_1 and boss_party_3 taken, the result is
        // boss_party_2.
        Set<String> existingIds = this.resolvePool(definition, poolType).stream().map(DungeonTrainerPartyDefinition::id)
                .filter(Objects::nonNull).collect(Collectors.toSet());
        String prefix = poolType.name().toLowerCase(Locale.ROOT) + "_party_";
        // Only numbers 1 to 9999 are tried before this gives up with an exception.
        for (int index = 1; index < 10000; ++index) {
            String candidate = prefix + index;
            if (existingIds.contains(candidate)) continue;
            return candidate;
        }
        throw new IllegalStateException("No available pool entry id for type: " + poolType);
    }

    private String nextAreaId(String dungeonId, DungeonAreaType type) {
        DungeonDefinition definition = this.registry.get(dungeonId)
                .orElseThrow(() -> new IllegalArgumentException("Dungeon not found: " + dungeonId));
        Set<String> existingIds = definition.areas().stream().map(DungeonAreaDefinition::id).filter(Objects::nonNull)
                .collect(Collectors.toSet());
        // For example, an area type named BOSS gives boss_1, boss_2 and so on, filling the lowest
        // free number.
        String prefix = type.name().toLowerCase(Locale.ROOT);
        for (int index = 1; index < 10000; ++index) {
            String candidate = prefix + "_" + index;
            if (existingIds.contains(candidate)) continue;
            return candidate;
        }
        throw new IllegalStateException("No available area id for type: " + type);
    }

    private String nextGateId(String dungeonId, String fromAreaId, String toAreaId) {
        DungeonDefinition definition = this.registry.get(dungeonId)
                .orElseThrow(() -> new IllegalArgumentException("Dungeon not found: " + dungeonId));
        return this.nextGateId(definition, fromAreaId, toAreaId);
    }

    private String nextGateId(DungeonDefinition definition, String fromAreaId, String toAreaId) {
        Set<String> existingIds = definition.gates().stream().map(DungeonGateDefinition::id).filter(Objects::nonNull)
                .collect(Collectors.toSet());
        // The bare route id is used first, with numbered suffixes starting at 2. For example, from
        // "Start" to "Boss Room" gives gate_start_to_boss_room, then gate_start_to_boss_room_2.
        String base = "gate_" + this.sanitizeIdPart(fromAreaId) + "_to_" + this.sanitizeIdPart(toAreaId);
        if (!existingIds.contains(base)) {
            return base;
        }
        for (int index = 2; index < 10000; ++index) {
            String candidate = base + "_" + index;
            if (existingIds.contains(candidate)) continue;
            return candidate;
        }
        throw new IllegalStateException("No available gate id for route: " + fromAreaId + " -> " + toAreaId);
    }

    private String sanitizeIdPart(String id) {
        // Locale.ROOT keeps the lowercasing the same whatever the server locale. A null id falls
        // back to "area".
        String value = id == null ? "area" : id.toLowerCase(Locale.ROOT).trim();
        // Each run of characters outside a-z, 0-9 and underscore becomes one underscore. For
        // example, "boss room-1" becomes "boss_room_1".
        value = value.replaceAll("[^a-z0-9_]+", "_");
        value = value.replaceAll("_+", "_");
        // Underscores are stripped from both ends. An id made only of symbols ends up blank and
        // falls back to "area".
        value = value.replaceAll("^_+|_+$", "");
        return value.isBlank() ? "area" : value;
    }

}

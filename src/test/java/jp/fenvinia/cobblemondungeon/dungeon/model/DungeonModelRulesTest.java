/*
 * Checks model rules without starting a host: facings to and from yaws and names, how a trainer's
 * vision and rotation yaws come from facing directions, clamping in definition setters, and a
 * validation result that stays valid until an error is added.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import jp.fenvinia.cobblemondungeon.dungeon.runtime.DungeonValidationResult;

import org.junit.jupiter.api.Test;

class DungeonModelRulesTest {
    @Test
    void facingFollowsMinecraftYawsAndParsesNames() {
        assertEquals(DungeonFacing.SOUTH, DungeonFacing.fromYaw(0f));
        assertEquals(DungeonFacing.WEST, DungeonFacing.fromYaw(100f));
        // -170 / 90 rounds to -2 and floorMod(-2, 4) is 2, so NORTH. 630 / 90 is 7 and floorMod(7,
        // 4) is 3, so EAST.
        assertEquals(DungeonFacing.NORTH, DungeonFacing.fromYaw(-170f));
        assertEquals(DungeonFacing.EAST, DungeonFacing.fromYaw(-100f));
        assertEquals(DungeonFacing.EAST, DungeonFacing.fromYaw(630f));
        assertEquals(DungeonFacing.NORTH, DungeonFacing.fromName(" north "));
        assertNull(DungeonFacing.fromName("up"));
        assertNull(DungeonFacing.fromName(""));
        assertEquals(-90f, DungeonFacing.EAST.yaw());

        DungeonTrainerDefinition trainer = DungeonTrainerDefinition.create("t", "T", DungeonTrainerRole.NORMAL, DungeonEncounterTriggerType.VISION, null);
        // A facing name sets the vision yaw to that direction's yaw: WEST gives 90.
        trainer.setFacing("WEST");
        assertEquals(90f, trainer.visionYaw());
        // With directions set, the resolved yaws come only from the names that parse: bogus is
        // dropped, and the explicit yaws 10 and 20 are not used.
        trainer.setRotationDirections(List.of("bogus", "EAST"));
        trainer.setRotationYaws(List.of(10f, 20f));
        assertEquals(List.of(-90f), trainer.resolvedRotationYaws());
    }

    @Test
    void definitionSettersClampToTheirRanges() {
        DungeonDefinition definition = DungeonDefinition.create("d", "minecraft:overworld");
        // Counts below zero clamp to 0, the relative level offset caps at 100, the fixed level
        // floors at 1, and a null battle mode becomes NORMAL.
        definition.setHealCount(-3);
        definition.setJoinCooldownSeconds(-1);
        definition.setClearRewardRollCount(-5);
        definition.setRelativeLevelOffset(150);
        definition.setFixedLevel(0);
        definition.setBattleLevelMode(null);
        assertEquals(0, definition.healCount());
        assertEquals(0, definition.joinCooldownSeconds());
        assertEquals(0, definition.clearRewardRollCount());
        assertEquals(100, definition.relativeLevelOffset());
        assertEquals(1, definition.fixedLevel());
        assertEquals(DungeonBattleLevelMode.NORMAL, definition.battleLevelMode());

        DungeonPokemonDefinition pokemon = DungeonPokemonDefinition.create();
        // Boss HP phases cap at 10, and a negative stat boost stage rises to 0.
        pokemon.setBossHpPhases(20);
        pokemon.setBossStatBoostStage(-2);
        assertEquals(10, pokemon.bossHpPhases());
        assertEquals(0, pokemon.bossStatBoostStage());
    }

    @Test
    void validationIsValidUntilAnErrorIsAdded() {
        DungeonValidationResult result = new DungeonValidationResult();
        result.addWarning("no rewards");
        assertTrue(result.isValid());
        assertTrue(result.hasWarnings());
        // A warning alone left the result valid; errors keep the order in which they were added.
        result.addError("no entry");
        result.addError("no exit");
        assertFalse(result.isValid());
        assertEquals(List.of("no entry", "no exit"), result.errors());
    }
}

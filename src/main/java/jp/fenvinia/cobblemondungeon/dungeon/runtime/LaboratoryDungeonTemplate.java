/*
 * Describes and builds one fixed three-room laboratory dungeon around a floor origin.
 * createDefinition produces the dungeon's data: entry and exit points, bounds, three areas linked
 * in a set flow by two gated airlocks, explore slots, a boss trainer, a mob trainer pool and clear
 * rewards. placeStructure writes the matching blocks: it clears the footprint, lays the three room
 * shells, decorates them, then cuts the airlocks. Both methods work from the same floorOrigin and
 * the same Z constants, so area bounds, spawns and gate triggers only line up with the rooms when
 * both are called with the same origin. Every block write goes through fill and set, with
 * coordinates given as offsets from that origin.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.List;

import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonBattleLevelMode;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonBox;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonEncounterTriggerType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonExploreSlotDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonGateConditionDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonGateDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonItemRewardDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPokemonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPokemonRewardDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPosition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPartyDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerRole;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Stateless: every method is static and works only from its arguments and the constants below.
 */
final class LaboratoryDungeonTemplate {
    /**
     * Outer footprint relative to the floor origin; clear wipes exactly x -16..16, y 0..CEILING_Y
     * and z -14..92, which is 33 × 10 × 107 = 35,310 block writes.
     */
    private static final int MIN_X = -16;
    private static final int MAX_X = 16;
    private static final int MIN_Z = -14;
    private static final int MAX_Z = 92;
    /**
     * Ceiling slab height; walls run from y 1 to 8 beneath it, and area bounds reach y + CEILING_Y
     * + 1.
     */
    private static final int CEILING_Y = 9;
    /**
     * Inclusive Z spans of the three rooms, each MIN being a front wall and each MAX a back wall.
     * The gaps at z 27–28 and 60–61 belong to no room and keep whatever clear placed there.
     */
    private static final int ANALYSIS_MIN_Z = -3;
    private static final int ANALYSIS_MAX_Z = 26;
    private static final int POWER_MIN_Z = 29;
    private static final int POWER_MAX_Z = 59;
    private static final int BOSS_MIN_Z = 62;
    private static final int BOSS_MAX_Z = 91;

    /**
     * These ids tie together the area definitions, the gate source and target pairs, the gate
     * conditions, the boss trainer's area and the flow list.
     */
    private static final String ANALYSIS_AREA_ID = "specimen_analysis_wing";
    private static final String POWER_AREA_ID = "power_systems_wing";
    private static final String BOSS_AREA_ID = "central_containment_chamber";
    private static final String ANALYSIS_GATE_ID = "analysis_to_power_airlock";
    private static final String BOSS_GATE_ID = "power_to_containment_airlock";

    private LaboratoryDungeonTemplate() {
    }

    /**
     * Builds the data only; the level is read just for an id string and no blocks are placed.
     */
    static DungeonDefinition createDefinition(String id, class_3218 level, class_2338 floorOrigin) {
        int x = floorOrigin.method_10263();
        int y = floorOrigin.method_10264();
        int z = floorOrigin.method_10260();

        DungeonDefinition definition = DungeonDefinition.create(id, level.method_27983().method_29177().toString());
        definition.setDescription("A sealed research laboratory with specimen analysis, power systems, and a central containment chamber.");
        // Entry is the origin block, centred and one up; the exit is 12 blocks toward -Z in the
        // entrance corridor, facing yaw 180. For origin (100, 64, 200) the exit is (100.5, 65.0,
        // 188.5).
        definition.setEntry(pos(x, y, z, 0, 0, 0.0F));
        definition.setExit(pos(x, y, z, 0, -12, 180.0F));
        // Bounds start at ANALYSIS_MIN_Z rather than MIN_Z, so the exit at z - 12 and the join NPC
        // at z - 9 lie outside them. Each upper corner is a constant plus one: for origin x = 0
        // the X range is -16 to 17.
        definition.setBounds(DungeonBox.of(
                x + MIN_X,
                y,
                z + ANALYSIS_MIN_Z,
                x + MAX_X + 1,
                y + CEILING_Y + 1,
                z + MAX_Z + 1
        ));
        definition.setJoinCooldownSeconds(0);
        definition.setClearRewardRollCount(2);
        definition.setBattleLevelMode(DungeonBattleLevelMode.RELATIVE);
        definition.setRelativeLevelOffset(2);
        definition.setDisableExperience(true);
        definition.setClearRewards(List.of(
                DungeonItemRewardDefinition.create("minecraft:redstone", 16, 5),
                DungeonItemRewardDefinition.create("minecraft:iron_ingot", 8, 4),
                DungeonItemRewardDefinition.create("minecraft:amethyst_shard", 8, 2),
                DungeonItemRewardDefinition.create("minecraft:diamond", 2, 1)
        ));
        definition.setClearPokemonRewards(List.of(
                DungeonPokemonRewardDefinition.create(rewardPorygon(), 1)
        ));

        definition.joinNpc().setDisplayName("Laboratory Reception");
        // The join NPC stands three blocks nearer the analysis wing than the exit point, facing
        // the same way.
        definition.joinNpc().setPosition(pos(x, y, z, 0, -9, 180.0F));

        DungeonAreaDefinition analysis = DungeonAreaDefinition.create(ANALYSIS_AREA_ID, DungeonAreaType.EXPLORE);
        // X bounds -15..16 match the wing walls placeRoom puts at x ±15; Z runs -3..27 to include
        // the back wall at 26.
        analysis.setBounds(DungeonBox.of(x + MIN_X + 1, y, z + ANALYSIS_MIN_Z, x + MAX_X, y + CEILING_Y + 1, z + ANALYSIS_MAX_Z + 1));
        analysis.setSpawn(pos(x, y, z, 0, 0, 0.0F));
        analysis.setHealCount(1);
        // Negative-X researchers face yaw -90 and positive-X ones face 90, each beside one of the
        // benches decorateAnalysisWing places; only a and d rotate.
        analysis.exploreSlots().add(exploreSlot("analysis_station_a", "Specimen Researcher A", x - 7, y, z + 5, -90.0F, true));
        analysis.exploreSlots().add(exploreSlot("analysis_station_b", "Specimen Researcher B", x + 9, y, z + 11, 90.0F, false));
        analysis.exploreSlots().add(exploreSlot("analysis_station_c", "Specimen Researcher C", x - 8, y, z + 18, -90.0F, false));
        analysis.exploreSlots().add(exploreSlot("analysis_station_d", "Specimen Researcher D", x + 8, y, z + 22, 90.0F, true));
        definition.areas().add(analysis);

        DungeonAreaDefinition power = DungeonAreaDefinition.create(POWER_AREA_ID, DungeonAreaType.EXPLORE);
        power.setBounds(DungeonBox.of(x + MIN_X + 1, y, z + POWER_MIN_Z, x + MAX_X, y + CEILING_Y + 1, z + POWER_MAX_Z + 1));
        // Spawn at z + 32, three blocks past the power wing's front wall at 29.
        power.setSpawn(pos(x, y, z, 0, 32, 0.0F));
        power.setHealCount(1);
        // All four engineers stand at x ±7, one block past the generators at x ±10; here only b
        // and c rotate.
        power.exploreSlots().add(exploreSlot("power_station_a", "Systems Engineer A", x - 7, y, z + 35, -90.0F, false));
        power.exploreSlots().add(exploreSlot("power_station_b", "Systems Engineer B", x + 7, y, z + 41, 90.0F, true));
        power.exploreSlots().add(exploreSlot("power_station_c", "Systems Engineer C", x - 7, y, z + 49, -90.0F, true));
        power.exploreSlots().add(exploreSlot("power_station_d", "Systems Engineer D", x + 7, y, z + 55, 90.0F, false));
        definition.areas().add(power);

        DungeonAreaDefinition boss = DungeonAreaDefinition.create(BOSS_AREA_ID, DungeonAreaType.BOSS);
        // MIN_X and MAX_X + 1 are used because this room's walls sit at x ±16 instead of ±15; the
        // boss area sets no heal count or explore slots.
        boss.setBounds(DungeonBox.of(x + MIN_X, y, z + BOSS_MIN_Z, x + MAX_X + 1, y + CEILING_Y + 1, z + BOSS_MAX_Z + 1));
        boss.setSpawn(pos(x, y, z, 0, 65, 0.0F));
        definition.areas().add(boss);

        DungeonGateDefinition analysisGate = DungeonGateDefinition.create(ANALYSIS_GATE_ID, ANALYSIS_AREA_ID, POWER_AREA_ID);
        // With ANALYSIS_MAX_Z = 26 the trigger spans x -3..4, y + 1..y + 7 and z 24.0..26.5: the
        // two blocks in front of the airlock plus half of its own row.
        analysisGate.setTriggerArea(DungeonBox.of(x - 3, y + 1, z + ANALYSIS_MAX_Z - 2.0, x + 4, y + 7, z + ANALYSIS_MAX_Z + 0.5));
        // The only condition is defeating the KEY-role trainer of the wing being left.
        analysisGate.setConditions(List.of(DungeonGateConditionDefinition.defeatRole(DungeonTrainerRole.KEY, ANALYSIS_AREA_ID)));
        definition.gates().add(analysisGate);

        DungeonGateDefinition bossGate = DungeonGateDefinition.create(BOSS_GATE_ID, POWER_AREA_ID, BOSS_AREA_ID);
        // Same shape for the second airlock: POWER_MAX_Z = 59 gives z 57.0..59.5, gated on the
        // power wing's KEY trainer.
        bossGate.setTriggerArea(DungeonBox.of(x - 3, y + 1, z + POWER_MAX_Z - 2.0, x + 4, y + 7, z + POWER_MAX_Z + 0.5));
        bossGate.setConditions(List.of(DungeonGateConditionDefinition.defeatRole(DungeonTrainerRole.KEY, POWER_AREA_ID)));
        definition.gates().add(bossGate);
        // Flow order matches the order in which the two gates connect the areas.
        definition.setFlowAreaIds(List.of(ANALYSIS_AREA_ID, POWER_AREA_ID, BOSS_AREA_ID));

        // Interact-triggered boss at z + 81, the centre of the containment capsule, facing yaw
        // 180, toward -Z and the chamber entrance.
        DungeonTrainerDefinition bossTrainer = DungeonTrainerDefinition.create(
                "contained_mewtwo",
                "Project M-02",
                DungeonTrainerRole.BOSS,
                DungeonEncounterTriggerType.INTERACT,
                pos(x, y, z, 0, 81, 180.0F)
        );
        bossTrainer.setAreaId(BOSS_AREA_ID);
        bossTrainer.setCobblemonBoss(bossPokemon());
        bossTrainer.setBossHpPhases(3);
        bossTrainer.setBossStatBoostStage(1);
        definition.trainers().add(bossTrainer);

        // Eight two-member parties; every member comes from pokemon(), so all are level 30 with
        // random nature and ability.
        definition.setMobTrainerPool(List.of(
                party("lab_security_alpha", "Laboratory Security Alpha",
                        pokemon("magnemite", "thundershock", "tackle", "supersonic", "thunderwave"),
                        pokemon("voltorb", "tackle", "spark", "screech", "rollout")
                ),
                party("lab_security_beta", "Laboratory Security Beta",
                        pokemon("koffing", "smog", "tackle", "smokescreen", "assurance"),
                        pokemon("grimer", "pound", "poisongas", "mudslap", "disable")
                ),
                party("data_researcher", "Data Researcher",
                        pokemon("porygon", "tackle", "conversion", "psybeam", "recover"),
                        pokemon("ditto", "transform")
                ),
                party("field_engineer", "Field Engineer",
                        pokemon("elekid", "quickattack", "thundershock", "lowkick", "swift"),
                        pokemon("rotom", "astonish", "thundershock", "confuseray", "charge")
                ),
                party("cognitive_researcher", "Cognitive Researcher",
                        pokemon("drowzee", "confusion", "disable", "headbutt", "poisongas"),
                        pokemon("slowpoke", "tackle", "watergun", "confusion", "disable")
                ),
                party("waste_control", "Waste Control Specialist",
                        pokemon("trubbish", "pound", "poisongas", "recycle", "toxicspikes"),
                        pokemon("koffing", "smog", "tackle", "clearsmog", "assurance")
                ),
                party("automation_engineer", "Automation Engineer",
                        pokemon("klink", "thundershock", "visegrip", "charge", "bind"),
                        pokemon("pawniard", "scratch", "furycutter", "metalclaw", "scaryface")
                ),
                party("containment_officer", "Containment Officer",
                        pokemon("magneton", "thundershock", "spark", "supersonic", "thunderwave"),
                        pokemon("muk", "pound", "poisongas", "mudslap", "disable")
                )
        ));

        return definition;
    }

    /**
     * Order matters because later writes overwrite earlier ones: clear, room shells, entrance and
     * decoration, airlocks last.
     */
    static void placeStructure(class_3218 level, class_2338 floorOrigin) {
        clear(level, floorOrigin);

        placeRoom(level, floorOrigin, -15, ANALYSIS_MIN_Z, 15, ANALYSIS_MAX_Z);
        placeRoom(level, floorOrigin, -15, POWER_MIN_Z, 15, POWER_MAX_Z);
        // The boss room uses MIN_X and MAX_X (±16), one block wider per side than the wings at
        // ±15.
        placeRoom(level, floorOrigin, MIN_X, BOSS_MIN_Z, MAX_X, BOSS_MAX_Z);

        // Must follow placeRoom: the facade is drawn on z -3, the analysis room's front wall, and
        // replaces its middle including the doorway.
        placeEntrance(level, floorOrigin);
        decorateAnalysisWing(level, floorOrigin);
        decoratePowerWing(level, floorOrigin);
        decorateBossChamber(level, floorOrigin);
        // Airlocks sit in the back walls at z 26 and 59, so they must come after the shells that
        // would otherwise wall them over.
        placeAirlock(level, floorOrigin, ANALYSIS_MAX_Z);
        placeAirlock(level, floorOrigin, POWER_MAX_Z);
    }

    private static void placeEntrance(class_3218 level, class_2338 origin) {
        fill(level, origin, -6, 0, -13, 6, 0, -3, class_2246.field_9978);
        fill(level, origin, -7, 1, -3, 7, 7, -3, class_2246.field_10107);
        // Doorway x -2..2, y 1..4, cut into the facade set on the line before.
        fill(level, origin, -2, 1, -3, 2, 4, -3, class_2246.field_27115);
        fill(level, origin, -3, 5, -3, 3, 6, -3, class_2246.field_10308);
        set(level, origin, 0, 7, -3, class_2246.field_10174);
        fill(level, origin, -4, 5, -10, 4, 5, -6, class_2246.field_9978);
        // Posts at x -5, 0 and 5 on z -11, four blocks tall, each top block at y 4 replaced by a
        // light.
        for (int x = -5; x <= 5; x += 5) {
            fill(level, origin, x, 1, -11, x, 4, -11, class_2246.field_10085);
            set(level, origin, x, 4, -11, class_2246.field_10174);
        }
        // Trim at x ±6 on every second floor block: z -13, -11, -9, -7, -5.
        for (int z = -13; z <= -5; z += 2) {
            set(level, origin, -6, 0, z, class_2246.field_10308);
            set(level, origin, 6, 0, z, class_2246.field_10308);
        }
    }

    /**
     * Room shell over the inclusive box x1..x2, z1..z2: floor at y 0, ceiling at CEILING_Y, walls
     * on y 1..8, a band at y 3 along the X walls, then lights. Corners get written by two wall
     * fills with the same block.
     */
    private static void placeRoom(class_3218 level, class_2338 origin, int x1, int z1, int x2, int z2) {
        fill(level, origin, x1, 0, z1, x2, 0, z2, class_2246.field_9978);
        fill(level, origin, x1, CEILING_Y, z1, x2, CEILING_Y, z2, class_2246.field_10085);
        for (int y = 1; y < CEILING_Y; y++) {
            fill(level, origin, x1, y, z1, x2, y, z1, class_2246.field_10107);
            fill(level, origin, x1, y, z2, x2, y, z2, class_2246.field_10107);
            fill(level, origin, x1, y, z1, x1, y, z2, class_2246.field_10107);
            fill(level, origin, x2, y, z1, x2, y, z2, class_2246.field_10107);
        }
        fill(level, origin, x1, 3, z1 + 1, x1, 3, z2 - 1, class_2246.field_10308);
        fill(level, origin, x2, 3, z1 + 1, x2, 3, z2 - 1, class_2246.field_10308);
        // Lights sit three blocks in from the X walls and start four from the front wall; for the
        // analysis room that is x -12..12 at z 1, 8, 15, 22.
        placeCeilingLights(level, origin, x1 + 3, x2 - 3, z1 + 4, z2 - 3);
    }

    /**
     * Full-width light rows every 7 blocks from z1 while z stays within z2; if z1 > z2 nothing is
     * drawn.
     */
    private static void placeCeilingLights(class_3218 level, class_2338 origin, int x1, int x2, int z1, int z2) {
        for (int z = z1; z <= z2; z += 7) {
            fill(level, origin, x1, CEILING_Y, z, x2, CEILING_Y, z, class_2246.field_10174);
        }
    }

    private static void decorateAnalysisWing(class_3218 level, class_2338 origin) {
        // Two-layer runner from z -2 to 24: a 5-wide strip, then a 3-wide strip over its middle,
        // leaving borders at x ±2.
        fill(level, origin, -2, 0, -2, 2, 0, 24, class_2246.field_10172);
        fill(level, origin, -1, 0, -2, 1, 0, 24, class_2246.field_10308);
        // The tank at (-10, 5) covers x -12..-8, z 3..7.
        placeSpecimenTank(level, origin, -10, 5, class_2246.field_10157);
        placeSpecimenTank(level, origin, 10, 16, class_2246.field_10574);
        placeSpecimenTank(level, origin, -10, 21, class_2246.field_10049);
        placeLabBench(level, origin, -6, 4, -3, 8);
        placeLabBench(level, origin, 4, 8, 7, 11);
        placeLabBench(level, origin, -6, 15, -3, 19);
        placeLabBench(level, origin, 4, 20, 7, 24);
        placeWallWindow(level, origin, -15, 5, 11);
        placeWallWindow(level, origin, 15, 14, 20);
        placeWarningStripe(level, origin, 24, 14);
    }

    /**
     * Hollow 5×5 tank: base and lid at y 0 and 5, a shell on y 1..4, a light on the centre at y 1
     * and specimenBlock stacked on it from y 2 to 4.
     */
    private static void placeSpecimenTank(class_3218 level, class_2338 origin, int centerX, int centerZ, class_2248 specimenBlock) {
        fill(level, origin, centerX - 2, 0, centerZ - 2, centerX + 2, 0, centerZ + 2, class_2246.field_10085);
        fill(level, origin, centerX - 2, 5, centerZ - 2, centerX + 2, 5, centerZ + 2, class_2246.field_10085);
        for (int y = 1; y <= 4; y++) {
            // Front and back faces span five blocks and side faces only the middle three, so no
            // corner is written twice.
            fill(level, origin, centerX - 2, y, centerZ - 2, centerX + 2, y, centerZ - 2, class_2246.field_10271);
            fill(level, origin, centerX - 2, y, centerZ + 2, centerX + 2, y, centerZ + 2, class_2246.field_10271);
            fill(level, origin, centerX - 2, y, centerZ - 1, centerX - 2, y, centerZ + 1, class_2246.field_10271);
            fill(level, origin, centerX + 2, y, centerZ - 1, centerX + 2, y, centerZ + 1, class_2246.field_10271);
        }
        set(level, origin, centerX, 1, centerZ, class_2246.field_10174);
        fill(level, origin, centerX, 2, centerZ, centerX, 4, centerZ, specimenBlock);
    }

    /**
     * Counter on y 1 over the rectangle, with a different accent block at y 2 on each of the two
     * given corners.
     */
    private static void placeLabBench(class_3218 level, class_2338 origin, int x1, int z1, int x2, int z2) {
        fill(level, origin, x1, 1, z1, x2, 1, z2, class_2246.field_10153);
        set(level, origin, x1, 2, z1, class_2246.field_10333);
        set(level, origin, x2, 2, z2, class_2246.field_10593);
        // Integer midpoint; Java division truncates toward zero, so x -6..-3 gives -9 / 2 = -4,
        // and z 4..8 gives 6.
        int screenX = (x1 + x2) / 2;
        int screenZ = (z1 + z2) / 2;
        set(level, origin, screenX, 2, screenZ, class_2246.field_10458);
        set(level, origin, screenX, 3, screenZ, class_2246.field_10248);
    }

    /**
     * Panes on y 2..6 along wall column x, then a frame every third z from z1. For z 5..11 frames
     * fall on 5, 8 and 11; z2 gets one only when the span is a multiple of three.
     */
    private static void placeWallWindow(class_3218 level, class_2338 origin, int x, int z1, int z2) {
        fill(level, origin, x, 2, z1, x, 6, z2, class_2246.field_10271);
        for (int z = z1; z <= z2; z += 3) {
            fill(level, origin, x, 2, z, x, 6, z, class_2246.field_10085);
        }
    }

    private static void decoratePowerWing(class_3218 level, class_2338 origin) {
        fill(level, origin, -3, 0, 30, 3, 0, 57, class_2246.field_28892);
        fill(level, origin, -1, 0, 30, 1, 0, 57, class_2246.field_10308);
        placeGenerator(level, origin, -10, 35);
        placeGenerator(level, origin, 10, 40);
        placeGenerator(level, origin, -10, 49);
        placeGenerator(level, origin, 10, 54);

        // Rails at x ±13 on y 6, with y 5..7 supports every 6 blocks from z 33: 33, 39, 45, 51.
        fill(level, origin, -13, 6, 32, -13, 6, 56, class_2246.field_27116);
        fill(level, origin, 13, 6, 32, 13, 6, 56, class_2246.field_27116);
        for (int z = 33; z <= 56; z += 6) {
            fill(level, origin, -13, 5, z, -13, 7, z, class_2246.field_27118);
            fill(level, origin, 13, 5, z, 13, 7, z, class_2246.field_27118);
        }

        placeControlBank(level, origin, -6, 43, -3);
        placeControlBank(level, origin, 3, 46, 6);
        placeWarningStripe(level, origin, 57, 14);
    }

    /**
     * 5×5 base, 3×3 core on y 1..5, a light column through the core centre, and a capped four-high
     * post at each base corner.
     */
    private static void placeGenerator(class_3218 level, class_2338 origin, int centerX, int centerZ) {
        fill(level, origin, centerX - 2, 0, centerZ - 2, centerX + 2, 0, centerZ + 2, class_2246.field_10458);
        fill(level, origin, centerX - 1, 1, centerZ - 1, centerX + 1, 5, centerZ + 1, class_2246.field_27124);
        // Overwrites the centre of the core just filled, so it must come after it.
        fill(level, origin, centerX, 2, centerZ, centerX, 4, centerZ, class_2246.field_10174);
        for (int[] offset : List.of(new int[] {-2, -2}, new int[] {-2, 2}, new int[] {2, -2}, new int[] {2, 2})) {
            fill(level, origin, centerX + offset[0], 1, centerZ + offset[1], centerX + offset[0], 4, centerZ + offset[1], class_2246.field_10576);
            set(level, origin, centerX + offset[0], 5, centerZ + offset[1], class_2246.field_10524);
        }
    }

    /**
     * Lights go on every second x from x1: for x -6..-3 they land on -6 and -4.
     */
    private static void placeControlBank(class_3218 level, class_2338 origin, int x1, int z, int x2) {
        fill(level, origin, x1, 1, z, x2, 1, z, class_2246.field_10458);
        fill(level, origin, x1, 2, z, x2, 2, z, class_2246.field_10248);
        for (int x = x1; x <= x2; x += 2) {
            set(level, origin, x, 3, z, class_2246.field_10174);
        }
    }

    /**
     * Floor layers run outer to inner so each later one shows: 25×25 from z 65 to 89, a 21×21
     * inner area, then a 5-wide runner.
     */
    private static void decorateBossChamber(class_3218 level, class_2338 origin) {
        fill(level, origin, -12, 0, 65, 12, 0, 89, class_2246.field_28892);
        fill(level, origin, -10, 0, 67, 10, 0, 87, class_2246.field_10172);
        fill(level, origin, -2, 0, 65, 2, 0, 89, class_2246.field_10308);
        placeObservationBooth(level, origin, -14, 68, 75);
        placeObservationBooth(level, origin, 14, 68, 75);
        placeContainmentCapsule(level, origin, 0, 81);
        // Six pillars at x ±10 and z 68, 76, 86. Drawn after the booths, so where a plinth meets a
        // booth floor at x ±11 (z 68–69 and 75) the plinth block stays.
        for (int x : List.of(-10, 10)) {
            for (int z : List.of(68, 76, 86)) {
                fill(level, origin, x - 1, 1, z - 1, x + 1, 1, z + 1, class_2246.field_10085);
                fill(level, origin, x, 2, z, x, 6, z, class_2246.field_10271);
                set(level, origin, x, 7, z, class_2246.field_10174);
            }
        }
        // Panel at z 89, two blocks before the rear wall at 91; the three y 7 blocks set after it
        // replace part of the band above.
        fill(level, origin, -6, 1, 89, 6, 5, 89, class_2246.field_27115);
        fill(level, origin, -7, 6, 89, 7, 7, 89, class_2246.field_10308);
        set(level, origin, -5, 7, 89, class_2246.field_10524);
        set(level, origin, 0, 7, 89, class_2246.field_10174);
        set(level, origin, 5, 7, 89, class_2246.field_10524);
    }

    private static void placeObservationBooth(class_3218 level, class_2338 origin, int x, int z1, int z2) {
        // innerX steps toward the room centre: x = -14 gives -11 (span -14..-11), x = 14 gives 11.
        // Any x of 0 or more takes the x - 3 branch.
        int innerX = x < 0 ? x + 3 : x - 3;
        int minX = Math.min(x, innerX);
        int maxX = Math.max(x, innerX);
        fill(level, origin, minX, 1, z1, maxX, 1, z2, class_2246.field_10107);
        fill(level, origin, minX, 5, z1, maxX, 5, z2, class_2246.field_10107);
        fill(level, origin, x, 2, z1, x, 4, z2, class_2246.field_10107);
        fill(level, origin, minX, 2, z1, maxX, 4, z1, class_2246.field_10107);
        fill(level, origin, minX, 2, z2, maxX, 4, z2, class_2246.field_10107);
        // Panes stop one short of each end wall so the walls keep their corners; the light then
        // goes one block inside the outer wall at z (68 + 75) / 2 = 71.
        fill(level, origin, innerX, 2, z1 + 1, innerX, 4, z2 - 1, class_2246.field_10271);
        set(level, origin, x < 0 ? x + 1 : x - 1, 2, (z1 + z2) / 2, class_2246.field_10174);
    }

    private static void placeContainmentCapsule(class_3218 level, class_2338 origin, int centerX, int centerZ) {
        fill(level, origin, centerX - 4, 0, centerZ - 4, centerX + 4, 0, centerZ + 4, class_2246.field_10085);
        fill(level, origin, centerX - 2, 0, centerZ - 2, centerX + 2, 0, centerZ + 2, class_2246.field_9978);
        // Posts sit at (-3, 0), (3, 0), (-2, +2), (2, +2) and (0, +3) from the centre; none has a
        // negative Z offset, so the -Z side stays open.
        for (int y = 2; y <= 7; y++) {
            set(level, origin, centerX - 3, y, centerZ, class_2246.field_10271);
            set(level, origin, centerX + 3, y, centerZ, class_2246.field_10271);
            set(level, origin, centerX - 2, y, centerZ + 2, class_2246.field_10271);
            set(level, origin, centerX + 2, y, centerZ + 2, class_2246.field_10271);
            set(level, origin, centerX, y, centerZ + 3, class_2246.field_10271);
        }
        fill(level, origin, centerX - 3, 8, centerZ - 3, centerX + 3, 8, centerZ + 3, class_2246.field_10085);
        set(level, origin, centerX, 8, centerZ, class_2246.field_10174);
        set(level, origin, centerX - 4, 1, centerZ - 4, class_2246.field_10524);
        set(level, origin, centerX + 4, 1, centerZ - 4, class_2246.field_10524);
    }

    /**
     * A 7×6 frame whose middle 5×4 is overwritten by a panel, striped side columns at x ±4, a
     * striped lintel at y 7, and one block toward -Z.
     */
    private static void placeAirlock(class_3218 level, class_2338 origin, int z) {
        fill(level, origin, -3, 1, z, 3, 6, z, class_2246.field_10085);
        fill(level, origin, -2, 2, z, 2, 5, z, class_2246.field_27115);
        for (int y = 1; y <= 7; y++) {
            class_2248 warningBlock = y % 2 == 0 ? class_2246.field_10542 : class_2246.field_10458;
            set(level, origin, -4, y, z, warningBlock);
            set(level, origin, 4, y, z, warningBlock);
        }
        // The lintel replaces the columns' y 7 blocks at x ±4: floorMod(-4, 2) is 0, so
        // field_10542 wins over the field_10458 the odd-y column loop set.
        for (int x = -4; x <= 4; x++) {
            set(level, origin, x, 7, z, Math.floorMod(x, 2) == 0 ? class_2246.field_10542 : class_2246.field_10458);
        }
        set(level, origin, 0, 6, z - 1, class_2246.field_10524);
    }

    /**
     * Math.floorMod keeps the alternation steady across zero where % would give -1 for odd
     * negative x; with halfWidth 14 that is 29 blocks, even x including 0 and ±14 getting
     * field_10542.
     */
    private static void placeWarningStripe(class_3218 level, class_2338 origin, int z, int halfWidth) {
        for (int x = -halfWidth; x <= halfWidth; x++) {
            set(level, origin, x, 0, z, Math.floorMod(x, 2) == 0 ? class_2246.field_10542 : class_2246.field_10458);
        }
    }

    private static DungeonExploreSlotDefinition exploreSlot(String id, String displayName, int x, int floorY, int z, float yaw, boolean rotates) {
        DungeonExploreSlotDefinition slot = new DungeonExploreSlotDefinition();
        slot.setId(id);
        slot.setDisplayName(displayName);
        slot.setTrigger(DungeonEncounterTriggerType.VISION);
        slot.setPosition(DungeonPosition.of(x + 0.5, floorY + 1.0, z + 0.5, yaw, 0.0F));
        slot.setVisionVisible(true);
        // Rotating slots cycle the four directions every 100 ticks (5 seconds at 20 ticks per
        // second); others keep the given yaw.
        if (rotates) {
            slot.setRotationIntervalTicks(100);
            slot.setRotationDirections(List.of("NORTH", "EAST", "SOUTH", "WEST"));
        }
        return slot;
    }

    private static DungeonTrainerPartyDefinition party(String id, String displayName, DungeonPokemonDefinition... pokemon) {
        // List.of gives an unmodifiable list and throws on a null member.
        return DungeonTrainerPartyDefinition.create(id, displayName, List.of(pokemon));
    }

    /**
     * Moves pass straight through List.of, so the count follows the arguments; ditto gets one.
     */
    private static DungeonPokemonDefinition pokemon(String species, String... moves) {
        DungeonPokemonDefinition pokemon = DungeonPokemonDefinition.create();
        pokemon.setSpecies(species);
        pokemon.setLevel(30);
        pokemon.setNatureMode("RANDOM");
        pokemon.setAbilityMode("RANDOM");
        pokemon.setMoves(List.of(moves));
        return pokemon;
    }

    /**
     * Unlike pokemon(), sets a fixed nature, the IV mode with a count of 6, and no ability mode.
     */
    private static DungeonPokemonDefinition bossPokemon() {
        DungeonPokemonDefinition pokemon = DungeonPokemonDefinition.create();
        pokemon.setSpecies("mewtwo");
        pokemon.setLevel(50);
        pokemon.setNature("modest");
        pokemon.setMoves(List.of("psychic", "aurasphere", "recover", "calmmind"));
        pokemon.setIvMode("FIXED_PERFECT_RANDOM_REST");
        pokemon.setFixedPerfectIvCount(6);
        return pokemon;
    }

    /**
     * Same pattern as the boss, at level 20 with a count of 3.
     */
    private static DungeonPokemonDefinition rewardPorygon() {
        DungeonPokemonDefinition pokemon = DungeonPokemonDefinition.create();
        pokemon.setSpecies("porygon");
        pokemon.setLevel(20);
        pokemon.setNature("modest");
        pokemon.setMoves(List.of("psybeam", "recover", "agility", "conversion"));
        pokemon.setIvMode("FIXED_PERFECT_RANDOM_REST");
        pokemon.setFixedPerfectIvCount(3);
        return pokemon;
    }

    /**
     * Block-centred standing position: +0.5 on X and Z, +1 on Y, zero pitch. pos(100, 64, 200, 0,
     * 32, 0) gives (100.5, 65.0, 232.5).
     */
    private static DungeonPosition pos(int x, int floorY, int z, int offsetX, int offsetZ, float yaw) {
        return DungeonPosition.of(x + offsetX + 0.5, floorY + 1.0, z + offsetZ + 0.5, yaw, 0.0F);
    }

    private static void clear(class_3218 level, class_2338 origin) {
        fill(level, origin, MIN_X, 0, MIN_Z, MAX_X, CEILING_Y, MAX_Z, class_2246.field_10124);
    }

    /**
     * min and max make corner order irrelevant; equal corners write one block.
     */
    private static void fill(class_3218 level, class_2338 origin, int x1, int y1, int z1, int x2, int y2, int z2, class_2248 block) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    set(level, origin, x, y, z, block);
                }
            }
        }
    }

    private static void set(class_3218 level, class_2338 origin, int x, int y, int z, class_2248 block) {
        // Called once per block, so clear alone makes 35,310 calls, each with flag 3.
        level.method_8652(origin.method_10069(x, y, z), block.method_9564(), 3);
    }
}

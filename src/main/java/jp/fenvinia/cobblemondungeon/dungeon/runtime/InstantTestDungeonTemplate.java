/*
 * Generates a small fixed test dungeon around a floor origin. createDefinition describes its
 * areas, gate, trainers and parties, and placeStructure builds the matching blocks in the world.
 * Every coordinate is an offset from that origin, whose y is the floor layer, so the two line up
 * only when given the same origin. The layout runs along +z: an entry room, a large explore room
 * with three vision-triggered scouts, a short gate corridor, then the boss room. The Cobblemon
 * variant swaps the textured boss trainer and its Pikachu pool for a Mewtwo boss definition with
 * three boss HP phases.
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
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPokemonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPosition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPartyDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerRole;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

final class InstantTestDungeonTemplate {
    /**
     * Horizontal limits of the structure relative to the origin; clear and the dungeon bounds both
     * use them.
     */
    private static final int MIN_X = -12;
    private static final int MAX_X = 12;
    private static final int MIN_Z = -9;
    private static final int MAX_Z = 47;
    /**
     * Vertical size in blocks: offset 0 is the floor, HEIGHT - 1 = 6 the ceiling, and walls fill
     * offsets 1 to 5.
     */
    private static final int HEIGHT = 7;
    private static final String EXPLORE_AREA_ID = "explore_1";
    private static final String BOSS_AREA_ID = "boss_area";
    private static final String GATE_ID = "gate_explore_1_to_boss_area";
    private static final String TEXTURE = "cobblemondungeon:textures/npc/example_trainer_child.png";

    private InstantTestDungeonTemplate() {
    }

    static DungeonDefinition createDefinition(String id, class_3218 level, class_2338 floorOrigin) {
        return createDefinition(id, level, floorOrigin, false);
    }

    static DungeonDefinition createCobblemonBossDefinition(String id, class_3218 level, class_2338 floorOrigin) {
        return createDefinition(id, level, floorOrigin, true);
    }

    private static DungeonDefinition createDefinition(
            String id,
            class_3218 level,
            class_2338 floorOrigin,
            boolean cobblemonBoss
    ) {
        int x = floorOrigin.method_10263();
        int y = floorOrigin.method_10264();
        int z = floorOrigin.method_10260();
        DungeonDefinition definition = DungeonDefinition.create(id, level.method_27983().method_29177().toString());
        definition.setDescription(cobblemonBoss
                ? "Instant Cobblemon Boss test dungeon generated for debug checks."
                : "Instant test dungeon generated for debug checks.");
        // The entry point at z-2 lies inside the entry room (z -6 to 1), while the exit at z-10 is
        // one block past the bounds' lowest z of z-9, outside the structure.
        definition.setEntry(pos(x, y, z - 2, 180.0f));
        definition.setExit(pos(x, y, z - 10, 0.0f));
        // Bounds cover x-12 to x+13, y to y+7 and z-9 to z+48, one past MAX_X and MAX_Z on the
        // upper side.
        definition.setBounds(DungeonBox.of(x + MIN_X, y, z + MIN_Z, x + MAX_X + 1, y + HEIGHT, z + MAX_Z + 1));
        // Test settings: no heals, no join cooldown, no clear reward rolls, every battle at fixed
        // level 10 and no experience.
        definition.setHealCount(0);
        definition.setJoinCooldownSeconds(0);
        definition.setClearRewardRollCount(0);
        definition.setBattleLevelMode(DungeonBattleLevelMode.FIXED);
        definition.setFixedLevel(10);
        definition.setDisableExperience(true);
        definition.joinNpc().setDisplayName(cobblemonBoss ? "Instant Cobblemon Boss Test" : "Instant Test Dungeon");
        // The join NPC stands at z-8, between the exit and the entry room's outer wall at z-6.
        definition.joinNpc().setPosition(pos(x, y, z - 8, 180.0f));

        DungeonAreaDefinition explore = DungeonAreaDefinition.create(EXPLORE_AREA_ID, DungeonAreaType.EXPLORE);
        // These bounds match the explore room built by placeStructure (walls at x -11 and 11, z 3
        // and 27), plus one block on each upper side.
        explore.setBounds(DungeonBox.of(x - 11, y, z + 3, x + 12, y + HEIGHT, z + 28));
        explore.setSpawn(pos(x, y, z + 5, 0.0f));
        explore.exploreSlots().add(exploreSlot("explore_slot_1", "Scout A", x - 7, y, z + 9, 90.0f));
        explore.exploreSlots().add(exploreSlot("explore_slot_2", "Scout B", x + 7, y, z + 13, -90.0f));
        explore.exploreSlots().add(exploreSlot("explore_slot_3", "Scout C", x, y, z + 21, 180.0f));
        definition.areas().add(explore);

        DungeonAreaDefinition boss = DungeonAreaDefinition.create(BOSS_AREA_ID, DungeonAreaType.BOSS);
        // Matches the boss room's walls at x -9 and 9, z 31 and 46, plus one block on the upper x
        // side.
        boss.setBounds(DungeonBox.of(x - 9, y, z + 31, x + 10, y + HEIGHT, z + 47));
        boss.setSpawn(pos(x, y, z + 33, 0.0f));
        definition.areas().add(boss);

        DungeonGateDefinition gate = DungeonGateDefinition.create(GATE_ID, EXPLORE_AREA_ID, BOSS_AREA_ID);
        // The trigger box runs from z+25 to z+29, from the back of the explore room into the gate
        // corridor, around the doorway at x -2 to 2.
        gate.setTriggerArea(DungeonBox.of(x - 3, y + 1, z + 25, x + 4, y + 5, z + 29));
        gate.setConditions(List.of(DungeonGateConditionDefinition.defeatRole(DungeonTrainerRole.KEY)));
        definition.gates().add(gate);
        definition.setFlowAreaIds(List.of(EXPLORE_AREA_ID, BOSS_AREA_ID));

        // The boss stands at z+41, in the back half of the boss room, and is triggered by
        // interaction.
        DungeonTrainerDefinition bossTrainer = DungeonTrainerDefinition.create(
                "boss_trainer",
                "Instant Boss",
                DungeonTrainerRole.BOSS,
                DungeonEncounterTriggerType.INTERACT,
                pos(x, y, z + 41, 180.0f)
        );
        bossTrainer.setAreaId(BOSS_AREA_ID);
        // Only the plain variant gets a texture and, further down, a boss party pool; the
        // Cobblemon variant gives the trainer its own boss Pokemon definition instead.
        if (cobblemonBoss) {
            bossTrainer.setCobblemonBoss(bossPokemon());
            bossTrainer.setBossHpPhases(3);
        } else {
            bossTrainer.setTexture(TEXTURE);
        }
        definition.trainers().add(bossTrainer);

        // Both variants share three one-Pokemon mob parties at levels 5 to 7, each knowing only
        // tackle.
        definition.setMobTrainerPool(List.of(
                party("mob_1", "Mob Test A", "magikarp", 5),
                party("mob_2", "Mob Test B", "rattata", 6),
                party("mob_3", "Mob Test C", "pidgey", 7)
        ));
        if (!cobblemonBoss) {
            definition.setBossTrainerPool(List.of(party("boss_1", "Boss Test", "pikachu", 10)));
        }
        return definition;
    }

    /**
     * Clears the volume first, then builds four rooms along z. Later fills overwrite earlier ones,
     * so passages and the gate marker must come after the rooms.
     */
    static void placeStructure(class_3218 level, class_2338 floorOrigin) {
        clear(level, floorOrigin);
        // Entry room x -5 to 5, z -6 to 1; explore room -11 to 11, 3 to 27; gate corridor -3 to 3,
        // 28 to 30; boss room -9 to 9, 31 to 46. At z 2, between the entry and explore rooms,
        // nothing is built and the floor layer keeps whatever was there.
        placeRoom(level, floorOrigin, -5, -6, 5, 1, class_2246.field_10093.method_9564(), class_2246.field_10056.method_9564());
        placeRoom(level, floorOrigin, -11, 3, 11, 27, class_2246.field_10360.method_9564(), class_2246.field_10056.method_9564());
        placeRoom(level, floorOrigin, -3, 28, 3, 30, class_2246.field_10360.method_9564(), class_2246.field_10552.method_9564());
        placeRoom(level, floorOrigin, -9, 31, 9, 46, class_2246.field_28896.method_9564(), class_2246.field_28900.method_9564());

        // Each passage cuts a 5-wide, 3-high doorway through one wall row: both ends of the entry
        // room, both ends of the explore room, both corridor ends and the boss room's front wall.
        openPassage(level, floorOrigin, -2, -6, 2);
        openPassage(level, floorOrigin, -2, 1, 2);
        openPassage(level, floorOrigin, -2, 3, 2);
        openPassage(level, floorOrigin, -2, 27, 2);
        openPassage(level, floorOrigin, -2, 28, 2);
        openPassage(level, floorOrigin, -2, 30, 2);
        openPassage(level, floorOrigin, -2, 31, 2);
        // The marker overwrites the corridor's z 28 row after its doorway is cut: a floor strip
        // from x -3 to 3, posts at x -3 and 3 from y 1 to 4, and a lintel at y 5 over x -2 to 2,
        // framing the doorway.
        placeGateMarker(level, floorOrigin);
        placeLights(level, floorOrigin);
    }

    /**
     * Overwrites offsets y 1 to 7 over the full x and z extent with the same state openPassage
     * uses, which is 25 × 7 × 57 = 9975 single-block writes. The floor layer at y 0 is left as is,
     * so only room floors replace it.
     */
    private static void clear(class_3218 level, class_2338 origin) {
        fill(level, origin, MIN_X, 1, MIN_Z, MAX_X, HEIGHT, MAX_Z, class_2246.field_10124.method_9564());
    }

    /**
     * Builds a hollow box with inclusive corners: floor at y 0 and ceiling at y 6 over the whole
     * rectangle, and walls from y 1 to 5 only on its four edges, leaving the inside as clear left
     * it.
     */
    private static void placeRoom(class_3218 level, class_2338 origin, int x1, int z1, int x2, int z2, class_2680 floor, class_2680 wall) {
        fill(level, origin, x1, 0, z1, x2, 0, z2, floor);
        fill(level, origin, x1, HEIGHT - 1, z1, x2, HEIGHT - 1, z2, wall);
        for (int y = 1; y <= HEIGHT - 2; y++) {
            fill(level, origin, x1, y, z1, x2, y, z1, wall);
            fill(level, origin, x1, y, z2, x2, y, z2, wall);
            fill(level, origin, x1, y, z1, x1, y, z2, wall);
            fill(level, origin, x2, y, z1, x2, y, z2, wall);
        }
    }

    /**
     * Cuts a doorway in row z from x1 to x2 and y 1 to 3. For example, openPassage(level, origin,
     * -2, 3, 2) opens a 5 by 3 hole in the explore room's front wall.
     */
    private static void openPassage(class_3218 level, class_2338 origin, int x1, int z, int x2) {
        fill(level, origin, x1, 1, z, x2, 3, z, class_2246.field_10124.method_9564());
    }

    private static void placeGateMarker(class_3218 level, class_2338 origin) {
        fill(level, origin, -3, 0, 28, 3, 0, 28, class_2246.field_10205.method_9564());
        fill(level, origin, -3, 1, 28, -3, 4, 28, class_2246.field_10205.method_9564());
        fill(level, origin, 3, 1, 28, 3, 4, 28, class_2246.field_10205.method_9564());
        fill(level, origin, -2, 5, 28, 2, 5, 28, class_2246.field_10205.method_9564());
    }

    private static void placeLights(class_3218 level, class_2338 origin) {
        // Lights hang at y 5, one below the ceiling, in pairs at x -8 and 8, or at x -4 and 4 in
        // the narrower entry room (z -4).
        for (int z : List.of(-4, 7, 14, 21, 26, 34, 42)) {
            int x = z < 0 ? 4 : 8;
            set(level, origin, -x, 5, z, class_2246.field_10171.method_9564());
            set(level, origin, x, 5, z, class_2246.field_10171.method_9564());
        }
    }

    /**
     * Every scout triggers by vision, has vision visibility on and cycles through the four listed
     * directions every 80 ticks. Facing, rotation yaws, NPC class and skill keep the slot's
     * defaults.
     */
    private static DungeonExploreSlotDefinition exploreSlot(String id, String name, int x, int y, int z, float yaw) {
        DungeonExploreSlotDefinition slot = new DungeonExploreSlotDefinition();
        slot.setId(id);
        slot.setDisplayName(name);
        slot.setTexture(TEXTURE);
        slot.setTrigger(DungeonEncounterTriggerType.VISION);
        slot.setPosition(pos(x, y, z, yaw));
        slot.setVisionVisible(true);
        slot.setRotationIntervalTicks(80);
        slot.setRotationDirections(List.of("NORTH", "EAST", "SOUTH", "WEST"));
        return slot;
    }

    private static DungeonTrainerPartyDefinition party(String id, String name, String species, int level) {
        DungeonPokemonDefinition pokemon = DungeonPokemonDefinition.create();
        pokemon.setSpecies(species);
        pokemon.setLevel(level);
        pokemon.setMoves(List.of("tackle"));
        return DungeonTrainerPartyDefinition.create(id, name, List.of(pokemon));
    }

    /**
     * The Cobblemon boss is a level 10 Mewtwo with a modest nature and four fixed moves.
     */
    private static DungeonPokemonDefinition bossPokemon() {
        DungeonPokemonDefinition pokemon = DungeonPokemonDefinition.create();
        pokemon.setSpecies("mewtwo");
        pokemon.setLevel(10);
        pokemon.setNature("modest");
        pokemon.setMoves(List.of("confusion", "swift", "disable", "barrier"));
        return pokemon;
    }

    /**
     * Centres the position on the block and lifts it one block so it stands on the floor, with
     * pitch 0. For example, pos(3, 64, 5, 90) gives (3.5, 65.0, 5.5) at yaw 90.
     */
    private static DungeonPosition pos(int x, int floorY, int z, float yaw) {
        return DungeonPosition.of(x + 0.5, floorY + 1.0, z + 0.5, yaw, 0.0f);
    }

    /**
     * Both corners are inclusive, so x1 = 0 and x2 = 2 on one row sets three blocks, and a corner
     * whose first value is larger than its second sets nothing.
     */
    private static void fill(class_3218 level, class_2338 origin, int x1, int y1, int z1, int x2, int y2, int z2, class_2680 state) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    set(level, origin, x, y, z, state);
                }
            }
        }
    }

    /**
     * Each block is written through the level on its own, with flag value 3, at a position derived
     * from the origin and the offset.
     */
    private static void set(class_3218 level, class_2338 origin, int x, int y, int z, class_2680 state) {
        level.method_8652(origin.method_10069(x, y, z), state, 3);
    }
}

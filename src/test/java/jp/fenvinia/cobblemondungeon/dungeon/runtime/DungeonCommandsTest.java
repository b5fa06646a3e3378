/*
 * Runs the /dungeon authoring commands through a host console on a temporary run folder. Each test
 * checks both the printed answers and the JSON saved under config/cobblemondungeon/dungeons. Most
 * tests begin with /dungeon create or /dungeon debug instanttest; their dungeons come with areas
 * explore_1 and boss_area and a gate between them. Later hitblock and useblock lines answer a
 * corner or placement request left pending by the command before them. Two helpers change what the
 * host sees: one adds a bundled data folder to the class path, and the other has a registry built
 * in this JVM write to the run folder through a system property. Both helpers put the property
 * back afterwards.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import static jp.fenvinia.cobblemondungeon.HostScript.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import jp.fenvinia.cobblemondungeon.HostScript;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The /dungeon authoring commands as a staff player runs them from the host console, and the rules
 * they rest on. Each group reloads or restarts before it reads its changes back, so what it shows
 * came from the config folder.
 */
class DungeonCommandsTest {
    /**
     * Each test gets a new folder and so starts with no saved dungeons. Runs inside one test share
     * it, which is how a later run reads what an earlier one saved.
     */
    @TempDir
    Path runDir;

    /**
     * Every call starts a new host process, so anything not written to the run folder is gone by
     * the next call.
     */
    private String run(String... lines) throws Exception {
        return HostScript.run(this.runDir, lines);
    }

    /**
     * Runs the host with test-classes/bundled on the class path as one more mod jar, so only these
     * runs see its data/cobblemondungeon/dungeons/windy_ruins and its flat data/mypack/dungeons/ruins.json.
     */
    private String runWithBundledDungeon(String... lines) throws Exception {
        // HostScript builds the child's class path from this property. Appending the bundle folder
        // here adds it as one more mod source for every run made inside the try.
        String key = "surefire.test.class.path";
        String previous = System.getProperty(key);
        // The bundle is found as a test resource and turned into a file path, so it must sit on
        // disk as a folder.
        String bundle = Path.of(DungeonCommandsTest.class.getResource("/bundled").toURI()).toString();
        System.setProperty(key, (previous != null ? previous : System.getProperty("java.class.path")) + java.io.File.pathSeparator + bundle);
        try {
            return run(lines);
        } finally {
            // Puts the property back exactly as it was, clearing it if it was unset, so other
            // tests launch without the bundle.
            if (previous == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, previous);
            }
        }
    }

    /**
     * Reads what the host wrote to disk, so a check sees the saved form rather than the console
     * text.
     */
    private String saved(String dungeonId, String file) throws Exception {
        return Files.readString(this.runDir.resolve("config/cobblemondungeon/dungeons/" + dungeonId + "/" + file));
    }

    @Test
    void rootCreateListRenameValidate() throws Exception {
        // The second create of cave is refused. Renaming sky to peak moves it, and renaming cave
        // onto the now existing peak is refused.
        String output = run(
                "/dungeon",
                "/dungeon create cave",
                "/dungeon create cave",
                "/dungeon create sky minecraft:the_nether",
                "/dungeon rename sky peak",
                "/dungeon rename cave peak",
                "/dungeon list",
                "/dungeon validate cave");
        // A new cave has 3 errors and 4 warnings. The missing entry is an error because the first
        // flow area also has no spawn, while the missing exit is only a warning.
        assertHas(output,
                "> /dungeon\n[menu] Dungeon Manager",
                "> /dungeon create cave\nCreated dungeon cave.",
                "[error] Dungeon cave already exists.",
                "Renamed dungeon sky to peak.",
                "[error] Dungeon peak already exists.",
                "Dungeons: [cave, peak]",
                "[error] Dungeon cave has 3 errors and 4 warnings.",
                "[error] [ERROR] Dungeon entry is missing and the first flow area has no spawn.",
                "[WARN] Dungeon exit is missing.");
        // The rename keeps the nether world given at create and leaves no folder under the old id.
        // A second host then lists the same two dungeons, read back from disk.
        assertTrue(saved("peak", "definition.json").contains("\"world\": \"minecraft:the_nether\""));
        assertFalse(Files.exists(this.runDir.resolve("config/cobblemondungeon/dungeons/sky")));
        assertHas(run("/dungeon list"), "Dungeons: [cave, peak]");
    }

    @Test
    void setCommands() throws Exception {
        // tp sets the player's position and yaw 90, which set entry records. minecraft:nowhere is
        // refused, and the_end is then replaced by here, the player's current world. pos1 and pos2
        // each wait for the next left-clicked block, and the reload makes validate read the saved
        // file.
        String output = run(
                "/dungeon create cave",
                "tp 2 64 3 90",
                "/dungeon set entry cave",
                "/dungeon set exit cave",
                "/dungeon set world cave minecraft:nowhere",
                "/dungeon set world cave minecraft:the_end",
                "/dungeon set world cave here",
                "/dungeon set healcount cave 3",
                "/dungeon set storeinventory cave true",
                "/dungeon set pos1 cave",
                "hitblock -5 63 -5",
                "/dungeon set pos2 cave",
                "hitblock 20 70 20",
                "/dungeon reload",
                "/dungeon validate cave");
        // The heal count of 3 is reported against area explore_1, which has no heals it can
        // assign.
        assertHas(output,
                "> /dungeon set entry cave\nSaved dungeon cave.",
                "[error] World minecraft:nowhere not found.",
                "Left-click a block to set corner 1 of dungeon cave.",
                "Saved -5 63 -5 for dungeon_bounds.",
                "Saved 20 70 20 for dungeon_bounds.",
                "Area explore_1 healCount is 3 but max assignable is 0.");
        // Once set entry and set exit have run, neither is reported missing.
        assertFalse(output.contains("entry is missing") || output.contains("exit is missing"), output);
        String definition = saved("cave", "definition.json");
        // A box is saved one block past the larger clicked corner. Clicks at -5 63 -5 and 20 70 20
        // give minX -5 and maxY 71, and the yaw comes from the earlier tp.
        assertHas(definition, "\"world\": \"minecraft:overworld\"", "\"storeInventoryOnJoin\": true",
                "\"yaw\": 90.0", "\"minX\": -5.0", "\"maxY\": 71.0");
    }

    @Test
    void areaCommands() throws Exception {
        // area create adds hall after the generated areas, and setspawn uses the player's
        // position. setspawn on an unknown area fails when the dungeon is saved. Two clicks then
        // reset the bounds of explore_1.
        String output = run(
                "/dungeon debug instanttest",
                "/dungeon area create instant_test_1 hall explore",
                "tp 4 64 4",
                "/dungeon area setspawn instant_test_1 hall",
                "/dungeon area setspawn instant_test_1 nohall",
                "/dungeon area setpos1 instant_test_1 explore_1",
                "hitblock -20 63 0",
                "/dungeon area setpos2 instant_test_1 explore_1",
                "hitblock 20 70 40",
                "/dungeon reload",
                "/dungeon area list instant_test_1");
        assertHas(output,
                "Left-click a block to set corner 1 of area explore_1.",
                "Saved 20 70 40 for area_bounds.",
                "[error] Could not save the dungeon: Area not found: nohall",
                "areas instant_test_1: [explore_1(EXPLORE), boss_area(BOSS), hall(EXPLORE)]");
        // Corners -20 63 0 and 20 70 40 are saved as min -20 63 0 and max 21 71 41, one block past
        // the second click on each axis. Hall's spawn keeps the x of the earlier tp.
        assertHas(saved("instant_test_1", "definition.json"),
                "\"minX\": -20.0,\n        \"minY\": 63.0,\n        \"minZ\": 0.0,\n        \"maxX\": 21.0,\n        \"maxY\": 71.0,\n        \"maxZ\": 41.0",
                "\"id\": \"hall\",\n      \"type\": \"EXPLORE\",\n      \"spawn\": {\n        \"x\": 4.0");
    }

    @Test
    void gateCommands() throws Exception {
        // door is created between the existing areas, while a gate to a missing area fails when
        // saved. door then gets trainer, role, count and flag conditions. The trainer condition
        // naming an unknown trainer is refused and is not counted.
        String output = run(
                "/dungeon debug instanttest",
                "/dungeon gate create instant_test_1 door explore_1 boss_area",
                "/dungeon gate create instant_test_1 nowhere explore_1 lost",
                "/dungeon gate setpos1 instant_test_1 gate_explore_1_to_boss_area",
                "hitblock -5 64 28",
                "/dungeon gate condition trainer instant_test_1 door boss_trainer",
                "/dungeon gate condition trainer instant_test_1 door nobody",
                "/dungeon gate condition role instant_test_1 door boss",
                "/dungeon gate condition count instant_test_1 door 2",
                "/dungeon gate condition flag instant_test_1 door lever",
                "/dungeon reload",
                "/dungeon gate list instant_test_1",
                "/dungeon gate condition clear instant_test_1 door",
                "/dungeon gate list instant_test_1",
                "/dungeon gate delete instant_test_1 door",
                "/dungeon gate list instant_test_1");
        // The condition counts follow the script: door reaches 4 from its four accepted
        // conditions, clear brings it to 0 and delete removes it. The generated gate keeps its
        // single condition throughout.
        assertHas(output,
                "[error] Could not save the dungeon: Area not found: lost",
                "Left-click a block to set corner 1 of gate gate_explore_1_to_boss_area.",
                "[error] Could not save the dungeon: Trainer not found: nobody",
                "gates instant_test_1: [gate_explore_1_to_boss_area(explore_1->boss_area, conditions=1), door(explore_1->boss_area, conditions=4)]",
                "gates instant_test_1: [gate_explore_1_to_boss_area(explore_1->boss_area, conditions=1), door(explore_1->boss_area, conditions=0)]",
                "gates instant_test_1: [gate_explore_1_to_boss_area(explore_1->boss_area, conditions=1)]");
        // Only setpos1 ran for the generated gate, and its saved min corner is now the clicked
        // block.
        assertHas(saved("instant_test_1", "definition.json"), "\"minX\": -5.0,\n        \"minY\": 64.0,\n        \"minZ\": 28.0,\n        \"maxX\": 4.0");
    }

    @Test
    void poolCommands() throws Exception {
        // addcurrent copies the player's current party into a pool entry. With an empty party it
        // is refused. Any words after the entry id become its display name, and a later addcurrent
        // with the same id leaves one entry listed.
        String output = run(
                "/dungeon create cave",
                "/dungeon pool addcurrent cave boss b1",
                "party add pikachu level=20",
                "party add eevee level=15",
                "/dungeon pool addcurrent cave boss b1 Big Boss",
                "/dungeon pool addcurrent cave mob m1",
                "/dungeon pool remove cave mob m1",
                "/dungeon reload",
                "/dungeon pool list cave boss",
                "/dungeon pool list cave mob");
        assertHas(output,
                "> /dungeon pool addcurrent cave boss b1\n[error] Your party is empty.",
                "pool cave boss: [b1(Big Boss, party=2)]",
                "pool cave mob: []");
        // The boss pool is saved in a file of its own, with each party member's species and level.
        assertHas(saved("cave", "boss_pool.json"), "\"species\": \"cobblemon:pikachu\"", "\"level\": 15");
    }

    @Test
    void npcCommands() throws Exception {
        // npc create refuses explore trainers, slots need an EXPLORE area, and setarea moves only
        // fixed trainers. setpos waits for a right-click with the relic, each rotate add records
        // the player's yaw at that moment, and join spawn places a join entity.
        String output = run(
                "/dungeon create cave",
                "/dungeon area create cave hall explore",
                "/dungeon npc create cave keeper key interact",
                "/dungeon npc create cave grunt mob_candidate vision",
                "/dungeon npc slot create cave hall s1 vision",
                "/dungeon npc slot create cave boss_area s2 vision",
                "/dungeon npc setarea cave keeper hall",
                "/dungeon npc setarea cave s1 hall",
                "/dungeon npc vision visible cave s1 true",
                "/dungeon npc setpos cave keeper",
                "hold cobblemondungeon:dungeon_relic",
                "useblock 3 63 3",
                "tp 0 64 0 0",
                "/dungeon npc rotate add cave keeper",
                "tp 0 64 0 -90",
                "/dungeon npc rotate add cave keeper",
                "/dungeon npc rotate interval cave keeper 40",
                "/dungeon npc join spawn cave",
                "/dungeon reload",
                "/dungeon npc list cave",
                "/dungeon npc rotate status cave keeper",
                "/dungeon npc rotate clear cave keeper",
                "/dungeon npc rotate status cave keeper",
                "/dungeon npc join remove cave",
                "/dungeon npc list cave");
        // The rotation status lists directions and yaws in the order they were added, from yaws 0
        // and then -90. clear empties both lists and resets the interval to 0, and join remove
        // takes the join entity away so that the list ends at the slot.
        assertHas(output,
                "[error] Explore trainers must be created as slots: /dungeon npc slot create.",
                "[error] Could not save the dungeon: Explore slots can only be created in EXPLORE areas.",
                "[error] Could not save the dungeon: Only fixed trainers can change area with this command.",
                "Right-click a block with the Dungeon Relic to place keeper.",
                "Placed keeper at 3 63 3.",
                "[entity] spawned #1 Join cave",
                "NPCs in cave: [trainer:boss_area_boss(BOSS, area=boss_area), trainer:keeper(KEY, area=hall), slot:s1(EXPLORE, area=hall), join:",
                "interval=40 directions=[SOUTH, EAST] yaws=[0.0, -90.0]",
                "interval=0 directions=[] yaws=[]",
                "[entity] removed #1 Join cave",
                "slot:s1(EXPLORE, area=hall)]\n");
        assertHas(saved("cave", "definition.json"), "\"visionVisible\": true");
    }

    @Test
    void joinConditionCommands() throws Exception {
        // With a trailing name, debug instanttest creates its test dungeon under that id, here
        // cave.
        String output = run(
                "/dungeon debug instanttest cave",
                "/dungeon joincondition add inventory_empty cave",
                "/dungeon joincondition add scoreboard cave kills greater_or_equal 5 Defeat five first",
                "/dungeon joincondition add scoreboard cave deaths less_or_equal 2",
                "/dungeon reload",
                "/dungeon joincondition list cave",
                "/dungeon joincondition clear cave",
                "/dungeon joincondition list cave",
                "useentity 1");
        assertHas(output,
                "join conditions cave: [inventory_empty, scoreboard_compare(kills >= 5, message=Defeat five first), scoreboard_compare(deaths <= 2)]",
                "join conditions cave: []");
        // The cleared list is saved as empty. The join menu opened afterwards on entity 1 must
        // agree with it.
        assertHas(saved("cave", "definition.json"), "\"joinConditions\": []");
        // Without join texts of its own, the join menu shows the live requirements, not the cleared ones.
        String joinMenu = HostScript.after(output, "useentity 1");
        // The one requirement left comes from the dungeon's fixed level, not from a join
        // condition.
        assertHas(joinMenu, "12: Requirements | - Fixed level 10");
        assertFalse(joinMenu.contains("empty") || joinMenu.contains("kills"), joinMenu);
    }

    @Test
    void reloadAndDebugVision() throws Exception {
        // The keeper with a vision trigger survives the reload. The ticks let the vision debug
        // run, so an error while it draws would print "failed".
        String output = run(
                "/dungeon create cave",
                "/dungeon npc create cave keeper key vision",
                "/dungeon reload",
                "/dungeon list",
                "/dungeon debug vision cave keeper 2",
                "tick 5");
        assertHas(output,
                "> /dungeon reload\nDungeons reloaded.",
                "Dungeons: [cave]",
                "Vision debug on for dungeon cave, trainer keeper.");
        assertFalse(output.contains("failed"), output);
    }

    @Test
    void suggestionsNameWhatTheTreeOffers() throws Exception {
        // Each suggest line prints what the command tree offers for its last argument, whether
        // partial or empty; a trailing space asks for the next argument.
        String output = run(
                "/dungeon create cave",
                "/dungeon npc create cave keeper key interact",
                "party add pikachu",
                "/dungeon pool addcurrent cave boss b1",
                "suggest /dungeon validate c",
                "suggest /dungeon set world cave minecraft:the",
                "suggest /dungeon area create cave hall ",
                "suggest /dungeon area setspawn cave ",
                "suggest /dungeon gate delete cave ",
                "suggest /dungeon gate condition role cave door M",
                "suggest /dungeon pool remove cave boss ",
                "suggest /dungeon pool remove cave bos ",
                "suggest /dungeon pool list cave ",
                "suggest /dungeon npc create cave t key ",
                "suggest /dungeon npc rotate add cave ",
                "suggest /dungeon joincondition add scoreboard cave kills ");
        // Role and world suggestions are filtered by the typed prefix. An unknown pool type such
        // as bos offers nothing for the entry id.
        assertHas(output,
                "> suggest /dungeon validate c\n[suggest] cave",
                "[suggest] minecraft:the_end, minecraft:the_nether",
                "[suggest] BOSS, EXPLORE, MINIBOSS",
                "[suggest] boss_area, explore_1",
                "[suggest] gate_explore_1_to_boss_area",
                "[suggest] MINIBOSS, MOB_CANDIDATE",
                "[suggest] b1",
                "> suggest /dungeon pool remove cave bos \n[suggest] \n",
                "[suggest] BOSS, MINIBOSS, MOB",
                "[suggest] INTERACT, VISION",
                "[suggest] boss_area_boss, keeper",
                "[suggest] equals, greater_or_equal, less_or_equal");
    }

    @Test
    void validationReportsErrorsWarningsAndFlow() throws Exception {
        // flowy breaks many rules at once: an unknown world, and a flow with a missing and a
        // duplicate area that starts on a MINIBOSS and ends on EXPLORE. It also has an explore
        // area with one slot and a heal count, a gate to a missing area, and a join condition on
        // an objective that does not exist.
        Path dungeons = Files.createDirectories(this.runDir.resolve("config/cobblemondungeon/dungeons/flowy"));
        Files.writeString(dungeons.resolve("definition.json"), """
                {"id": "flowy", "world": "minecraft:nowhere", "entry": {"x": 0, "y": 64, "z": 0},
                 "flowAreaIds": ["mini", "ghost", "mini", "hall"],
                 "areas": [{"id": "hall", "type": "EXPLORE", "healCount": 1, "spawn": {"x": 0, "y": 64, "z": 0},
                            "exploreSlots": [{"id": "s1", "position": {"x": 1, "y": 64, "z": 1}}]},
                           {"id": "mini", "type": "MINIBOSS"}],
                 "gates": [{"id": "g", "fromAreaId": "hall", "toAreaId": "lost"}],
                 "joinConditions": [{"type": "scoreboard_compare", "objective": "nope", "comparison": "equals", "value": 1}]}
                """);
        // noflow has no entry and no trainers, and its flow names only an area that does not
        // exist, so the flow has no valid area.
        Files.createDirectories(this.runDir.resolve("config/cobblemondungeon/dungeons/noflow"));
        Files.writeString(this.runDir.resolve("config/cobblemondungeon/dungeons/noflow/definition.json"),
                "{\"id\": \"noflow\", \"world\": \"minecraft:overworld\", \"flowAreaIds\": [\"ghost\"], \"areas\": [{\"id\": \"hall\"}]}");
        String output = run(
                "/dungeon validate flowy",
                "/dungeon validate noflow",
                "/dungeon debug instanttest",
                "/dungeon joincondition add scoreboard instant_test_1 nope equals 1",
                "/dungeon validate instant_test_1");
        // flowy's first flow area lacks a spawn but an entry exists, so that is only a warning
        // here, unlike for cave and noflow. instant_test_1 stays valid with a condition on a
        // missing objective, because that only warns.
        assertHas(output,
                "[error] Dungeon flowy has 5 errors and 8 warnings.",
                "[ERROR] Area hall requires at least 2 mob candidates.",
                "[ERROR] Area hall healCount is 1 but max assignable is 0.",
                "[ERROR] Mob trainer pool does not have enough entries. Required=1, actual=0",
                "[ERROR] Gate g destination area was not found: lost",
                "[ERROR] Dungeon world not found: minecraft:nowhere",
                "[WARN] First flow area mini has no spawn. Dungeon entry will be used as a compatibility fallback.",
                "[WARN] Dungeon flow references missing area: ghost",
                "[WARN] Dungeon flow contains duplicate area: mini",
                "[WARN] Dungeon flow starts with mini (MINIBOSS), but the first area should be EXPLORE.",
                "[WARN] Dungeon flow ends with hall (EXPLORE), but the last area should be BOSS.",
                "[WARN] Scoreboard objective not found for join condition: nope",
                "[error] Dungeon noflow has 1 errors and 5 warnings.",
                "[ERROR] Dungeon entry is missing and the first flow area has no spawn.",
                "[WARN] No trainers are defined.",
                "[WARN] Dungeon flow has no valid areas.",
                "> /dungeon validate instant_test_1\nDungeon instant_test_1 is valid.\n");
    }

    @Test
    void joinConditionsAreEvaluatedWhenJoining() throws Exception {
        // The first join runs with every condition failing. The second join, after each score is
        // fixed and the hand is emptied, must enter the dungeon.
        String output = run(
                "/dungeon debug instanttest",
                "/dungeon joincondition add scoreboard instant_test_1 kills greater_or_equal 5",
                "/dungeon joincondition add scoreboard instant_test_1 deaths less_or_equal 1 Too many deaths",
                "/dungeon joincondition add scoreboard instant_test_1 rank equals 7",
                "/dungeon joincondition add inventory_empty instant_test_1",
                "party add pikachu level=20",
                "hold cobblemondungeon:dungeon_relic",
                "score kills 3",
                "score deaths 2",
                "/dungeon join instant_test_1",
                "score kills 5",
                "score deaths 1",
                "score rank 7",
                "hold minecraft:air",
                "/dungeon join instant_test_1");
        // Each failing condition prints one line in the order it was added, using its own message
        // when given. kills shows its current score of 3, and rank reports a missing objective
        // because score rank is only set later.
        assertHas(output, """
                > /dungeon join instant_test_1
                Scoreboard condition not met: kills >= 5 (current=3)
                Too many deaths
                Required scoreboard objective was not found: rank
                Your inventory must be empty
                """, "Entered dungeon instant_test_1.");
    }

    @Test
    void levelZeroPlayerIsRefusedStaffCommandsButMayLeave() throws Exception {
        // The player drops to op level 0 inside a dungeon. Staff subcommands are then unknown,
        // bare /dungeon points at leave, and leave is accepted only while the player is in a
        // dungeon.
        String output = run(
                "/dungeon debug instanttest",
                "party add pikachu level=20",
                "/dungeon join instant_test_1",
                "op 0",
                "/dungeon list",
                "/dungeon create other",
                "/dungeon",
                "/dungeon leave",
                "/dungeon leave");
        assertHas(output,
                "> /dungeon list\n[error] Unknown or incomplete command",
                "> /dungeon create other\n[error] Unknown or incomplete command",
                "> /dungeon\n[error] Use /dungeon leave to leave the current dungeon.",
                "You left the dungeon.\n> /dungeon leave\n[error] Unknown or incomplete command");
    }

    @Test
    void mistypedArgumentsGetTheCodesOwnAnswer() throws Exception {
        // Unknown dungeon and trainer names get the command's own message. A bad word for an enum
        // argument falls through to the generic unexpected error that names the enum constant.
        String output = run(
                "/dungeon create cave",
                "/dungeon validate cavern",
                "/dungeon area create cave hall cellar",
                "/dungeon gate condition role cave gate_explore_1_to_boss_area wizard",
                "/dungeon npc create cave keeper key blink",
                "/dungeon joincondition add scoreboard cave kills above 5",
                "/dungeon npc rotate status cave nobody");
        assertHas(output,
                "[error] Dungeon cavern not found.",
                "[error] An unexpected error occurred trying to execute that command: No enum constant jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType.CELLAR",
                "DungeonTrainerRole.WIZARD",
                "DungeonEncounterTriggerType.BLINK",
                "DungeonScoreboardComparison.ABOVE",
                "[error] No trainer or explore slot named nobody.");
    }

    @Test
    void bundledDungeonLoadsAtStartAndEditsSurviveRestart() throws Exception {
        // Both bundled layouts, the folder and the flat file, load at start. Creating cave writes
        // the first config copy.
        String first = runWithBundledDungeon(
                "/dungeon list",
                "/dungeon pool list windy_ruins boss",
                "/dungeon create cave");
        assertHas(first, "Dungeons: [ruins, windy_ruins]", "pool windy_ruins boss: [warden(Ruin Warden, party=1)]");
        // An owner's own join text must outlive the next edit.
        Path joinUi = this.runDir.resolve("config/cobblemondungeon/dungeons/windy_ruins/join_ui.json");
        // A join text is written by hand into the config copy of a bundled dungeon. The dungeon is
        // then edited, and the file must still hold the text.
        Files.writeString(joinUi, "{\"infoTitle\": \"Gusty Hall\", \"infoLines\": [\"Bring a coat\"]}");
        String second = runWithBundledDungeon(
                "/dungeon area create windy_ruins crypt explore",
                "/dungeon area create ruins extra explore",
                "/dungeon list");
        assertHas(second, "Dungeons: [cave, ruins, windy_ruins]");
        assertHas(Files.readString(joinUi), "Gusty Hall", "Bring a coat");
        // Each bundled dungeon, flat or in a folder, is replaced by its config copy.
        assertHas(runWithBundledDungeon("/dungeon area list windy_ruins", "/dungeon area list ruins", "/dungeon list"),
                "areas windy_ruins: [hall(EXPLORE), lair(BOSS), crypt(EXPLORE)]",
                "areas ruins: [hall(EXPLORE), extra(EXPLORE)]",
                "Dungeons: [cave, ruins, windy_ruins]");
    }

    @Test
    void registrySavesRenamesDeletesAndReloads() throws Exception {
        // A flat definition in the run folder, handed out below as the only resource.
        Path flat = Files.writeString(this.runDir.resolve("flat_ruins.json"), "{\"id\": \"flat_ruins\", \"world\": \"minecraft:overworld\"}");
        // A resource manager whose single lookup finds nothing and whose listing returns the flat
        // file as example:dungeons/flat_ruins.json, whatever path or filter it is given.
        class_3300 resources = new class_3300() {
            @Override
            public Optional<class_3298> method_14486(class_2960 id) {
                return Optional.empty();
            }

            @Override
            public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> filter) {
                try {
                    return Map.of(class_2960.method_60655("example", "dungeons/flat_ruins.json"), new class_3298(flat.toUri().toURL()));
                } catch (java.net.MalformedURLException exception) {
                    throw new IllegalStateException(exception);
                }
            }
        };
        String previousRunDir = System.getProperty("standin.runDir");
        // The registry is built in this JVM and takes its run folder from this property, so its
        // saves, renames and deletes act on the temporary folder checked below.
        System.setProperty("standin.runDir", this.runDir.toString());
        try {
            DungeonRegistry registry = new DungeonRegistry();
            registry.reload(resources);
            // A flat data/<ns>/dungeons/<name>.json is a definition of its own.
            assertTrue(registry.get("flat_ruins").isPresent());

            // getOrCreateEditable makes an editable definition. The newline in the description
            // must survive both the save and the reload.
            DungeonDefinition cave = registry.getOrCreateEditable("cave", "minecraft:overworld");
            cave.setDescription("Dark\nDamp");
            registry.save(cave);

            // Renaming onto an existing id throws IllegalArgumentException. Renaming to a free id
            // drops the old id and its folder.
            assertThrows(IllegalArgumentException.class, () -> registry.renameEditable("cave", "flat_ruins"));
            registry.renameEditable("cave", "grotto");
            assertTrue(registry.get("cave").isEmpty());
            assertFalse(Files.exists(this.runDir.resolve("config/cobblemondungeon/dungeons/cave")));
            // Deleting an unknown id throws IllegalStateException. Deleting the bundled flat_ruins
            // removes it from the registry.
            assertThrows(IllegalStateException.class, () -> registry.deleteEditable("nothing"));
            registry.deleteEditable("flat_ruins");
            assertTrue(registry.get("flat_ruins").isEmpty());

            // A second registry on the same folder and resources shows only what was persisted.
            DungeonRegistry restarted = new DungeonRegistry();
            restarted.reload(resources);
            assertEquals("Dark\nDamp", restarted.get("grotto").orElseThrow().description());
            // The deleted marker keeps the bundled copy from coming back.
            assertTrue(restarted.get("flat_ruins").isEmpty());
            assertTrue(restarted.get("cave").isEmpty());
        } finally {
            // Puts the property back as it was, so other tests are not pointed at this folder.
            if (previousRunDir == null) {
                System.clearProperty("standin.runDir");
            } else {
                System.setProperty("standin.runDir", previousRunDir);
            }
        }
    }
}

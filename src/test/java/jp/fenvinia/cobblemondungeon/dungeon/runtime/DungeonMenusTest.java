/*
 * Drives the dungeon editor end to end through HostScript scripts. Each script mixes slash
 * commands, hotbar selection, block clicks and menu clicks, and the tests check two things: the
 * menu text printed after a chosen command, and the JSON files saved for the dungeon. Every run in
 * one test shares the same temporary run folder, so a later run sees what an earlier one saved.
 * The helpers at the bottom read the cave dungeon's files and compare positions, boxes, flow ids
 * and gate routes.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import static jp.fenvinia.cobblemondungeon.HostScript.after;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.fenvinia.cobblemondungeon.HostScript;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The editor menus, edit mode and the Dungeon Manager item, run from the host console: each script
 * opens a menu, clicks it and checks the reopened menu and the definition saved under the run
 * folder's config/cobblemondungeon/dungeons/.
 */
class DungeonMenusTest {
    /**
     * JUnit injects a fresh directory for each test, so dungeons, pools and edits never leak from
     * one test into the next.
     */
    @TempDir
    Path runDir;

    /**
     * Covers the Dungeon Manager menu opened two ways, by command and by holding and using the
     * manager item, and the actions tied to its click kinds.
     */
    @Test
    void managementMenuCreatesValidatesDeletesAndEdits() throws Exception {
        // The menu is closed before the item is used, so the second listing comes from the item
        // and not from the still-open command menu.
        String output = HostScript.run(this.runDir,
                "/dungeon create cave",
                "/dungeon manage",
                "close",
                "hold cobblemondungeon:dungeon_manager",
                "use",
                "click 51",
                "click 0 right",
                "click 1 shift",
                "click 0",
                "/dungeon list");
        // Each dungeon row reads as "slot: id | Status: ..."; cave is the only dungeon, so it sits
        // in slot 0.
        assertTrue(after(output, "/dungeon manage").contains("[menu] Dungeon Manager\n0: cave | Status: Draft"), output);
        assertTrue(after(output, "use").contains("[menu] Dungeon Manager\n0: cave"), output);
        // Slot 51 creates a draft with a generated id, and the reopened menu lists it in slot 1
        // after cave.
        assertTrue(after(output, "click 51").contains("Created dungeon draft_1."), output);
        assertTrue(after(output, "click 51").contains("\n1: draft_1 | Status: Draft"), output);
        String validate = after(output, "click 0 right");
        // A right-click validates instead of opening the dungeon, and the menu is shown again
        // after the report.
        assertTrue(validate.contains("Dungeon cave has 3 errors and 4 warnings."), validate);
        assertTrue(validate.contains("[ERROR] Dungeon entry is missing and the first flow area has no spawn."), validate);
        assertTrue(validate.contains("[menu] Dungeon Manager"), validate);
        // A shift-click on slot 1 deletes draft_1, which is the row created above, and the
        // refreshed menu no longer lists it.
        String delete = after(output, "click 1 shift");
        assertTrue(delete.contains("Deleted dungeon draft_1."), delete);
        assertFalse(delete.contains("draft_1 |"), delete);
        // A plain left-click is a different command from the right-click above, and it starts edit
        // mode on cave.
        assertTrue(after(output, "click 0").contains("Dungeon edit mode started: cave"), output);
        String list = after(output, "/dungeon list");
        assertTrue(list.contains("Dungeons: [cave") && !list.contains("draft_1"), list);
        // Deletion removes the dungeon's folder on disk, not only its row in the menu and list.
        assertFalse(Files.exists(dungeonDir("draft_1")));
    }

    /**
     * Places entry, exit, bounds, join NPC, area spawn and bounds, slots, gate bounds and a
     * trainer with the hotbar tools, then checks the saved coordinates and that the player's own
     * items come back.
     */
    @Test
    void editModeToolsWriteTheDefinitionAndHandTheInventoryBack() throws Exception {
        // The emerald stack is held before edit mode starts, so the final inventory shows whether
        // it was stored and returned. Tool 4's menu, with clicks 20 and 1, switches the hotbar
        // from global tools to one area's tools.
        String output = HostScript.run(this.runDir,
                "/dungeon create cave",
                "hold minecraft:emerald 5",
                "/dungeon edit start cave",
                "inventory",
                "useblock 3 63 4",
                "select 1", "useblock 5 63 5",
                "select 2", "hitblock 0 60 0", "useblock 10 70 10",
                "select 3", "useblock 1 63 1",
                "select 7", "use",
                "select 4", "use", "click 20", "click 1",
                "inventory",
                "select 1", "useblock 2 63 2",
                "select 2", "hitblock 0 63 0", "useblock 4 66 4",
                "select 4", "useblock 1 63 3",
                "select 5", "useblock 3 63 3",
                "select 6", "hitblock 1 63 1", "useblock 2 64 1",
                "select 7", "use",
                "select 0", "use",
                "select 4", "use", "click 20", "click 0",
                "select 4", "useblock 7 63 7",
                // A picked-up item keeps its slot when the tool set changes.
                "select 7", "hold minecraft:diamond",
                "select 0", "use",
                "select 4", "use", "click 20", "click 0",
                "select 6", "use",
                "inventory");
        // The first inventory listing comes right after edit mode starts: the tools fill hotbar
        // slots 0 to 8 and the emerald is gone.
        String globalTools = after(output, "inventory", 1);
        assertTrue(globalTools.contains("[inventory] 0: Entry |"), globalTools);
        assertTrue(globalTools.contains("[inventory] 8: Finish Edit Mode |"), globalTools);
        assertFalse(globalTools.contains("emerald"), globalTools);
        // The second listing follows the area pick, and slot 6 now holds a gate bounds tool named
        // after the area's outgoing gate.
        assertTrue(after(output, "inventory", 2).contains("[inventory] 6: Gate Bounds: gate_explore_1_to_boss_area |"), output);
        assertTrue(output.contains("[entity] spawned #1 Join cave at 1.5 64.0 1.5"), output);
        assertTrue(output.contains("Saved range edits: 2"), output);
        assertTrue(output.contains("Global edit tools loaded: cave"), output);
        assertTrue(output.contains("Dungeon edit mode stopped: cave"), output);
        // Exact equality proves that no edit tool stays behind once edit mode stops. Only the
        // returned emerald stack and the diamond picked up during editing remain.
        assertEquals("> inventory\n[inventory] 0: emerald x5\n[inventory] 1: diamond", after(output, "inventory", 3));

        JsonObject definition = stored("definition.json");
        // A clicked block becomes the centre of its top face: block 3 63 4 gives 3.5, 64, 4.5.
        assertPosition(definition.getAsJsonObject("entry"), 3.5, 64, 4.5);
        assertPosition(definition.getAsJsonObject("exit"), 5.5, 64, 5.5);
        // Corners 0 60 0 (hit) and 10 70 10 (use) give a box whose maximum is one past the far
        // block, 11 71 11, so both clicked blocks lie wholly inside.
        assertBox(definition.getAsJsonObject("bounds"), 0, 60, 0, 11, 71, 11);
        assertFalse(definition.getAsJsonObject("joinNpc").get("entityUuid").getAsString().isBlank());
        JsonObject explore = byId(definition.getAsJsonArray("areas"), "explore_1");
        assertPosition(explore.getAsJsonObject("spawn"), 2.5, 64, 2.5);
        // The same rule for the area box: corners 0 63 0 and 4 66 4 give 0 63 0 to 5 67 5.
        assertBox(explore.getAsJsonObject("bounds"), 0, 63, 0, 5, 67, 5);
        JsonArray slots = explore.getAsJsonArray("exploreSlots");
        assertEquals(2, slots.size());
        assertEquals(0, slots.get(0).getAsJsonObject().get("rotationIntervalTicks").getAsInt());
        assertEquals(60, slots.get(1).getAsJsonObject().get("rotationIntervalTicks").getAsInt());
        // Corners 1 63 1 and 2 64 1 give 1 63 1 to 3 65 2; each axis's maximum is the larger block
        // coordinate plus one.
        assertBox(byId(definition.getAsJsonArray("gates"), "gate_explore_1_to_boss_area").getAsJsonObject("triggerArea"), 1, 63, 1, 3, 65, 2);
        // The trainer was placed on block 7 63 7, which gives 7.5, 64, 7.5.
        assertPosition(byId(definition.getAsJsonArray("trainers"), "boss_area_boss").getAsJsonObject("position"), 7.5, 64, 7.5);

        // A second run over the same folder validates only from the saved files. The entry and
        // exit errors are gone, while boss_area still lacks a spawn because this script never set
        // one.
        String restarted = HostScript.run(this.runDir, "/dungeon validate cave");
        assertFalse(restarted.contains("Dungeon entry is missing"), restarted);
        assertFalse(restarted.contains("Dungeon exit is missing"), restarted);
        assertTrue(restarted.contains("Area boss_area is missing spawn."), restarted);
    }

    /**
     * Area hub buttons, adding explore, miniboss and boss areas from the area list, the heal-count
     * setting and the boss Pokémon picker fed from the player's party.
     */
    @Test
    void areaHubListSettingsAndBossPicker() throws Exception {
        // The two party members fill the picker in party order, Pikachu in slot 10 and Charmander
        // in slot 11.
        String output = HostScript.run(this.runDir,
                "/dungeon create cave",
                "party add pikachu level=20",
                "party add charmander level=15",
                "/dungeon edit start cave",
                "select 4", "use",
                "click 20", "click 45",
                "select 4", "useblock 1 63 1", "useblock 2 63 1", "useblock 3 63 1",
                "select 3", "use", "click 24", "click 49",
                "select 0", "use", "select 4", "use", "click 20", "click 46",
                "select 0", "use", "select 4", "use", "click 20", "click 47",
                "select 3", "use",
                "click 24", "click 11", "click 42", "click 48", "click 20",
                "click 31", "click 10");
        // The first "use" opens the hub; the indexed lookups below count occurrences of the same
        // command text in script order.
        String hub = after(output, "use", 1);
        assertTrue(hub.contains("[menu] Area Editor: cave\n20: Area List"), hub);
        assertTrue(hub.contains("\n22: Create Gate | Pick the area the gate starts in."), hub);
        assertTrue(hub.contains("\n24: Dungeon Flow"), hub);
        assertTrue(after(output, "click 20", 1).contains("\n45: Add Explore Area"), output);
        assertTrue(after(output, "click 45").contains("Area edit tools loaded: explore_2"), output);
        // The second "use" opens explore_2's settings, where the heal count starts at 0 and the
        // figure after the slash is its cap.
        assertTrue(after(output, "use", 2).contains("22: Heal Trainers: 0 / 1"), output);
        assertTrue(after(output, "click 24", 1).contains("22: Heal Trainers: 1 / 1"), output);
        assertTrue(after(output, "click 49").contains("Area edit tools loaded: explore_2"), output);
        assertTrue(after(output, "click 46").contains("Area edit tools loaded: miniboss_1"), output);
        assertTrue(after(output, "click 47").contains("Area edit tools loaded: boss_1"), output);
        // The seventh "use" opens boss_1's settings, and a new boss area starts with an NPC
        // trainer boss.
        assertTrue(after(output, "use", 7).contains("22: Boss: NPC Trainer | Area: boss_1 | Trainer: boss_1_boss"), output);
        String picker = after(output, "click 24", 2);
        assertTrue(picker.contains("[menu] Select Boss Pokemon: boss_1\n10: Pikachu | Lv.20"), picker);
        assertTrue(picker.contains("\n11: Charmander | Lv.15"), picker);
        // Choosing Charmander turns the boss into a Cobblemon boss with that species and its party
        // level.
        assertTrue(after(output, "click 11").contains("22: Boss: Cobblemon Boss | Area: boss_1 | Trainer: boss_1_boss | Pokémon: cobblemon:charmander Lv. 15"), output);
        assertTrue(after(output, "click 42").contains("40: Boss HP Bars: 2"), output);
        assertTrue(after(output, "click 48").contains("47: Stat Boost: +1"), output);
        // The fourth "click 20" switches the boss back to an NPC trainer.
        assertTrue(after(output, "click 20", 4).contains("22: Boss: NPC Trainer"), output);
        // Picking Pikachu in slot 10 makes it a Cobblemon boss again.
        assertTrue(after(output, "click 10").contains("Pokémon: cobblemon:pikachu Lv. 20"), output);

        JsonObject definition = stored("definition.json");
        JsonArray areas = definition.getAsJsonArray("areas");
        assertEquals(1, byId(areas, "explore_2").get("healCount").getAsInt());
        assertEquals("MINIBOSS", byId(areas, "miniboss_1").get("type").getAsString());
        assertEquals("BOSS", byId(areas, "boss_1").get("type").getAsString());
        JsonArray trainers = definition.getAsJsonArray("trainers");
        assertEquals("miniboss_1", byId(trainers, "miniboss_1_miniboss").get("areaId").getAsString());
        // The 2 HP bars and +1 boost were set while Charmander was the boss. They are still stored
        // after the switch to NPC and back to Pikachu, so the boss type change keeps those two
        // values.
        JsonObject boss = byId(trainers, "boss_1_boss");
        assertEquals("cobblemon:pikachu", boss.getAsJsonObject("cobblemonBoss").get("species").getAsString());
        assertEquals(2, boss.get("bossHpPhases").getAsInt());
        assertEquals(1, boss.get("bossStatBoostStage").getAsInt());
    }

    /**
     * The flow menu lays the area order out across the grid, and its picker assigns an area to a
     * flow slot and saves the new order and gates.
     */
    @Test
    void flowMenuAndAreaPickerSetTheOrder() throws Exception {
        String output = HostScript.run(this.runDir,
                "/dungeon create cave",
                "/dungeon area create cave miniboss_1 MINIBOSS",
                "/dungeon edit start cave",
                "select 4", "use",
                "click 24", "click 0", "click 3", "click 2", "click 49");
        // Flow slots sit on even positions with arrows between them: position 0 is slot 1, and
        // position 1 is the gate arrow that leads to slot 2.
        String flow = after(output, "click 24");
        assertTrue(flow.contains("[menu] Dungeon Flow: cave\n0: explore_1 | Type: EXPLORE | Starting area"), flow);
        assertTrue(flow.contains("\n1: Gate Bounds Missing | explore_1 -> boss_area | Leads to slot 2"), flow);
        assertTrue(flow.contains("\n51: Flow OK"), flow);
        // The order snakes: slot 5 ends row 0, its arrow points down to slot 6 at the right of row 2.
        assertTrue(flow.contains("\n17: Next Area | Leads to slot 6"), flow);
        assertTrue(flow.contains("\n26: Empty Slot | Slot 6"), flow);
        // Clicking the starting area keeps the flow menu open instead of closing it.
        assertFalse(after(output, "click 0").contains("[menu] closed"), output);
        // The arrow at position 3 leads to slot 3, and clicking it opens the picker for that slot.
        assertTrue(after(output, "click 3").contains("[menu] Choose Flow Area: slot 3\n0: boss_area"), output);
        String chosen = after(output, "click 2");
        assertTrue(chosen.contains("Updated dungeon flow slot 3 to miniboss_1."), chosen);
        // Filling slot 3 turns the arrow into a missing-bounds gate from boss_area to miniboss_1.
        assertTrue(chosen.contains("\n3: Gate Bounds Missing | boss_area -> miniboss_1 | Leads to slot 3"), chosen);
        assertTrue(chosen.contains("\n51: Flow Invalid"), chosen);
        assertTrue(after(output, "click 49").contains("[menu] Area Editor: cave"), output);

        JsonObject definition = stored("definition.json");
        // The stored order and gates follow the pick: a gate is added for the new neighbour pair
        // boss_area to miniboss_1.
        assertEquals(List.of("explore_1", "boss_area", "miniboss_1"), strings(definition.getAsJsonArray("flowAreaIds")));
        assertEquals(List.of("explore_1->boss_area", "boss_area->miniboss_1"), routes(definition));
    }

    /**
     * Walks the two-step gate creation menus, pick the source area and then the target, including
     * their back buttons, and lands on the gate overview.
     */
    @Test
    void gateMenusOpenFromTheAreaHubAndCreateAGate() throws Exception {
        String output = HostScript.run(this.runDir,
                "/dungeon create cave",
                "/dungeon area create cave miniboss_1 MINIBOSS",
                "/dungeon edit start cave",
                "select 4", "use",
                "click 22", "click 49",
                "click 22", "click 2", "click 49",
                "click 2", "click 0",
                "click 9",
                "inventory");
        // The first "click 22" opens the source picker, where each area shows its type and its
        // number of outgoing gates; explore_1 already has the default gate.
        String source = after(output, "click 22", 1);
        assertTrue(source.contains("[menu] Create Gate: Select From Area\n0: boss_area"), source);
        assertTrue(source.contains("\n1: explore_1 | Type: EXPLORE | Outgoing gates: 1"), source);
        assertTrue(after(output, "click 49", 1).contains("[menu] Area Editor: cave"), output);
        String target = after(output, "click 2", 1);
        // With miniboss_1 as source, each target row shows the route it would create and how many
        // gates that route already has.
        assertTrue(target.contains("[menu] Create Gate: miniboss_1\n0: boss_area | Type: BOSS | Route: miniboss_1 -> boss_area | Existing gates on this route: 0"), target);
        assertTrue(after(output, "click 49", 2).contains("[menu] Create Gate: Select From Area"), output);
        String created = after(output, "click 0");
        assertTrue(created.contains("Created gate gate_miniboss_1_to_boss_area: miniboss_1 -> boss_area"), created);
        assertTrue(created.contains("[menu] Gate Overview: cave\n0: explore_1 [EXPLORE]"), created);
        // The overview gives each source area a row: explore_1 fills row 0, so miniboss_1's new
        // gate arrow appears at slot 10 in row 1.
        assertTrue(created.contains("\n10: -> | gate_miniboss_1_to_boss_area"), created);
        // Slot 9 is the area label of row 1, and clicking it loads miniboss_1's area tools.
        assertTrue(after(output, "click 9").contains("Area edit tools loaded: miniboss_1"), output);
        assertTrue(after(output, "inventory").contains("Gate Bounds: gate_miniboss_1_to_boss_area |"), output);

        // The new gate is stored after the default gate, and no other route changes.
        assertEquals(List.of("explore_1->boss_area", "miniboss_1->boss_area"), routes(stored("definition.json")));
    }

    /**
     * The party pool editor copies the player's party into the mob, miniboss and boss pools,
     * removes a party with a shift-click and sets per-member boss HP and boost.
     */
    @Test
    void partyPoolEditorAddsRemovesAndTunesBossPokemon() throws Exception {
        String output = HostScript.run(this.runDir,
                "/dungeon create cave",
                "party add pikachu level=20",
                "party add charmander level=15",
                "/dungeon edit start cave",
                "select 5", "use",
                "click 7", "click 8", "click 16",
                "click 19", "click 19 right",
                "click 0 shift",
                "click 35");
        assertTrue(after(output, "use").contains("[menu] Party Pools: cave\n7: Add Mob Party"), output);
        assertTrue(after(output, "click 7").contains("Added to the mob pool: mob_party_1"), output);
        // Each party takes a row of nine slots: the boss party is the third row, so its label is
        // at 18 and its members start at 19.
        assertTrue(after(output, "click 16").contains("\n18: boss_party_1 | Pool: Boss"), output);
        // A left-click and a right-click on member slot 19 leave Pikachu at 2 HP bars and a +1
        // boost; the line also reports the member's place in its party.
        assertTrue(after(output, "click 19 right").contains("19: cobblemon:pikachu Lv.20 | Pool: Boss | Party: boss_party_1 | Name: boss_party_1 | Slot 1 of 2 | Boss HP: 2 bars | Boss Boost: +1"), output);
        // A shift-click on the label in slot 0 removes mob_party_1, and the remaining rows move
        // up, so the miniboss party now starts at slot 0.
        String removed = after(output, "click 0 shift");
        assertTrue(removed.contains("Removed from the mob pool: mob_party_1"), removed);
        assertTrue(removed.contains("\n0: miniboss_party_1 | Pool: Miniboss"), removed);
        assertTrue(after(output, "click 35").contains("Global edit tools loaded: cave"), output);

        // Each pool is its own file, and removing the only mob party leaves that pool's entries
        // empty rather than deleting the file.
        assertEquals(0, stored("mob_pool.json").getAsJsonArray("entries").size());
        assertEquals(2, byId(stored("miniboss_pool.json").getAsJsonArray("entries"), "miniboss_party_1").getAsJsonArray("party").size());
        JsonArray bossParty = byId(stored("boss_pool.json").getAsJsonArray("entries"), "boss_party_1").getAsJsonArray("party");
        assertEquals(2, bossParty.get(0).getAsJsonObject().get("bossHpPhases").getAsInt());
        assertEquals(1, bossParty.get(0).getAsJsonObject().get("bossStatBoostStage").getAsInt());
        // Only the clicked member changed; Charmander keeps the single HP bar that the second
        // member is stored with.
        assertEquals(1, bossParty.get(1).getAsJsonObject().get("bossHpPhases").getAsInt());
    }

    /**
     * The settings menu edits battle level rules, item and Pokémon clear rewards, and join
     * conditions, and each change is saved to the definition.
     */
    @Test
    void dungeonSettingsEditBattleRulesRewardsAndJoinConditions() throws Exception {
        // The emerald stack is held on the cursor before the item reward slot is clicked, so that
        // click turns the held stack into a reward.
        String output = HostScript.run(this.runDir,
                "/dungeon create cave",
                "party add pikachu level=20",
                "party add charmander level=15",
                "/dungeon edit start cave",
                "select 6", "use",
                "click 11", "click 10", "click 12 right", "click 14", "click 16", "click 22",
                "click 13", "click 10 right",
                "select 7", "hold minecraft:emerald 3",
                "click 12", "click 13",
                "click 27 right", "click 27 shift-right",
                "click 28 right", "click 28 shift", "click 28 shift-right", "click 28 swap",
                "click 29 throw", "click 14", "click 49",
                "click 15", "click 10", "click 12", "click 49",
                "click 22");
        assertTrue(after(output, "use").contains("[menu] Dungeon Settings: cave\n11: Battle Rules"), output);
        // The first "click 22" reopens the settings hub, whose summary line reflects the battle
        // rule edits made before it.
        assertTrue(after(output, "click 22", 1).contains("11: Battle Rules | Level mode: Fixed | Fixed level: 49 / Offset: +1"), output);
        assertTrue(after(output, "click 12").contains("27: minecraft:emerald x3 | Count: 3 | Weight: 1"), output);
        // From x3 with weight 1, the right and shift-right clicks leave the reward at count 4 and
        // weight 2.
        assertTrue(after(output, "click 27 shift-right").contains("27: minecraft:emerald x4 | Count: 4 | Weight: 2"), output);
        assertTrue(after(output, "click 28 swap").contains("28: Pokémon: cobblemon:pikachu | Weight: 2 | IVs: Random | Ability: Random | Nature: Random"), output);
        // A throw click on slot 29 deletes that Pokémon reward, leaving one.
        assertTrue(after(output, "click 29 throw").contains("Pokémon rewards: 1"), output);
        assertTrue(after(output, "click 14", 2).contains("Item rewards: 0"), output);
        // The second "click 12" adds an empty-inventory join condition as entry #1 of the
        // condition list.
        assertTrue(after(output, "click 12", 2).contains("27: #1 Empty inventory"), output);
        assertTrue(after(output, "click 22", 2).contains("Global edit tools loaded: cave"), output);

        JsonObject definition = stored("definition.json");
        assertEquals("FIXED", definition.get("battleLevelMode").getAsString());
        assertEquals(1, definition.get("relativeLevelOffset").getAsInt());
        assertEquals(49, definition.get("fixedLevel").getAsInt());
        assertTrue(definition.get("disableExperience").getAsBoolean());
        assertEquals(1, definition.get("clearRewardRollCount").getAsInt());
        // The item reward deleted through the menu is gone from the saved list, while the roll
        // count keeps its value of 1.
        assertEquals(0, definition.getAsJsonArray("clearRewards").size());
        JsonArray pokemonRewards = definition.getAsJsonArray("clearPokemonRewards");
        assertEquals(1, pokemonRewards.size());
        JsonObject reward = pokemonRewards.get(0).getAsJsonObject();
        assertEquals(2, reward.get("weight").getAsInt());
        JsonObject pokemon = reward.getAsJsonObject("pokemon");
        assertEquals("cobblemon:pikachu", pokemon.get("species").getAsString());
        assertEquals("RANDOM", pokemon.get("ivMode").getAsString());
        assertEquals("RANDOM", pokemon.get("abilityMode").getAsString());
        assertEquals("RANDOM", pokemon.get("natureMode").getAsString());
        // The stored storeInventoryOnJoin flag is expected to be true at the end of this script.
        assertTrue(definition.get("storeInventoryOnJoin").getAsBoolean());
        assertEquals("inventory_empty", definition.getAsJsonArray("joinConditions").get(0).getAsJsonObject().get("type").getAsString());
    }

    /** With more than 18 rewards the last list slot is a marker for the hidden ones: a click on it deletes none. */
    @Test
    void rewardListMarkerChangesNoReward() throws Exception {
        // The first "click 13" opens the reward menu, and the loop below adds seven more clicks.
        List<String> lines = new ArrayList<>(List.of(
                "/dungeon create cave",
                "party add pikachu level=20", "party add charmander level=15", "party add bulbasaur level=10",
                "/dungeon edit start cave",
                "select 6", "use", "click 13"));
        for (int i = 0; i < 7; i++) {
            lines.add("click 13");
        }
        // Slot 44 is the marker, because the list runs from slot 27 to slot 44, which is 18 slots.
        lines.add("click 44 throw");
        String output = HostScript.run(this.runDir, lines.toArray(String[]::new));

        String marker = after(output, "click 44 throw");
        // With 21 rewards, slots 27 to 43 show 17 of them and the marker in slot 44 counts the
        // other 21 − 17 = 4.
        assertTrue(marker.contains("Pokémon rewards: 21") && marker.contains("\n44: 4 more |"), marker);
        // The throw on the marker removed nothing from the saved list.
        assertEquals(21, stored("definition.json").getAsJsonArray("clearPokemonRewards").size());
    }

    /**
     * Covers NPC placement with the Dungeon Relic: first a block use without the relic, then one
     * with it, then a use after the placement is done.
     */
    @Test
    void dungeonRelicPlacesTheNpcOnTheClickedBlock() throws Exception {
        String output = HostScript.run(this.runDir,
                "/dungeon create cave",
                "/dungeon npc setpos cave boss_area_boss",
                "useblock 4 63 4",
                "hold cobblemondungeon:dungeon_relic",
                "tp 0 64 0 90",
                "useblock 4 63 4",
                "useblock 6 63 6");
        // The setpos command only arms placement and asks for a right-click with the relic.
        assertTrue(output.contains("Right-click a block with the Dungeon Relic to place boss_area_boss."), output);
        // The first use of block 4 63 4 happens before the relic is held, so it is refused with a
        // hint.
        assertTrue(after(output, "useblock 4 63 4", 1).contains("Hold the Dungeon Relic in your main hand to place the NPC."), output);
        assertTrue(after(output, "useblock 4 63 4", 2).contains("Placed boss_area_boss at 4 63 4."), output);
        // The slice holds only the echoed command, so once the NPC is placed a further block use
        // prints nothing.
        assertEquals("> useblock 6 63 6", after(output, "useblock 6 63 6"));

        JsonObject position = byId(stored("definition.json").getAsJsonArray("trainers"), "boss_area_boss").getAsJsonObject("position");
        assertPosition(position, 4.5, 64, 4.5);
        // The stored yaw is the 90 passed to tp, the direction the player faced when placing.
        assertEquals(90.0, position.get("yaw").getAsDouble());
    }

    /** Management pages of 45 dungeons, party pool pages of 6 parties, gate overview pages of 5 gates. */
    @Test
    void menusPageTheirEntries() throws Exception {
        // Listing before any dungeon is created shows what already exists, and the paging maths
        // below depends on that.
        List<String> lines = new ArrayList<>(List.of("/dungeon list"));
        // Forty-five ids d01 to d45 fill exactly one page of 45 on their own.
        for (int i = 1; i <= 45; i++) {
            lines.add(String.format("/dungeon create d%02d", i));
        }
        lines.addAll(List.of(
                "/dungeon manage", "click 51", "click 44", "click 53", "click 45", "click 53", "click 0 shift",
                "party add pikachu level=20",
                "/dungeon edit start d01",
                "select 5", "use",
                "click 7", "click 7", "click 7", "click 7", "click 7", "click 7", "click 7",
                "click 53", "click 0 shift", "click 35",
                "/dungeon gate create d01 g1 explore_1 boss_area",
                "/dungeon gate create d01 g2 explore_1 boss_area",
                "/dungeon gate create d01 g3 explore_1 boss_area",
                "/dungeon gate create d01 g4 explore_1 boss_area",
                "select 4", "use", "click 22", "click 0", "click 0",
                "click 53 right", "click 45 right"));
        String output = HostScript.run(this.runDir, lines.toArray(String[]::new));
        // Bundled dungeons on the class path are listed too (their ids sort after the ones made here).
        String listed = after(output, "/dungeon list");
        // The count of comma-separated ids in that first list; "[]" means none. For example, "[a,
        // b]" gives 2.
        int bundled = listed.contains("[]") ? 0 : listed.split(",").length;

        // With no bundled dungeons, the new draft is the 46th entry and opens page 2 in slot 0.
        String lastPage = after(output, "click 51");
        assertTrue(lastPage.contains("Created dungeon draft_1."), lastPage);
        assertTrue(lastPage.contains("\n0: draft_1 |"), lastPage);
        assertTrue(lastPage.contains("\n45: Previous Page | Page 2 / 2"), lastPage);
        // Slot 44 is an empty slot on the last page, and clicking it neither closes the menu nor
        // changes the page.
        assertFalse(after(output, "click 44").contains("[menu] closed"), output);
        assertTrue(after(output, "click 44").contains("\n0: draft_1 |"), output);
        assertFalse(after(output, "click 53", 1).contains("[menu] closed"), output);
        // Previous Page returns to page 1, whose last slot, 44, holds d45.
        assertTrue(after(output, "click 45").contains("\n44: d45 |"), output);
        assertTrue(after(output, "click 53", 2).contains("\n0: draft_1 |"), output);
        String deleted = after(output, "click 0 shift", 1);
        assertTrue(deleted.contains("Deleted dungeon draft_1."), deleted);
        // The page count after deleting the draft is ceil((45 + bundled) / 45) written in
        // integers: with 0 bundled it is 44 / 45 + 1 = 1, and with 3 bundled it is 47 / 45 + 1 =
        // 2.
        int pages = (45 + bundled - 1) / 45 + 1;
        assertTrue(deleted.contains("\n45: Previous Page | Page " + pages + " / " + pages), deleted);
        assertFalse(deleted.contains("draft_1 |"), deleted);

        // The seventh party added overflows the six rows of page 1, so a second page appears.
        assertTrue(after(output, "click 7", 7).contains("\n53: Next Page | Page 1 / 2"), output);
        String poolPage = after(output, "click 53", 3);
        assertTrue(poolPage.contains("\n0: mob_party_7 |"), poolPage);
        assertFalse(poolPage.contains("mob_party_1 |"), poolPage);
        String poolBack = after(output, "click 0 shift", 2);
        assertTrue(poolBack.contains("Removed from the mob pool: mob_party_7"), poolBack);
        // Removing mob_party_7 drops the editor back to one page, whose sixth row starts at 9 × 5
        // = 45.
        assertTrue(poolBack.contains("\n45: mob_party_6 |"), poolBack);
        assertTrue(poolBack.contains("\n53: Next Page | Page 1 / 1"), poolBack);

        // Slots 22, 0 and 0 create the gate boss_area to explore_1, which gives six gates in all,
        // more than one overview page of five.
        String overview = after(output, "click 0", 2);
        assertTrue(overview.contains("[menu] Gate Overview: d01\n0: boss_area [BOSS]"), overview);
        assertTrue(overview.contains("\n37: -> | g4"), overview);
        assertTrue(overview.contains("\n45: Previous Page | Page 1 / 2"), overview);
        // The next page holds a single gate, so slot 10, which is row 1's arrow, is empty.
        String overviewPage = after(output, "click 53 right");
        assertTrue(overviewPage.contains("\n1: -> | gate_explore_1_to_boss_area\n"), overviewPage);
        assertFalse(overviewPage.contains("\n10: "), overviewPage);
        assertTrue(after(output, "click 45 right").contains("\n1: -> | gate_boss_area_to_explore_1\n"), output);
    }

    /** Disabled buttons at the limits leave the value alone; the party pool cycles wrap around. */
    @Test
    void menuLimitsHoldOrWrapTheirValues() throws Exception {
        // Pins down what happens at each limit: heal count, boss HP and boost buttons stop there,
        // and the party pool member HP and boost cycles wrap around.
        List<String> lines = new ArrayList<>(List.of(
                "/dungeon create cave",
                "party add pikachu level=20",
                "/dungeon edit start cave",
                "select 4", "use", "click 20", "click 1",
                "select 4", "useblock 1 63 1", "useblock 2 63 1", "useblock 3 63 1",
                "select 3", "use", "click 24", "click 24", "click 20", "click 20", "click 49",
                "select 0", "use", "select 4", "use", "click 20", "click 0",
                "select 3", "use", "click 42", "click 24", "click 10", "click 38", "click 46"));
        // Boss HP starts at 1, so the ninth of these clicks reaches 10 and the tenth is refused.
        for (int i = 0; i < 10; i++) {
            lines.add("click 42");
        }
        // The boost starts at 0, so the sixth click reaches +6 and the seventh is refused.
        for (int i = 0; i < 7; i++) {
            lines.add("click 48");
        }
        // The pool's "click 1" repeats after an earlier "click 1" in the area menu, so those loop
        // clicks are occurrences 2 to 11.
        lines.addAll(List.of("click 49", "select 0", "use", "select 5", "use", "click 16"));
        for (int i = 0; i < 10; i++) {
            lines.add("click 1");
        }
        for (int i = 0; i < 7; i++) {
            lines.add("click 1 right");
        }
        String output = HostScript.run(this.runDir, lines.toArray(String[]::new));

        // The first "click 24" raises healing to its cap of 1 and greys the button with the
        // reason.
        assertTrue(after(output, "click 24", 1).contains("22: Heal Trainers: 1 / 1"), output);
        assertTrue(after(output, "click 24", 1).contains("24: Heal Trainers +1 | Limit reached: add more trainers to this area first."), output);
        assertFalse(after(output, "click 24", 2).contains("Saved"), output);
        // The second "click 20" lowers the count back to 0, and the third is refused at that
        // floor.
        assertTrue(after(output, "click 20", 2).contains("22: Heal Trainers: 0 / 1"), output);
        assertFalse(after(output, "click 20", 3).contains("Saved"), output);

        // NPC boss: the HP bar button is disabled; Cobblemon boss: HP 1..10, boost 0..6.
        assertFalse(after(output, "click 42", 1).contains("Saved"), output);
        assertFalse(after(output, "click 38").contains("Saved"), output);
        assertFalse(after(output, "click 46").contains("Saved"), output);
        // Occurrence 10 is the ninth loop click: 1 + 9 = 10 bars.
        assertTrue(after(output, "click 42", 10).contains("40: Boss HP Bars: 10"), output);
        assertFalse(after(output, "click 42", 11).contains("Saved"), output);
        assertTrue(after(output, "click 48", 6).contains("47: Stat Boost: +6"), output);
        assertFalse(after(output, "click 48", 7).contains("Saved"), output);
        JsonObject boss = byId(stored("definition.json").getAsJsonArray("trainers"), "boss_area_boss");
        assertEquals(10, boss.get("bossHpPhases").getAsInt());
        assertEquals(6, boss.get("bossStatBoostStage").getAsInt());
        // The refused third "click 20" left the count at the 0 it had just been lowered to.
        assertEquals(0, byId(stored("definition.json").getAsJsonArray("areas"), "explore_1").get("healCount").getAsInt());

        // The ninth loop click reaches 10 bars, and the tenth wraps back to 1.
        assertTrue(after(output, "click 1", 10).contains("Boss HP: 10 bars"), output);
        assertTrue(after(output, "click 1", 11).contains("Boss HP: 1 bars"), output);
        // The member boost starts at None, so six right-clicks give +6 and the seventh wraps back
        // to None.
        assertTrue(after(output, "click 1 right", 6).contains("Boss Boost: +6"), output);
        assertTrue(after(output, "click 1 right", 7).contains("Boss Boost: None"), output);
    }

    /**
     * Placing an area in the flow rebuilds the gates between flow neighbours: a gate joining two
     * flow areas that are no longer neighbours goes, one to an area outside the flow stays, a
     * missing neighbour gate is added once, and an area placed twice leaves its old slot empty.
     */
    @Test
    void flowRebuildsGatesBetweenNeighbours() throws Exception {
        // The side area and its gate sit outside the flow the whole time, so they show which gates
        // a rebuild leaves alone.
        String output = HostScript.run(this.runDir,
                "/dungeon create cave",
                "/dungeon area create cave miniboss_1 MINIBOSS",
                "/dungeon area create cave side EXPLORE",
                "/dungeon gate create cave side_gate explore_1 side",
                "/dungeon edit start cave",
                "select 4", "use", "click 24",
                "click 2", "click 2",
                "/dungeon gate list cave",
                "click 4", "click 0",
                "/dungeon gate list cave",
                "click 4", "click 2",
                "/dungeon gate list cave");
        // After miniboss_1 replaces boss_area in slot 2, the gate into boss_area stays because
        // boss_area has left the flow, and the gate explore_1 to miniboss_1 is added.
        assertTrue(after(output, "/dungeon gate list cave", 1).contains(
                "[gate_explore_1_to_boss_area(explore_1->boss_area, conditions=0), side_gate(explore_1->side, conditions=0), "
                        + "gate_explore_1_to_miniboss_1(explore_1->miniboss_1, conditions=0)]"), output);
        // After boss_area is put back in slot 3, the gate explore_1 to boss_area now joins two
        // flow areas that are not neighbours, so it goes, and miniboss_1 to boss_area is added.
        String rebuilt = "[side_gate(explore_1->side, conditions=0), gate_explore_1_to_miniboss_1(explore_1->miniboss_1, conditions=0), "
                + "gate_miniboss_1_to_boss_area(miniboss_1->boss_area, conditions=0)]";
        assertTrue(after(output, "/dungeon gate list cave", 2).contains(rebuilt), output);
        assertTrue(after(output, "/dungeon gate list cave", 3).contains(rebuilt), output);
        // Placing miniboss_1 in slot 3 while it already fills slot 2 moves it there and leaves
        // slot 2 empty; the gate list stays the same as before the move.
        String moved = after(output, "click 2", 3);
        assertTrue(moved.contains("Updated dungeon flow slot 3 to miniboss_1."), moved);
        assertTrue(moved.contains("\n2: Empty Slot | Slot 2"), moved);

        List<String> flow = new ArrayList<>();
        // The empty slot is stored as a JSON null, so the loop checks for it instead of using
        // strings(), which would call getAsString on it.
        for (JsonElement id : stored("definition.json").getAsJsonArray("flowAreaIds")) {
            flow.add(id.isJsonNull() ? null : id.getAsString());
        }
        assertEquals(Arrays.asList("explore_1", null, "miniboss_1"), flow);
    }

    /**
     * The same layout serves every dungeon id, and deleted dungeons are checked through it too.
     */
    private Path dungeonDir(String dungeonId) {
        return this.runDir.resolve("config/cobblemondungeon/dungeons").resolve(dungeonId);
    }

    /**
     * Always reads the cave dungeon, which is the one most scripts create and edit.
     */
    private JsonObject stored(String file) throws IOException {
        return JsonParser.parseString(Files.readString(dungeonDir("cave").resolve(file))).getAsJsonObject();
    }

    /**
     * Finds an element by its "id" string. If nothing matches, it fails the test with the whole
     * array in the message.
     */
    private static JsonObject byId(JsonArray array, String id) {
        for (JsonElement element : array) {
            if (id.equals(element.getAsJsonObject().get("id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + id + " in " + array);
    }

    /**
     * Expects only string elements, so callers use it only where the flow has no empty slots.
     */
    private static List<String> strings(JsonArray array) {
        List<String> values = new ArrayList<>();
        array.forEach(element -> values.add(element.getAsString()));
        return values;
    }

    /**
     * Renders each gate as "from->to" in stored order; gate ids are left out, so the assertions
     * check routes only.
     */
    private static List<String> routes(JsonObject definition) {
        List<String> routes = new ArrayList<>();
        for (JsonElement gate : definition.getAsJsonArray("gates")) {
            routes.add(gate.getAsJsonObject().get("fromAreaId").getAsString() + "->" + gate.getAsJsonObject().get("toAreaId").getAsString());
        }
        return routes;
    }

    /**
     * The JSON is the failure message, so a mismatch shows every stored field of the position.
     */
    private static void assertPosition(JsonObject position, double x, double y, double z) {
        assertEquals(x, position.get("x").getAsDouble(), position.toString());
        assertEquals(y, position.get("y").getAsDouble(), position.toString());
        assertEquals(z, position.get("z").getAsDouble(), position.toString());
    }

    /**
     * Compares all six bounds as one list, so a failure reports every wrong corner value at once.
     */
    private static void assertBox(JsonObject box, double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        assertEquals(List.of(minX, minY, minZ, maxX, maxY, maxZ), List.of(
                box.get("minX").getAsDouble(), box.get("minY").getAsDouble(), box.get("minZ").getAsDouble(),
                box.get("maxX").getAsDouble(), box.get("maxY").getAsDouble(), box.get("maxZ").getAsDouble()), box.toString());
    }
}

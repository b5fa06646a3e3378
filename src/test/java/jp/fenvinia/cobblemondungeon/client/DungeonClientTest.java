/*
 * Drives the client side of the mod through the host console: the builder screen and its next-step
 * button, the boss phase overlay driven by battle messages and faints, and trainer textures sent
 * to the client. It also calls the phase message parser and the client texture cache directly.
 * Most checks go through assertInOrder, so each expected piece must appear after the previous
 * match; this pins the order of payloads, screens, messages and animations, not just their
 * presence.
 */
package jp.fenvinia.cobblemondungeon.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import jp.fenvinia.cobblemondungeon.HostScript;
import jp.fenvinia.cobblemondungeon.npc.DungeonTrainerTextureClientCache;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DungeonClientTest {
    /**
     * A phase message with three bars, two still filled. The overlay run and the parser test share
     * it, so both check the same text.
     */
    private static final String BOSS_BAR_2_OF_3 = "Boss HP bars: [||.] 2/3";

    @TempDir
    Path runDir;

    @Test
    void builderScreenTakesANewDraftThroughItsStepsToTestPlay() throws Exception {
        // On a fresh run folder, press 1 is New Draft. Each later press 4 takes whatever step the
        // builder then offers in that slot, ending on Test Play. The select, hitblock and useblock
        // lines answer the tools that each step hands out, so the script only holds while the
        // steps come in the order asserted below.
        String output = HostScript.run(this.runDir,
                "party add pikachu level=20",
                "hold cobblemondungeon:dungeon_builder",
                "use",
                "press 1",
                // area bounds, twice: corner tools, save, return to the builder
                "press 4", "inventory", "hitblock 0 64 0", "useblock 10 68 10", "select 1", "use", "select 2", "use",
                "press 4", "select 0", "hitblock 20 64 0", "useblock 30 68 10", "select 1", "use", "select 2", "use",
                // start, other area spawn, two explore trainers, the boss trainer
                "press 4", "select 0", "useblock 2 63 2", "select 1", "use",
                "press 4", "select 0", "useblock 25 63 5", "select 1", "use",
                "press 4", "select 0", "useblock 4 63 4", "useblock 6 63 6", "select 1", "use",
                "press 4", "select 0", "useblock 25 63 8", "select 1", "use",
                // the party goes into the pools that still need one
                "press 4", "press 4", "press 4",
                // exit, gate bounds, join NPC, then test play
                "press 4", "select 0", "useblock 0 63 -5", "select 1", "use",
                "press 4", "select 0", "hitblock 9 64 4", "useblock 10 66 6", "select 1", "use", "select 2", "use",
                "press 4", "select 0", "useblock 0 63 -3", "select 1", "use",
                "press 4",
                "inventory");
        // The pieces follow the builder's steps in turn: new draft, two area bounds, start and
        // area spawns, trainers, pools filled from the player's party, exit, gate bounds, join NPC
        // and test play. The last piece shows the Dungeon Builder item still in slot 0 after
        // entering the dungeon.
        assertInOrder(output,
                "[payload] DungeonBuilderStatePayload\n[screen] Dungeon Builder\n[1] New Draft\n[2] Refresh\n[3] Select a dungeon (inactive)",
                "Created dungeon draft_1.\n[payload] DungeonBuilderStatePayload\n[screen] Dungeon Builder\n[1] > draft_1",
                "Set area bounds",
                "> press 4\n[screen] closed\nBuilder tools loaded.",
                "[inventory] 1: ", "| Dungeon: draft_1 | Right-click to use.",
                "Pending area explore_1 pos2: 10 68 10", "Saved range edits: 1",
                "Pending area boss_area pos2: 30 68 10",
                "Set the start point", "Updated area_spawn at 2 63 2",
                "Set area spawns", "Updated area_spawn at 25 63 5",
                "Add explore trainers", "Updated explore_spawn at 6 63 6",
                "Place trainers", "Updated trainer_pos at 25 63 8",
                "Set up trainer parties",
                "Added to the mob pool: mob_party_1", "Added to the mob pool: mob_party_2", "Added to the boss pool: boss_party_1",
                "Set the exit", "Updated exit at 0 63 -5",
                "Set gate bounds", "Pending gate gate_explore_1_to_boss_area pos2: 10 66 6",
                "Place the join NPC", "[entity] spawned #1 Join draft_1",
                "[4] Test Play",
                "Ready\n  Next Step\n  Test play",
                "Entered dungeon draft_1.",
                "> inventory\n[inventory] 0: Dungeon Builder\n");
        // A step can print "failed:" without breaking the order of the other messages, so this
        // check is needed on top of assertInOrder.
        assertFalse(output.contains("failed:"), output);
    }

    /** The step comes from the stored definition; FIX_VALIDATION shows the first problem instead. */
    @Test
    void builderNextStepFollowsTheDefinition() throws Exception {
        // A definition with only an id and a world, written before the host starts so that it is
        // loaded at start. It sorts first in the list and has no layout yet.
        Path bare = this.runDir.resolve("config/cobblemondungeon/dungeons/bare/definition.json");
        Files.createDirectories(bare.getParent());
        Files.writeString(bare, "{\"id\": \"bare\", \"world\": \"minecraft:overworld\"}");
        // press 6 on bare creates its starter layout. press 3 selects instant_test_1, whose
        // condition on a missing objective adds a warning. press 2 selects the boss test dungeon,
        // which is ready for test play but is refused because the party is empty. Four more drafts
        // then push the list onto a second page, which press 8 opens after press 5 refreshes.
        String output = HostScript.run(this.runDir,
                "/dungeon debug instanttest",
                "/dungeon joincondition add scoreboard instant_test_1 nosuch greater_or_equal 1",
                "/dungeon debug instantbosstest",
                "hold cobblemondungeon:dungeon_builder",
                "use",
                "press 6",
                "press 3",
                "press 6",
                "press 2",
                "press 6",
                "/dungeon create p1", "/dungeon create p2", "/dungeon create p3", "/dungeon create p4",
                "press 5",
                "press 8");
        // Progress counts finished steps out of ten: bare goes from 0 to 1 once the starter layout
        // adds two areas and one gate. There are seven dungeons (bare, the two test dungeons, p1
        // to p4), and the list shows six per page, so page 2 holds only p4.
        assertInOrder(output,
                "[1] > bare\n[2] instant_boss_test_1\n[3] instant_test_1\n[4] New Draft\n[5] Refresh\n[6] Start Next Step",
                "Create the layout", "Progress: 0 / 10\n  Areas: 0  Gates: 0",
                "> press 6\nSaved dungeon bare.\nCreated a starter layout",
                "Set area bounds", "Progress: 1 / 10\n  Areas: 2  Gates: 1",
                "> press 3",
                "1 warnings\n  Next Step\n  Fix problems\n  Scoreboard objective not\n  found for join condition:",
                "> press 6\nDungeon instant_test_1 is valid.\n[payload] DungeonBuilderStatePayload",
                "> press 2", "[6] Test Play", "Ready\n  Next Step\n  Test play",
                "> press 6\n[screen] closed\nYour party is empty.\n[payload] DungeonBuilderStatePayload\n[screen] Dungeon Builder",
                "[7] < (inactive)\n[8] >\n[9] New Draft", "Page 1 / 2",
                "> press 8\n[screen] Dungeon Builder\n[1] p4\n[2] <\n", "Page 2 / 2");
        assertFalse(output.contains("failed:"), output);
    }

    @Test
    void bossPhaseMessagesAndFaintsDriveTheOverlay() throws Exception {
        // The player joins the boss test dungeon, moves next to the boss trainer and starts the
        // battle with useentity 2. The phase message then takes the bars from three to two, and
        // each later faint of the boss slot p2a is followed by ticks, so the client has time to
        // play the animations it queued.
        String output = HostScript.run(this.runDir,
                "party add pikachu level=20",
                "/dungeon debug instantbosstest",
                "/dungeon join instant_boss_test_1",
                "tp 0.5 64 44",
                "useentity 2",
                "render",
                "battle message Mewtwo used Psychic!",
                "battle message " + BOSS_BAR_2_OF_3,
                "tick 40",
                "render",
                "battle faint p2a",
                "tick 3",
                "battle message Boss HP bars: [|..] 1/3",
                "tick 40",
                "render",
                "battle faint p2a",
                "tick 3",
                "render",
                "battle faint p2a",
                "tick 3");
        // Each overlay row prints p2a and then three bar values, first to last. Every lost bar
        // shifts the row left by one and fills the end with the value of an empty bar. So the 2/3
        // message, then a faint with the 1/3 message, then the last faint take the row from three
        // filled values to none.
        assertInOrder(output,
                "[battle] started", "Player vs Mewtwo", "[payload] DungeonBossPhasePayload",
                "> render\n[overlay] p1a\n[overlay] p2a E6B94A E6B94A FFE27A\n",
                "[battle log] Mewtwo used Psychic!",
                "> battle message " + BOSS_BAR_2_OF_3 + "\n> tick 40\n[animation] HealthChangeAnimation done\n"
                        + "[animation] DungeonBossPhaseBreakAnimation done\n",
                "[overlay] p2a E6B94A FFE27A 2B2B2B\n",
                "> battle faint p2a\n[battle] p2a fainted\n> tick 3\n> battle message",
                "[overlay] p2a FFE27A 2B2B2B 2B2B2B\n",
                "> tick 3\n[animation] DungeonBossFinalDefeatAnimation done\n",
                "[overlay] p2a 2B2B2B 2B2B2B 2B2B2B\n");
        // Phase messages are taken by the overlay and never reach the battle log, while ordinary
        // lines such as the move message still do.
        assertFalse(output.contains("[battle log] Boss HP bars"), output);
        // Splitting with limit -1 gives one more piece than there are matches. Two pieces mean the
        // third faint, with no bars left, did not play the final defeat animation again.
        assertEquals(1, output.split("DungeonBossFinalDefeatAnimation done", -1).length - 1, output);
    }

    @Test
    void phaseMessagesAreRecognisedByTheirBarAndCounts() {
        // A match needs the exact phrase in its own case, a non-empty bracket made only of '|' and
        // '.', and a count on each side of the slash. Leading or trailing text, 0/0 and a count
        // too long for an int are all still accepted.
        assertTrue(DungeonBossPhaseClientState.isPhaseBattleMessage(BOSS_BAR_2_OF_3));
        assertTrue(DungeonBossPhaseClientState.isPhaseBattleMessage("Mewtwo: Boss HP bars: [|] 1/1 left"));
        assertTrue(DungeonBossPhaseClientState.isPhaseBattleMessage("Boss HP bars: [.] 0/0"));
        assertTrue(DungeonBossPhaseClientState.isPhaseBattleMessage("Boss HP bars: [|] 99999999999/3"));
        // Rejected, in order: an empty bracket, a character other than '|' or '.', a missing
        // second count, and the phrase in lower case.
        assertFalse(DungeonBossPhaseClientState.isPhaseBattleMessage("Boss HP bars: [] 2/3"));
        assertFalse(DungeonBossPhaseClientState.isPhaseBattleMessage("Boss HP bars: [||x] 2/3"));
        assertFalse(DungeonBossPhaseClientState.isPhaseBattleMessage("Boss HP bars: [||.] 2/"));
        assertFalse(DungeonBossPhaseClientState.isPhaseBattleMessage("boss hp bars: [||.] 2/3"));
    }

    /** The texture follows the trainer across a restart; a texture with no resource shows the fallback. */
    @Test
    void trainerTexturesReachTheClientAndFallBackWhenMissing() throws Exception {
        // First run: join instant_test_1, tick once, then quit. The texture payload must reach the
        // client, and each trainer the client knows must get its texture path.
        String first = HostScript.run(this.runDir,
                "party add pikachu level=20",
                "/dungeon debug instanttest",
                "/dungeon join instant_test_1",
                "tick",
                "quit");
        assertInOrder(first,
                " Boss Test [Boss] at 0.5 64.0 45.5",
                "[payload] DungeonTrainerTexturePayload\n[client] npc ",
                " texture = cobblemondungeon:textures/npc/example_trainer_child.png\n",
                "Entered dungeon instant_test_1.",
                "> quit", "[player] Player left");
        // Four lines carry the child texture, which is counted as split pieces minus one.
        assertEquals(4, first.split("texture = cobblemondungeon:textures/npc/example_trainer_child.png", -1).length - 1, first);
        assertFalse(first.contains("failed:"), first);

        // The second host loads the edited definition, so the same trainers now name a texture
        // resource that does not exist.
        Path definition = this.runDir.resolve("config/cobblemondungeon/dungeons/instant_test_1/definition.json");
        Files.writeString(definition, Files.readString(definition).replace("example_trainer_child.png", "missing.png"));
        String second = HostScript.run(this.runDir,
                "party add pikachu level=20",
                "/dungeon join instant_test_1");
        // With the resource missing, the client resolves the trainer to the default wide player
        // skin instead of the path it was sent.
        assertInOrder(second,
                " Boss Test [Boss] at 0.5 64.0 45.5",
                "[payload] DungeonTrainerTexturePayload\n[client] npc ",
                " texture = minecraft:textures/entity/player/wide/steve.png\n");
        assertFalse(second.contains("example_trainer_child"), second);
    }

    @Test
    void textureCacheKeepsOneNonBlankTexturePerEntity() {
        // Calls the static client cache directly. A later put for the same id replaces the earlier
        // one, and an id never put reads as an empty string rather than null.
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        DungeonTrainerTextureClientCache.put(first, "cobblemondungeon:textures/npc/a.png");
        DungeonTrainerTextureClientCache.put(second, "cobblemondungeon:textures/npc/b.png");
        DungeonTrainerTextureClientCache.put(first, "cobblemondungeon:textures/npc/c.png");
        assertEquals("cobblemondungeon:textures/npc/c.png", DungeonTrainerTextureClientCache.get(first));
        assertEquals("", DungeonTrainerTextureClientCache.get(UUID.randomUUID()));

        // A blank or null texture clears that entry, so both ids read as empty again.
        DungeonTrainerTextureClientCache.put(first, "  ");
        DungeonTrainerTextureClientCache.put(second, null);
        assertEquals("", DungeonTrainerTextureClientCache.get(first));
        assertEquals("", DungeonTrainerTextureClientCache.get(second));

        DungeonTrainerTextureClientCache.put(first, "cobblemondungeon:textures/npc/a.png");
        // clear drops every entry, so an id put just before reads empty afterwards.
        DungeonTrainerTextureClientCache.clear();
        assertEquals("", DungeonTrainerTextureClientCache.get(first));
    }

    /** Each part must appear after the previous one. */
    private static void assertInOrder(String output, String... parts) {
        // The search start moves past the end of each match, so two equal parts in the list need
        // two separate occurrences in the output.
        int from = 0;
        for (String part : parts) {
            int found = output.indexOf(part, from);
            assertTrue(found >= 0, "missing after index " + from + ": " + part + "\n" + output);
            from = found + part.length();
        }
    }
}

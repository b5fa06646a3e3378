package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import static jp.fenvinia.cobblemondungeon.HostScript.after;
import static jp.fenvinia.cobblemondungeon.HostScript.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import jp.fenvinia.cobblemondungeon.HostScript;
import net.minecraft.class_2487;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Playing the debug dungeons from the host console: the join NPC and its menu, trainer battles
 * through the RCT and Cobblemon stand-ins, gates, the boss, rewards and every way a run ends.
 * The instant test dungeon is built 4 blocks south of the player (floor y 63): the join NPC is #1,
 * the boss #2 and the explore slots #3 (-6.5 13.5), #4 (7.5 17.5), #5 (0.5 25.5), all facing north
 * first; the gate to the boss room triggers at x -3..4, z 29..33.
 */
class DungeonPlayTest {
    private static final String GATE = "gate_explore_1_to_boss_area";

    @TempDir
    Path runDir;

    private String run(String... lines) throws Exception {
        return HostScript.run(this.runDir, lines);
    }

    /** Rewrites a saved definition between two host runs, as an admin editing its JSON would. */
    private void editDefinition(String dungeonId, Consumer<JsonObject> editor) throws Exception {
        editSaved(dungeonId, "definition.json", editor);
    }

    private void editSaved(String dungeonId, String fileName, Consumer<JsonObject> editor) throws Exception {
        Path file = this.runDir.resolve("config/cobblemondungeon/dungeons/" + dungeonId + "/" + fileName);
        JsonObject definition = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        editor.accept(definition);
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(definition));
    }

    private static JsonObject itemReward(String itemId, int count, int weight) {
        JsonObject reward = new JsonObject();
        reward.addProperty("itemId", itemId);
        reward.addProperty("count", count);
        reward.addProperty("weight", weight);
        return reward;
    }

    /** The output from the line {@code > LINE} to the end. */
    private static String from(String output, String line) {
        int start = output.indexOf("> " + line + "\n");
        assertTrue(start >= 0, "no line <" + line + "> in:\n" + output);
        return output.substring(start);
    }

    @Test
    void instantTestDungeonPlaysThroughFromTheJoinNpcToItsRewards() throws Exception {
        assertHas(run("/dungeon debug instanttest"),
                "[entity] spawned #1 Instant Test Dungeon at 0.5 64.0 -3.5 [cobblemondungeon:join_npc]",
                "Created test dungeon instant_test_1.");
        editDefinition("instant_test_1", definition -> {
            JsonArray rewards = new JsonArray();
            rewards.add(itemReward("minecraft:diamond", 100, 1));
            definition.add("clearRewards", rewards);
        });
        editSaved("instant_test_1", "boss_pool.json", pool -> pool.getAsJsonArray("entries").get(0).getAsJsonObject()
                .getAsJsonArray("party").get(0).getAsJsonObject().addProperty("bossHpPhases", 3));

        // After the restart the world is new, so staff spawn the join NPC again.
        String output = run(
                "/dungeon npc join spawn instant_test_1",
                "party add pikachu level=20",
                "useentity 1",
                "click 14",
                "click 22",
                "click 16",
                "tp 0.5 64 20",
                "tick 3",
                "party",
                "battle win",
                "party",
                "useentity 3",
                "battle win",
                "useentity 4",
                "battle win",
                "tp 0.5 64 31",
                "tick 2",
                "useentity 2",
                "battle win",
                "click 0",
                "close",
                "tick",
                "inventory",
                "entities");
        assertHas(after(output, "useentity 1"), "[menu] Dungeon: instant_test_1", "16: Join", "22: Cancel");
        // The rewards preview lists what a clear may roll, and leads back to the join menu.
        assertHas(after(output, "click 14"), "[menu] Clear Rewards\n0: ", "Count: 100");
        assertHas(after(output, "click 22"), "[menu] Dungeon: instant_test_1");
        assertHas(after(output, "click 16"),
                "[entity] spawned #2 Boss Test [Boss] at 0.5 64.0 45.5",
                "[player] teleported to minecraft:overworld 0.5 64.0 9.5",
                "Entered dungeon instant_test_1.");
        // The trainer at 0.5 25.5 faces north and sees the player 5.5 blocks away.
        assertHas(after(output, "tick 3"), "[battle] started");
        // The fixed level 10 holds during battles only, and it blocks battle experience.
        assertHas(after(output, "party"), "0: Pikachu lv10 hp 30/30");
        assertHas(after(output, "battle win"), "[exp] Pikachu blocked", "[battle] ended");
        assertTrue(Pattern.compile("> battle win\n(.*\n)*?> party\n0: Pikachu lv20 hp 50/50").matcher(output).find(), output);
        assertHas(output, "You beat the key trainer!", "Gate " + GATE + " is now open!");
        assertTrue(Pattern.compile("The key trainer is to the [a-z-]+, \\d+ blocks away\\.|You have already beaten the key trainer here\\.")
                .matcher(output).find(), output);
        assertHas(after(output, "tick 2"), "[player] teleported to minecraft:overworld 0.5 64.0 37.5", "Moved to area boss_area.");
        // The boss trainer's Pokémon has 3 HP phases, which the client is told of.
        assertHas(after(output, "useentity 2"), "Player vs Boss Test (Pikachu lv10)", "[payload] DungeonBossPhasePayload");
        // The boss win rolls the one reward: 100 diamonds in stacks of 64 and 36.
        assertHas(output, "[menu] Clear Rewards\n0: diamond x64\n1: diamond x36\n");
        assertHas(after(output, "click 0"), "[inventory] + 64 diamond");
        // Closing the claim chest hands over what is left, then the run ends at the exit.
        assertHas(after(output, "tick"),
                "Rewards were added to your inventory.",
                "[entity] removed #2 Boss Test [Boss]",
                "[player] teleported to minecraft:overworld 0.5 64.0 -5.5",
                "Dungeon instant_test_1 cleared!");
        assertHas(after(output, "inventory"), "diamond x64", "diamond x36");
        assertEquals("> entities\n#1 Instant Test Dungeon at 0.5 64.0 0.5 [cobblemondungeon:join_npc]", after(output, "entities"));
    }

    @Test
    void losingATrainerBattleFailsTheRunAndRestoresTheParty() throws Exception {
        String output = run(
                "/dungeon debug instanttest",
                "party add pikachu level=20",
                "/dungeon join instant_test_1",
                "useentity 3",
                "battle lose",
                "party",
                "entities",
                "/dungeon join instant_test_1");
        assertHas(after(output, "battle lose"),
                "[entity] removed #3",
                "[player] teleported to minecraft:overworld 0.5 64.0 -5.5",
                "You lost the battle.\nDungeon failed.");
        assertFalse(after(output, "battle lose").contains("[exp]"), output);
        assertHas(after(output, "party"), "0: Pikachu lv20 hp 50/50");
        assertEquals("> entities\n#1 Instant Test Dungeon at 0.5 64.0 -3.5 [cobblemondungeon:join_npc]", after(output, "entities"));
        // The run is over, so the player may join again (the instant dungeon has no cooldown).
        assertHas(from(output, "entities"), "Entered dungeon instant_test_1.");
    }

    @Test
    void fleeingFromATrainerOrTheCobblemonBossIsALoss() throws Exception {
        String output = run(
                "/dungeon debug instantbosstest",
                "/dungeon gate condition clear instant_boss_test_1 " + GATE,
                "party add pikachu level=20",
                "/dungeon join instant_boss_test_1",
                "useentity 3",
                "battle flee",
                "/dungeon join instant_boss_test_1",
                "tp 0.5 64 31",
                "tick",
                "useentity 6",
                "party",
                "battle flee",
                "party");
        assertHas(after(output, "battle flee"), "You lost the battle.\nDungeon failed.", "[battle] ended");
        assertHas(after(output, "useentity 6"), "Player vs Mewtwo (Mewtwo lv10)");
        assertHas(after(output, "party"), "0: Pikachu lv10");
        String bossFlee = output.substring(output.lastIndexOf("> battle flee"));
        assertHas(bossFlee,
                "[entity] removed #6 Mewtwo lv10",
                "[player] teleported to minecraft:overworld 0.5 64.0 -5.5",
                "You lost the battle.\nDungeon failed.",
                "> party\n0: Pikachu lv20 hp 50/50");
    }

    @Test
    void dyingEndsTheRunAtTheExitAndStoredInventoryComesBack() throws Exception {
        String output = run(
                "/dungeon debug instanttest",
                "/dungeon set storeinventory instant_test_1 true",
                "party add pikachu level=20",
                "hold minecraft:emerald 5",
                "/dungeon join instant_test_1",
                "inventory",
                "die",
                "tick",
                "respawn",
                "inventory",
                "/dungeon join instant_test_1",
                "tp 0.5 64 -20",
                "tick",
                "/dungeon join instant_test_1",
                "/dungeon leave",
                "inventory");
        assertEquals("> inventory", after(output, "inventory"));
        assertHas(after(output, "die"), "[entity] Player died");
        assertHas(after(output, "tick"), "[entity] removed #2 Boss Test [Boss]");
        assertHas(after(output, "respawn"),
                "[player] respawned at 0 64 0",
                "[player] teleported to minecraft:overworld 0.5 64.0 -5.5",
                "You died in the dungeon.\nDungeon failed.");
        assertHas(from(output, "respawn"), "> inventory\n[inventory] 0: emerald x5");
        // Leaving the bounds fails the run; /dungeon leave ends it without failing.
        assertHas(from(output, "tp 0.5 64 -20"), "You left the dungeon area.\nDungeon failed.");
        assertHas(after(output, "/dungeon leave"), "[player] teleported to minecraft:overworld 0.5 64.0 -5.5", "You left the dungeon.");
        assertFalse(after(output, "/dungeon leave").contains("failed"), output);
        assertHas(output.substring(output.lastIndexOf("> inventory")), "[inventory] 0: emerald x5");
    }

    @Test
    void joinIsRefusedByItsConditionsTheCooldownAndForNonStaff() throws Exception {
        run("/dungeon debug instanttest");
        editDefinition("instant_test_1", definition -> definition.addProperty("joinCooldownSeconds", 300));
        String output = run(
                "/dungeon npc join spawn instant_test_1",
                "/dungeon joincondition add inventory_empty instant_test_1",
                "/dungeon joincondition add scoreboard instant_test_1 rank greater_or_equal 5",
                "useentity 1",
                "click 16",
                "party add pikachu level=20",
                "/dungeon join instant_test_1",
                "hold minecraft:emerald 5",
                "score rank 3",
                "useentity 1",
                "click 16",
                "hold minecraft:air",
                "score rank 5",
                "useentity 1",
                "click 16",
                "/dungeon join instant_test_1",
                "/dungeon leave",
                "useentity 1",
                "click 16",
                "op 0",
                "/dungeon join instant_test_1");
        assertHas(output, "> click 16\n[menu] closed\nYour party is empty.\n");
        assertHas(output, "Required scoreboard objective was not found: rank\n");
        assertHas(output, "[menu] closed\nYour inventory must be empty\nScoreboard condition not met: rank >= 5 (current=3)\n");
        assertHas(output, "[menu] closed\n[entity] spawned", "Entered dungeon instant_test_1.\n> /dungeon join instant_test_1\nYou are already in a dungeon.\n");
        assertHas(output, "You left the dungeon.\n> useentity 1", "[menu] closed\nYou can join again in 300 seconds.\n");
        assertHas(output.substring(output.indexOf("> op 0")), "[error] Unknown or incomplete command");
    }

    @Test
    void cobblemonBossCannotBeCaughtOrHurtAndItsWinGivesPokemonRewards() throws Exception {
        run("/dungeon debug instantbosstest");
        editDefinition("instant_boss_test_1", definition -> {
            JsonObject eevee = new JsonObject();
            eevee.addProperty("species", "eevee");
            eevee.addProperty("level", 5);
            JsonObject reward = new JsonObject();
            reward.add("pokemon", eevee);
            reward.addProperty("weight", 1);
            JsonArray rewards = new JsonArray();
            rewards.add(reward);
            definition.add("clearPokemonRewards", rewards);
        });
        // No join NPC after the restart: the boss is #1 and the explore slots #2..#4.
        String output = run(
                "party add pikachu level=20",
                "/dungeon join instant_boss_test_1",
                "useentity 2",
                "battle win",
                "useentity 3",
                "battle win",
                "useentity 4",
                "battle win",
                "tp 0.5 64 31",
                "tick",
                "throwball 1",
                "hitentity 1",
                "useentity 1",
                "battle win",
                "party");
        assertHas(after(output, "/dungeon join instant_boss_test_1"), "[entity] spawned #1 Mewtwo lv10 at 0.5 64.0 45.5");
        assertHas(after(output, "throwball 1"), "[ball] the ball bounced off");
        assertHas(after(output, "hitentity 1"), "[entity] Mewtwo lv10 was not hurt");
        assertHas(after(output, "useentity 1"), "Player vs Mewtwo (Mewtwo lv10)", "[payload] DungeonBossPhasePayload");
        String win = output.substring(output.lastIndexOf("> battle win"));
        assertHas(win, "You received 1 Pokémon.", "[entity] removed #1 Mewtwo lv10", "Dungeon instant_boss_test_1 cleared!",
                "> party\n0: Pikachu lv20 hp 50/50 [dummy, hardy, -, -]\n1: Eevee lv5");
    }

    @Test
    void dungeonNpcsCannotBeHurtAndTheCleanerRemovesOnlyJoinNpcs() throws Exception {
        String output = run(
                "/dungeon debug instanttest",
                "party add pikachu level=20",
                "/dungeon join instant_test_1",
                "hitentity 1",
                "hitentity 2",
                "hold cobblemondungeon:join_npc_cleaner",
                "op 0",
                "useentity 1",
                "op 2",
                "useentity 2",
                "useentity 1",
                "entities");
        assertHas(after(output, "hitentity 1"), "[entity] Instant Test Dungeon was not hurt");
        assertHas(after(output, "hitentity 2"), "[entity] Boss Test [Boss] was not hurt");
        // The off hand's use, tried after the refused main hand, is left to Minecraft.
        assertHas(output, "> op 0\n[player] permission level 0\n> useentity 1\nYou do not have permission to remove join NPCs.\n"
                + "[entity] Instant Test Dungeon got Minecraft's own use\n");
        assertHas(after(output, "useentity 2"), "That is not a join NPC.");
        assertHas(output.substring(output.lastIndexOf("> useentity 1")),
                "[entity] removed #1 Instant Test Dungeon\nRemoved the join NPC of instant_test_1.");
        assertFalse(after(output, "entities").contains("#1 "), output);
        assertFalse(output.contains("Player vs"), output);
    }

    @Test
    void trainerTextureIsKeptInSyncedDataAndSavedNbtAndSentOnTracking() throws Exception {
        String output = run(
                "/dungeon debug instanttest",
                "party add pikachu level=20",
                "/dungeon join instant_test_1",
                "reloadentity 2",
                "reloadentity 1");
        String texture = "cobblemondungeon:textures/npc/example_trainer_child.png";
        assertHas(after(output, "/dungeon join instant_test_1"), "[payload] DungeonTrainerTexturePayload\n[client] npc ");
        // Saved with the texture, the trainer loads into a new entity that gets it back into its
        // synced data, so the client tracking it receives the texture payload again.
        String reload = after(output, "reloadentity 2");
        assertTrue(Pattern.compile("\\[entity] saved #2 \\{UUID:\"([0-9a-f-]+)\",CobblemonDungeonTrainerTexture:\"" + Pattern.quote(texture)
                + "\"}\n\\[entity] removed #2 Boss Test \\[Boss]\n\\[entity] spawned #6 NPCEntity.*\n\\[payload] DungeonTrainerTexturePayload\n"
                + "\\[client] npc \\1 texture = " + Pattern.quote(texture)).matcher(reload).find(), reload);
        // The join NPC has no trainer texture: nothing is saved for it and nothing is sent.
        String joinNpc = after(output, "reloadentity 1");
        assertFalse(joinNpc.contains("CobblemonDungeonTrainerTexture") || joinNpc.contains("[payload]"), joinNpc);
    }

    @Test
    void gateConditionsOpenTheGateOnlyWhenAllAreMet() throws Exception {
        String output = run(
                "/dungeon debug instanttest",
                "/dungeon gate condition clear instant_test_1 " + GATE,
                "/dungeon gate condition count instant_test_1 " + GATE + " 2",
                "/dungeon gate condition flag instant_test_1 " + GATE + " trainer:explore_slot_3:defeated",
                "party add pikachu level=20",
                "/dungeon join instant_test_1",
                // Inside the gate's trigger but out of every trainer's sight.
                "tp 3.5 64 32.5",
                "tick",
                "tick 39",
                "useentity 4",
                "battle win",
                "tick 40",
                "useentity 3",
                "battle win",
                "tick 40",
                "useentity 5",
                "battle win",
                "tick");
        // The count falls back to the gate's own area; the first unmet condition is shown, at most
        // once every 40 ticks.
        assertHas(after(output, "tick"), "Defeat trainers in explore_1 to open this gate (0 / 2).");
        assertEquals("> tick 39", after(output, "tick 39"));
        String[] waits = output.split("> tick 40\n");
        assertTrue(waits[1].startsWith("Defeat trainers in explore_1 to open this gate (1 / 2).\n"), output);
        assertTrue(waits[2].startsWith("This gate needs the flag trainer:explore_slot_3:defeated.\n"), output);
        assertHas(from(output, "useentity 5"), "Gate " + GATE + " is now open!");
        assertHas(output.substring(output.lastIndexOf("> tick\n")), "Moved to area boss_area.");

        // A role condition saved without its role is still described, not a failed tick.
        editDefinition("instant_test_1", definition -> definition.getAsJsonArray("gates").get(0).getAsJsonObject()
                .add("conditions", JsonParser.parseString("[{\"type\": \"DEFEAT_ROLE\"}]")));
        String noRole = run("party add pikachu level=20", "/dungeon join instant_test_1", "tp 3.5 64 32.5", "tick");
        assertHas(after(noRole, "tick"), "trainer to open this gate.");
    }

    @Test
    void trainerLevelsFollowTheDungeonsLevelMode() throws Exception {
        String output = run(
                "party add pikachu level=50",
                "party add eevee level=3",
                "/dungeon debug instanttest",
                "/dungeon join instant_test_1",
                "/dungeon debug instantlabtest",
                "/dungeon join instant_lab_test_1",
                "useentity 4",
                "party",
                "battle win",
                "party");
        // FIXED level 10 refuses a party with a Pokémon below it.
        assertHas(after(output, "/dungeon join instant_test_1"), "Fixed level mode requires all party Pokemon to be Lv.10 or higher.");
        // RELATIVE +2 puts every trainer and the boss at the party's highest level plus 2, and
        // leaves the party as it is.
        assertHas(after(output, "/dungeon join instant_lab_test_1"), "[entity] spawned #3 Mewtwo lv52", "Entered dungeon instant_lab_test_1.");
        assertTrue(Pattern.compile("Player vs [A-Za-z ]+ \\([A-Za-z]+ lv52, [A-Za-z]+ lv52\\)").matcher(after(output, "useentity 4")).find(), output);
        assertHas(after(output, "party"), "0: Pikachu lv50", "1: Eevee lv3");
        assertHas(after(output, "battle win"), "[exp] Pikachu blocked", "[exp] Eevee blocked");
        assertHas(output.substring(output.lastIndexOf("> party")), "0: Pikachu lv50", "1: Eevee lv3");
    }

    @Test
    void rewardRollsSkipInvalidEntriesAndOverflowIntoTheInventory() throws Exception {
        run("/dungeon debug instanttest");
        editDefinition("instant_test_1", definition -> {
            JsonArray rewards = new JsonArray();
            rewards.add(itemReward("minecraft:diamond", 64 * 60, 1));
            rewards.add(itemReward("", 5, 5));
            rewards.add(itemReward("minecraft:emerald", 0, 5));
            rewards.add(itemReward("minecraft:emerald", 3, 0));
            definition.add("clearRewards", rewards);
            // Zero rolls means one roll per valid entry: here the diamonds once.
            definition.addProperty("clearRewardRollCount", 0);
        });
        String output = run(
                "party add pikachu level=20",
                "/dungeon gate condition clear instant_test_1 " + GATE,
                "/dungeon join instant_test_1",
                "tp 0.5 64 31",
                "tick",
                "useentity 1",
                "battle win",
                "inventory",
                "tick",
                "quit");
        // 60 stacks: the chest takes 54 (6 rows), the other 6 go straight to the inventory.
        String win = after(output, "battle win");
        assertHas(win, "Some rewards did not fit and went straight to your inventory.", "[menu] Clear Rewards\n0: diamond x64\n",
                "53: diamond x64\n");
        assertFalse(win.contains("54: ") || win.contains("emerald") || win.contains("Dungeon instant_test_1 cleared!"), win);
        assertEquals(6, after(output, "inventory").lines().filter(line -> line.endsWith(": diamond x64")).count(), output);
        // The claim stays open while the chest is; disconnecting hands over what is left in it.
        assertHas(output, "> tick\n> quit\n");
        assertHas(after(output, "quit"), "Rewards were added to your inventory.", "[player] Player left");
    }

    @Test
    void joinCooldownsExpireAtTheirTimeAndAreDroppedOnceRead() {
        DungeonJoinCooldownState state = new DungeonJoinCooldownState();
        UUID player = UUID.randomUUID();
        state.setCooldown(player, "cave", 10_000L);
        state.setCooldown(player, "peak", 0L);
        assertEquals(2_500L, state.getRemainingMillis(player, "cave", 7_500L));
        assertEquals(0L, state.getRemainingMillis(player, "peak", 7_500L));
        assertEquals(0L, state.getRemainingMillis(UUID.randomUUID(), "cave", 7_500L));
        assertEquals(1L, state.getRemainingMillis(player, "cave", 9_999L));
        assertEquals(0L, state.getRemainingMillis(player, "cave", 10_000L));
        // An expired cooldown is dropped when read: it neither comes back for an earlier clock nor
        // gets saved.
        assertEquals(0L, state.getRemainingMillis(player, "cave", 5_000L));
        assertFalse(state.method_75(new class_2487(), null).toString().contains("cave"));
        state.setCooldown(player, "cave", 20_000L);
        state.setCooldown(player, "cave", 15_000L);
        assertEquals(5_000L, state.getRemainingMillis(player, "cave", 10_000L));
        assertTrue(state.method_75(new class_2487(), null).toString().contains("cave:15000"));
    }

    @Test
    void visionTrainersSeeAConeAheadOfThemWithinRangeAndTurn() throws Exception {
        String output = run(
                "/dungeon debug instanttest",
                "party add pikachu level=20",
                "/dungeon join instant_test_1",
                // Trainer #5 stands at 0.5 25.5 facing north, range 6, cone 75 degrees.
                "tp 4.5 64 21.5",
                "tick 5",
                "tp 0.5 64 19",
                "tick 5",
                "tp 3.5 67 21.5",
                "tick",
                "battle lose",
                "/dungeon join instant_test_1",
                "tp 5.5 64 25.5",
                "tick 70",
                "tick 20");
        // 45 degrees off its facing, then 6.5 blocks away: not seen.
        assertEquals("> tick 5", after(output, "tick 5"));
        assertFalse(output.substring(0, output.indexOf("> tp 3.5 67 21.5")).contains("[battle] started"), output);
        // 36.9 degrees off, 5 blocks away and 3 blocks up: seen, the height does not count.
        assertHas(after(output, "tick"), "[battle] started");
        // Due east of it, the player is seen only once its 80-tick rotation turns it east.
        assertEquals("> tick 70", after(output, "tick 70"));
        assertHas(after(output, "tick 20"), "[battle] started");
    }
}

/*
 * Starts one host with the mod and checks its console output. It checks that all mixins applied,
 * that the mod and its creative tab loaded, and that the dungeon command answers a staff player.
 * It also checks that, after dropping to op level 0, /dungeon manage is unknown even while the
 * player holds the Dungeon Manager item.
 */
package jp.fenvinia.cobblemondungeon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HostStartTest {
    @TempDir
    Path runDir;

    @Test
    void hostLoadsTheModWithItsMixinsCommandsAndItems() throws Exception {
        String output = HostScript.run(this.runDir,
                "/dungeon list",
                "/dungeon nosuch",
                "hold cobblemondungeon:dungeon_manager",
                "op 0",
                "/dungeon manage",
                "/dungeon leave");
        // The host prints applied over total mixins, so a count below 8 of 8 means at least one
        // accessor or hook did not attach.
        assertTrue(output.contains("[mixin] 8 of 8 mixins applied"), output);
        assertTrue(output.contains("[host] loaded cobblemondungeon"), output);
        assertTrue(output.contains("[host] creative tab Dungeon Tools (Dungeon Manager): Dungeon Manager, Dungeon Builder, Dungeon Relic,"), output);
        assertTrue(output.contains("> /dungeon list\nDungeons: []"), output);
        assertTrue(output.contains("[error] Unknown or incomplete command, see below for error: dungeon nosuch<--[HERE]"), output);
        assertTrue(output.contains("[inventory] holding 1 Dungeon Manager"), output);
        // After op 0 the subcommand is missing from the player's command tree, so holding the
        // manager item does not bring it back.
        assertTrue(output.contains("> /dungeon manage\n[error] Unknown or incomplete command"), output);
        assertTrue(output.contains("[host] stopped"), output);
    }
}

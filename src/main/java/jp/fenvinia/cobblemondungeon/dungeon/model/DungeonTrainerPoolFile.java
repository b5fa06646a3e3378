/*
 * Wraps the list of trainer party entries that makes up a pool file. of(...) turns a null list
 * into an empty one and copies any other list, so entries() is never null after of(...).
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

import java.util.ArrayList;
import java.util.List;

public class DungeonTrainerPoolFile {
    private List<DungeonTrainerPartyDefinition> entries = new ArrayList<>();

    public List<DungeonTrainerPartyDefinition> entries() {
        return this.entries;
    }

    public static DungeonTrainerPoolFile of(List<DungeonTrainerPartyDefinition> entries) {
        DungeonTrainerPoolFile file = new DungeonTrainerPoolFile();
        file.entries = entries == null ? new ArrayList<>() : new ArrayList<>(entries);
        return file;
    }
}

/*
 * Gives a party of Pokémon definitions an id and a display name, and the name falls back to the id
 * when it is null or blank. create(...) copies the given list, so later changes to the caller's
 * list don't reach the party. party() returns the stored list directly.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

import java.util.ArrayList;
import java.util.List;

public class DungeonTrainerPartyDefinition {
    private String id;
    private String displayName;
    private List<DungeonPokemonDefinition> party = new ArrayList<>();

    public String id() {
        return this.id;
    }

    public String displayName() {
        return this.displayName == null || this.displayName.isBlank() ? this.id : this.displayName;
    }

    public List<DungeonPokemonDefinition> party() {
        return this.party;
    }

    public static DungeonTrainerPartyDefinition create(String id, String displayName, List<DungeonPokemonDefinition> party) {
        DungeonTrainerPartyDefinition definition = new DungeonTrainerPartyDefinition();
        definition.id = id;
        definition.displayName = displayName;
        definition.party = new ArrayList<>(party);
        return definition;
    }
}

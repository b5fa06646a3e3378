// Stand-in for Cobblemon's PartyStore, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Six party slots; iteration skips empty ones. */
public class PartyStore implements Iterable<Pokemon> {
    private final Pokemon[] slots = new Pokemon[6];

    /** Puts the Pokemon in the first empty slot; false when the party is full. */
    public boolean add(Pokemon pokemon) {
        for (int slot = 0; slot < this.slots.length; slot++) {
            if (this.slots[slot] == null) {
                this.slots[slot] = pokemon;
                return true;
            }
        }
        return false;
    }

    /** The Pokemon in the slot; null for an empty slot or one outside 0..5. */
    public Pokemon get(int slot) {
        return slot >= 0 && slot < this.slots.length ? this.slots[slot] : null;
    }

    void set(int slot, Pokemon pokemon) {
        this.slots[slot] = pokemon;
    }

    /** Restores every Pokemon to full health. */
    public void heal() {
        for (Pokemon pokemon : this) {
            pokemon.setCurrentHealth(pokemon.getMaxHealth());
        }
    }

    /** Sets the store up for use; nothing to do here. */
    public void initialize() {
    }

    /** The number of slots (6), empty ones included. */
    public int size() {
        return this.slots.length;
    }

    @Override
    public Iterator<Pokemon> iterator() {
        List<Pokemon> pokemon = new ArrayList<>();
        for (Pokemon value : this.slots) {
            if (value != null) {
                pokemon.add(value);
            }
        }
        return pokemon.iterator();
    }
}

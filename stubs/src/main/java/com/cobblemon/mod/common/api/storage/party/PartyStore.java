// Stand-in for Cobblemon's PartyStore, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class PartyStore implements Iterable<Pokemon> {
    public boolean add(Pokemon a0) { return false; }
    public Pokemon get(int a0) { return null; }
    public void heal() {}
    public void initialize() {}
    public int size() { return 0; }
    public java.util.Iterator<Pokemon> iterator() { return null; }
}

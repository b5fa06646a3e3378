// Stand-in for Cobblemon's ClientBattle, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.battle;

import java.util.UUID;

public final class ClientBattle {
    public UUID getBattleId() { return null; }
    public kotlin.Pair<ClientBattleActor, ActiveClientBattlePokemon> getPokemonFromPNX(String a0) { return null; }
    public ClientBattleSide[] getSides() { return null; }
}

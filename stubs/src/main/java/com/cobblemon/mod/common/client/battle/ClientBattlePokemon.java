// Stand-in for Cobblemon's ClientBattlePokemon, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.battle;

import java.util.UUID;

public final class ClientBattlePokemon {
    public float getMaxHp() { return 0; }
    public UUID getUuid() { return null; }
    public boolean isHpFlat() { return false; }
}

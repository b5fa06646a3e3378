// Stand-in for Cobblemon's ClientBattlePokemon, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.battle;

import java.util.UUID;

/**
 * What the client knows of a battle Pokemon: the player's own show flat health (HP points),
 * the others a share of their maximum.
 */
public final class ClientBattlePokemon {
    private final UUID uuid;
    private final float maxHp;
    private final boolean hpFlat;

    ClientBattlePokemon(UUID uuid, float maxHp, boolean hpFlat) {
        this.uuid = uuid;
        this.maxHp = maxHp;
        this.hpFlat = hpFlat;
    }

    public float getMaxHp() {
        return this.maxHp;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public boolean isHpFlat() {
        return this.hpFlat;
    }
}

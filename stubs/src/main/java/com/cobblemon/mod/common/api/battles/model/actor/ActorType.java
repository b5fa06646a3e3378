// Stand-in for Cobblemon's ActorType, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.battles.model.actor;

public enum ActorType {
    /** Host: a player's actor. */
    PLAYER,
    /** Host: a wild Pokemon's actor. */
    WILD,
    NPC;
}

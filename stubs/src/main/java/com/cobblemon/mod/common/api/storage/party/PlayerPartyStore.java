// Stand-in for Cobblemon's PlayerPartyStore, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.storage.party;

public class PlayerPartyStore extends PartyStore {
}

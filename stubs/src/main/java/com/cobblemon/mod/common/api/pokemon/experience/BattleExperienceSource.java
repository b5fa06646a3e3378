// Stand-in for Cobblemon's BattleExperienceSource, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.pokemon.experience;

/** Experience won in a battle. */
public class BattleExperienceSource implements ExperienceSource {
}

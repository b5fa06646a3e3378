// Stand-in for Cobblemon's BattleExperienceSource, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.pokemon.experience;

public class BattleExperienceSource implements ExperienceSource {
}

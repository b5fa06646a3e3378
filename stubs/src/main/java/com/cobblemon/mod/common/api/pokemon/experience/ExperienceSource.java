// Stand-in for Cobblemon's ExperienceSource, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.pokemon.experience;

public interface ExperienceSource {
}

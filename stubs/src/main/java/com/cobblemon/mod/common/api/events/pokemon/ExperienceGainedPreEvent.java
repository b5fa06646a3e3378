// Stand-in for Cobblemon's ExperienceGainedPreEvent, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.api.events.Cancelable;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource;
import com.cobblemon.mod.common.pokemon.Pokemon;

public class ExperienceGainedPreEvent extends Cancelable {
    public Pokemon getPokemon() { return null; }
    public ExperienceSource getSource() { return null; }
}

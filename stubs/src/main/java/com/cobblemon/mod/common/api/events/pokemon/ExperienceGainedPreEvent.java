// Stand-in for Cobblemon's ExperienceGainedPreEvent, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.api.events.Cancelable;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource;
import com.cobblemon.mod.common.pokemon.Pokemon;

/** A Pokemon is about to gain experience; cancelling it blocks the gain. */
public class ExperienceGainedPreEvent extends Cancelable {
    private final Pokemon pokemon;
    private final ExperienceSource source;

    /** Host */
    public ExperienceGainedPreEvent(Pokemon pokemon, ExperienceSource source) {
        this.pokemon = pokemon;
        this.source = source;
    }

    public Pokemon getPokemon() {
        return this.pokemon;
    }

    public ExperienceSource getSource() {
        return this.source;
    }
}

/*
 * Pairs a Pokémon definition with an integer weight. create(...) goes through the setters, so the
 * weight floor also applies there.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

public class DungeonPokemonRewardDefinition {
    private DungeonPokemonDefinition pokemon;
    private int weight = 1;

    public static DungeonPokemonRewardDefinition create(DungeonPokemonDefinition pokemon, int weight) {
        DungeonPokemonRewardDefinition reward = new DungeonPokemonRewardDefinition();
        reward.setPokemon(pokemon);
        reward.setWeight(weight);
        return reward;
    }

    public DungeonPokemonDefinition pokemon() {
        return this.pokemon;
    }

    public int weight() {
        return this.weight;
    }

    public void setPokemon(DungeonPokemonDefinition pokemon) {
        this.pokemon = pokemon;
    }

    public void setWeight(int weight) {
        // Weights below 1 are raised to 1, so 0 and -5 both store 1 and every reward keeps a
        // positive weight.
        this.weight = Math.max(1, weight);
    }
}

/*
 * Rolls and delivers dungeon clear rewards and tracks each player's open reward menu until it is
 * closed. openRewardClaim rolls rewards, gives any Pokémon at once, places item stacks in a
 * chest-style container and records a pending claim keyed by player UUID. tickPendingRewardClaim
 * is polled afterwards and, once the player's reward menu has closed, gives the items still left
 * in the container and hands the cleared message to the caller. A disconnect also gives the
 * leftovers, while clearPendingClaim and reset drop claims without giving anything. Only one claim
 * per player is held, so a second open replaces the first.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;

import jp.fenvinia.cobblemondungeon.Cobblemondungeon;
import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonItemRewardDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPokemonRewardDefinition;

import net.minecraft.class_1277;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_7923;

final class DungeonRewardManager {
    /**
     * Pending claims keyed by player UUID; each entry owns the container the player's reward menu
     * shows.
     */
    private final Map<UUID, RewardClaimState> pendingClaims = new HashMap<>();

    /**
     * Returns false when no item stacks were rolled, in which case no menu opens and no claim is
     * stored, though rolled Pokémon have already been given.
     */
    boolean openRewardClaim(class_3222 player, DungeonSession session) {
        RewardResult rewards = rollClearRewards(session.definition());
        grantPokemon(player, rewards.pokemon());

        List<class_1799> rewardStacks = rewards.items();
        if (rewardStacks.isEmpty()) {
            return false;
        }

        // Rounds the stack count up to full rows of 9, between 9 and 54 slots: 10 stacks give 18
        // slots, 60 stacks give 54 slots with 6 stacks left over.
        int size = Math.min(54, Math.max(9, ((rewardStacks.size() + 8) / 9) * 9));
        class_1277 container = new class_1277(size);
        int presented = Math.min(rewardStacks.size(), size);
        for (int index = 0; index < presented; index++) {
            container.method_5447(index, rewardStacks.get(index));
        }

        // Stacks that do not fit the container go straight to the player's inventory, with a
        // notice.
        int overflow = rewardStacks.size() - presented;
        if (overflow > 0) {
            grantItemStacks(player, rewardStacks.subList(presented, rewardStacks.size()));
            player.method_43496(ModTexts.tr("reward.overflow"));
        }

        class_2561 title = ModTexts.tr("reward.title");
        pendingClaims.put(player.method_5667(), new RewardClaimState(container, session.definition().id()));
        player.method_17355(new class_747(
            (syncId, inventory, ignored) -> createRewardMenu(syncId, inventory, container),
            title
        ));
        return true;
    }

    /**
     * Returns true while a claim exists for the player, including on the call that finalizes it,
     * and false once none is pending.
     */
    boolean tickPendingRewardClaim(class_3222 player, Consumer<class_2561> completionHandler) {
        RewardClaimState claim = pendingClaims.get(player.method_5667());
        if (claim == null) {
            return false;
        }

        // When the player's open menu is the same object as their own inventory menu, the reward
        // menu has been closed, so the claim is finalized.
        if (player.field_7512 == player.field_7498) {
            finalizeRewardClaim(player, ModTexts.tr("dungeon.cleared", claim.dungeonId()), completionHandler);
        }
        return true;
    }

    void handleDisconnect(class_3222 player) {
        RewardClaimState claim = pendingClaims.remove(player.method_5667());
        if (claim != null) {
            collectRemainingRewards(player, claim.container());
        }
    }

    void clearPendingClaim(UUID playerId) {
        pendingClaims.remove(playerId);
    }

    void reset() {
        this.pendingClaims.clear();
    }

    /**
     * Removes the claim before giving items, so a repeated call finds nothing and does not give
     * the leftovers twice.
     */
    private void finalizeRewardClaim(class_3222 player, class_2561 completionMessage, Consumer<class_2561> completionHandler) {
        RewardClaimState claim = pendingClaims.remove(player.method_5667());
        if (claim == null) {
            return;
        }

        collectRemainingRewards(player, claim.container());
        completionHandler.accept(completionMessage);
    }

    /**
     * Valid item entries need an id, a positive count and a positive weight; valid Pokémon entries
     * need a non-blank species and a positive weight; both kinds share one weighted pool.
     */
    private RewardResult rollClearRewards(DungeonDefinition definition) {
        List<class_1799> stacks = new ArrayList<>();
        List<Pokemon> pokemon = new ArrayList<>();
        List<WeightedReward> weightedRewards = new ArrayList<>();
        for (DungeonItemRewardDefinition reward : definition.clearRewards()) {
            if (reward == null
                || reward.itemId() == null
                || reward.itemId().isBlank()
                || reward.count() <= 0
                || reward.weight() <= 0) {
                continue;
            }
            weightedRewards.add(new WeightedReward(reward.weight(), reward, null));
        }
        for (DungeonPokemonRewardDefinition reward : definition.clearPokemonRewards()) {
            if (reward == null
                || reward.pokemon() == null
                || reward.pokemon().species() == null
                || reward.pokemon().species().isBlank()
                || reward.weight() <= 0) {
                continue;
            }
            weightedRewards.add(new WeightedReward(reward.weight(), null, reward));
        }
        if (weightedRewards.isEmpty()) {
            return new RewardResult(stacks, pokemon);
        }

        // A roll count of zero or less means one roll per valid entry; each roll draws with
        // replacement, so the same reward can come up more than once.
        int rolls = definition.clearRewardRollCount() > 0 ? definition.clearRewardRollCount() : weightedRewards.size();
        Random random = new Random();
        for (int i = 0; i < rolls; i++) {
            WeightedReward selected = rollWeightedReward(weightedRewards, random);
            if (selected != null) {
                if (selected.item() != null) {
                    appendRewardStacks(stacks, definition, selected.item());
                } else if (selected.pokemon() != null) {
                    // A Pokémon that fails to build is logged and skipped so the remaining rolls
                    // still run.
                    try {
                        pokemon.add(DungeonPokemonFactory.create(selected.pokemon().pokemon()));
                    } catch (Exception exception) {
                        Cobblemondungeon.LOGGER.warn(
                            "Failed to create clear reward Pokemon {} for dungeon {}",
                            selected.pokemon().pokemon().species(),
                            definition.id(),
                            exception
                        );
                    }
                }
            }
        }

        return new RewardResult(stacks, pokemon);
    }

    /**
     * Picks by cumulative weight: with weights 3 and 1 the total is 4, a roll of 0 to 2 picks the
     * first and 3 picks the second.
     */
    private WeightedReward rollWeightedReward(List<WeightedReward> rewards, Random random) {
        int totalWeight = 0;
        for (WeightedReward reward : rewards) {
            totalWeight += reward.weight();
        }
        if (totalWeight <= 0) {
            return null;
        }

        int roll = random.nextInt(totalWeight);
        int current = 0;
        for (WeightedReward reward : rewards) {
            current += reward.weight();
            if (roll < current) {
                return reward;
            }
        }
        return rewards.get(rewards.size() - 1);
    }

    private void grantPokemon(class_3222 player, List<Pokemon> rewards) {
        int granted = 0;
        for (Pokemon pokemon : rewards) {
            if (pokemon == null) {
                continue;
            }
            // The receiving player is recorded as original trainer before the Pokémon goes to the
            // party; if the party add fails, only a warning is logged.
            pokemon.setOriginalTrainer(player.method_5667());
            pokemon.setOriginalTrainerName(player.method_7334().getName());
            if (Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon)) {
                granted++;
                continue;
            }

            Cobblemondungeon.LOGGER.warn(
                "Failed to add clear reward Pokemon {} to player {}",
                pokemon.getSpecies(),
                player.method_7334().getName()
            );
        }

        if (granted > 0) {
            player.method_43496(ModTexts.tr("reward.pokemon_received", granted));
        }
    }

    /**
     * Splits the count into stacks no larger than the item's maximum stack size, so a count of 100
     * with a maximum of 64 gives stacks of 64 and 36; an unknown item id adds nothing.
     */
    private void appendRewardStacks(List<class_1799> stacks, DungeonDefinition definition, DungeonItemRewardDefinition reward) {
        class_2960 itemId = class_2960.method_60654(reward.itemId());
        class_1792 item = class_7923.field_41178.method_17966(itemId).orElse(null);
        if (item == null) {
            Cobblemondungeon.LOGGER.warn("Unknown clear reward item {} for dungeon {}", reward.itemId(), definition.id());
            return;
        }

        int remaining = reward.count();
        while (remaining > 0) {
            int stackSize = Math.min(remaining, item.method_7882());
            stacks.add(new class_1799(item, stackSize));
            remaining -= stackSize;
        }
    }

    /**
     * Collects every non-empty slot still in the container, meaning whatever the player did not
     * take out.
     */
    private void collectRemainingRewards(class_3222 player, class_1277 container) {
        List<class_1799> remaining = new ArrayList<>();
        for (int slot = 0; slot < container.method_5439(); slot++) {
            class_1799 stack = container.method_5441(slot);
            if (stack.method_7960()) {
                continue;
            }
            remaining.add(stack);
        }
        grantItemStacks(player, remaining);
    }

    /**
     * Each stack goes into the inventory first and any remainder is dropped for the player; the
     * notice counts stacks handled, whether inserted or dropped.
     */
    private void grantItemStacks(class_3222 player, List<class_1799> stacks) {
        int grantedEntries = 0;
        for (class_1799 stack : stacks) {
            if (stack == null || stack.method_7960()) {
                continue;
            }

            boolean added = player.method_31548().method_7394(stack);
            if (!added && !stack.method_7960()) {
                player.method_7328(stack, false);
            }
            grantedEntries++;
        }

        if (grantedEntries > 0) {
            player.method_43496(ModTexts.tr("reward.received"));
        }
    }

    /**
     * The row count picks the matching generic chest menu type; 3 and 6 rows use factory methods,
     * and 6 is the default since the container never exceeds 54 slots.
     */
    private class_1707 createRewardMenu(int syncId, class_1661 inventory, class_1277 container) {
        int rows = container.method_5439() / 9;
        return switch (rows) {
            case 1 -> new class_1707(class_3917.field_18664, syncId, inventory, container, 1);
            case 2 -> new class_1707(class_3917.field_18665, syncId, inventory, container, 2);
            case 3 -> class_1707.method_19245(syncId, inventory, container);
            case 4 -> new class_1707(class_3917.field_18666, syncId, inventory, container, 4);
            case 5 -> new class_1707(class_3917.field_18667, syncId, inventory, container, 5);
            default -> class_1707.method_19247(syncId, inventory, container);
        };
    }

    /**
     * Container shown to the player plus the dungeon id used in the cleared message.
     */
    private record RewardClaimState(class_1277 container, String dungeonId) {
    }

    /**
     * Exactly one of item or pokemon is set, depending on which definition list the entry came
     * from.
     */
    private record WeightedReward(int weight, DungeonItemRewardDefinition item, DungeonPokemonRewardDefinition pokemon) {
    }

    private record RewardResult(List<class_1799> items, List<Pokemon> pokemon) {
    }
}

/*
 * Builds a read-only grid that previews a dungeon's item and pokemon clear rewards, sized by how
 * many there are, with a single button that runs backAction. rowCount picks 3 to 6 rows. The menu
 * type, container size, slot layout and back-slot index are all derived from that one count. Every
 * row except the last holds reward icons in list order, items first, and the back button sits in
 * the middle of the last row. Clicks elsewhere do nothing, and method_7601 returns the empty
 * stack.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.item.PokemonItem;

import java.util.ArrayList;
import java.util.List;

import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonItemRewardDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPokemonRewardDefinition;

import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3917;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

final class DungeonJoinRewardsMenu extends class_1703 {
    /**
     * Lower bound on the total row count, with the back-button row included.
     */
    private static final int MIN_ROWS = 3;

    private final class_1263 container;
    private final int rows;
    private final Runnable backAction;
    private final class_3222 player;
    private boolean playCloseSound = true;

    DungeonJoinRewardsMenu(int containerId, class_1661 inventory, DungeonDefinition definition, Runnable backAction) {
        // rowCount runs twice, once for super and once for the field, because nothing can be
        // stored before the super call. Both calls read the same definition and agree.
        super(menuTypeForRows(rowCount(definition)), containerId);
        this.rows = rowCount(definition);
        this.container = new class_1277(this.rows * 9);
        this.backAction = backAction;
        this.player = (class_3222) inventory.field_7546;
        // rows * 9 - 5 is column 4 of the last row: 22 for 3 rows and 49 for 6. It must be set
        // before buildContents writes the button there.
        this.backSlot = this.rows * 9 - 5;
        buildContents(definition);
        addRewardSlots();
        addPlayerInventory(inventory);
    }

    private final int backSlot;

    /**
     * Reward rows are ceil(count / 9) computed as (count + 8) / 9, clamped to 2..5, plus the back
     * row, so the result is 3 to 6. Null and skipped entries still count. Traces: 0 rewards counts
     * as 1, gives 1 row, is raised to 2, total 3; 20 gives 3, total 4; 60 gives 7, capped at 5,
     * total 6.
     */
    private static int rowCount(DungeonDefinition definition) {
        int rewardCount = Math.max(1, definition.clearRewards().size() + definition.clearPokemonRewards().size());
        int rewardRows = Math.min(5, Math.max(2, (rewardCount + 8) / 9));
        return Math.max(MIN_ROWS, rewardRows + 1);
    }

    /**
     * rowCount only yields 3 to 6. Six and any other value fall through to the default constant.
     */
    private static class_3917<?> menuTypeForRows(int rows) {
        return switch (rows) {
            case 1 -> class_3917.field_18664;
            case 2 -> class_3917.field_18665;
            case 3 -> class_3917.field_17326;
            case 4 -> class_3917.field_18666;
            case 5 -> class_3917.field_18667;
            default -> class_3917.field_17327;
        };
    }

    /**
     * Rewards fill slots from 0 upward. Once slot reaches rows * 9 - 9, the rest are dropped so
     * the last row stays free, so with 60 rewards and 6 rows only the first 45 are shown. Skipped
     * entries use no slot.
     */
    private void buildContents(DungeonDefinition definition) {
        fillBackground();
        int slot = 0;
        for (DungeonItemRewardDefinition reward : definition.clearRewards()) {
            if (slot >= (this.rows * 9 - 9)) {
                break;
            }
            if (reward == null || reward.itemId() == null || reward.itemId().isBlank() || reward.count() <= 0) {
                continue;
            }
            // Unknown item ids, and ids that throw while parsing, show a fallback item. The
            // displayed count is capped at the item's max stack size, so 100 of a 64-stack item
            // shows 64.
            class_1792 item;
            try {
                item = class_7923.field_41178.method_17966(class_2960.method_60654(reward.itemId()))
                        .orElse(class_1802.field_8077);
            } catch (Exception exception) {
                item = class_1802.field_8077;
            }
            List<class_2561> lore = new ArrayList<>();
            // The lore shows the full configured count even when the stack count was capped.
            lore.add(ModTexts.tr("reward_editor.entry.count", reward.count()).method_27692(class_124.field_1080));
            lore.add(ModTexts.tr("join_menu.rewards.weight", reward.weight()).method_27692(class_124.field_1080));
            this.container.method_5447(slot++, namedItem(
                    new class_1799(item, Math.min(reward.count(), item.method_7882())),
                    class_2561.method_43470(reward.itemId()),
                    lore
            ));
        }
        for (DungeonPokemonRewardDefinition reward : definition.clearPokemonRewards()) {
            if (slot >= (this.rows * 9 - 9)) {
                break;
            }
            // Only the species string is parsed for the icon; the level appears in lore only.
            if (reward == null || reward.pokemon() == null || reward.pokemon().species() == null || reward.pokemon().species().isBlank()) {
                continue;
            }
            List<class_2561> lore = new ArrayList<>();
            lore.add(ModTexts.tr("join_menu.rewards.pokemon_level", reward.pokemon().level()).method_27692(class_124.field_1080));
            lore.add(ModTexts.tr("join_menu.rewards.weight", reward.weight()).method_27692(class_124.field_1080));
            class_1799 stack;
            // A species that throws while parsing falls back to a plain field_8407 stack with the
            // same name and lore.
            try {
                stack = PokemonItem.from(PokemonProperties.Companion.parse(reward.pokemon().species()));
            } catch (Exception exception) {
                stack = new class_1799(class_1802.field_8407);
            }
            this.container.method_5447(slot++, namedItem(
                    stack,
                    ModTexts.tr("join_menu.rewards.pokemon", reward.pokemon().species()).method_27692(class_124.field_1075),
                    lore
            ));
        }
        // When nothing was placed, the marker goes to fixed slot 13, the middle of the second row,
        // which always exists because there are at least 3 rows.
        if (slot == 0) {
            this.container.method_5447(13, namedItem(
                    new class_1799(class_1802.field_8077),
                    ModTexts.tr("join_menu.rewards.none").method_27692(class_124.field_1061),
                    List.of()
            ));
        }
        this.container.method_5447(this.backSlot, namedItem(
                new class_1799(class_1802.field_8107),
                ModTexts.tr("join_menu.rewards.back").method_27692(class_124.field_1054),
                List.of(ModTexts.tr("join_menu.rewards.back_desc"))
        ));
    }

    private void fillBackground() {
        class_1799 filler = namedItem(
                new class_1799(class_1802.field_8871),
                class_2561.method_43473(),
                List.of()
        );
        for (int slot = 0; slot < this.rows * 9; slot++) {
            this.container.method_5447(slot, filler.method_7972());
        }
    }

    /**
     * Unlike the join menu's helper, this one receives a stack and sets the components on it
     * directly before returning it.
     */
    private class_1799 namedItem(class_1799 stack, class_2561 name, List<class_2561> lore) {
        stack.method_57379(class_9334.field_49631, name);
        if (!lore.isEmpty()) {
            stack.method_57379(class_9334.field_49632, new class_9290(lore));
        }
        return stack;
    }

    /**
     * Adds all rows * 9 container slots, the back row included, before the player inventory, so
     * the menu indices equal the container indices and method_7593 can compare slotId with
     * backSlot directly.
     */
    private void addRewardSlots() {
        for (int row = 0; row < this.rows; row++) {
            for (int column = 0; column < 9; column++) {
                int slotIndex = column + row * 9;
                method_7621(new class_1735(this.container, slotIndex, 8 + column * 18, 18 + row * 18) {
                    @Override
                    public boolean method_7674(class_1657 player) {
                        return false;
                    }
                });
            }
        }
    }

    private void addPlayerInventory(class_1661 inventory) {
        // 18 + rows * 18 + 14 gives 86 for 3 rows and 140 for 6; the hotbar row sits 58 below
        // that.
        int yOffset = 18 + this.rows * 18 + 14;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                method_7621(new class_1735(inventory, column + row * 9 + 9, 8 + column * 18, yOffset + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            method_7621(new class_1735(inventory, column, 8 + column * 18, yOffset + 58));
        }
    }

    /**
     * Reacts only to the back slot and never calls super. The flag is cleared first, so if
     * method_7595 runs for this menu it plays no close sound.
     */
    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        if (!(player instanceof class_3222)) {
            return;
        }
        if (slotId == this.backSlot) {
            this.playCloseSound = false;
            this.backAction.run();
        }
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        this.container.method_5432(player);
        // Uses the same sound, volume and pitch as the join menu's close sound, and is skipped
        // after a back click.
        if (this.playCloseSound && player instanceof class_3222 serverPlayer) {
            serverPlayer.method_51469().method_8396(
                    null,
                    serverPlayer.method_24515(),
                    class_3417.field_15015.comp_349(),
                    class_3419.field_15248,
                    0.7F,
                    0.85F
            );
        }
    }
}

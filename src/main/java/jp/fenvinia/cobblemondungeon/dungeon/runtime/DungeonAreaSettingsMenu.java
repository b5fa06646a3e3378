/*
 * Builds and drives a 54-slot chest-style settings menu for one dungeon area, showing one of two
 * button layouts depending on the area type. Explore areas get heal-count minus and plus buttons.
 * Every other type gets boss controls for choosing an NPC trainer or a Cobblemon boss, and, for a
 * Cobblemon boss only, HP-phase and stat-boost steppers. The constructor paints the display stacks
 * and then adds the chest slots and the player inventory slots. Clicks change nothing here: they
 * clear the close-sound flag and hand the new value to the injected callbacks.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.List;
import java.util.function.IntConsumer;

import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;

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
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3917;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

final class DungeonAreaSettingsMenu extends class_1703 {
    private static final int ROWS = 6;
    private static final int CONTAINER_SIZE = ROWS * 9;

    /**
     * The heal buttons and the boss buttons reuse slots 20, 22 and 24. Only one layout is ever
     * drawn and dispatched, chosen by whether the area type is EXPLORE.
     */
    private static final int DECREASE_HEAL_SLOT = 20;
    private static final int HEAL_INFO_SLOT = 22;
    private static final int INCREASE_HEAL_SLOT = 24;
    private static final int NPC_BOSS_SLOT = 20;
    private static final int BOSS_INFO_SLOT = 22;
    private static final int COBBLEMON_BOSS_SLOT = 24;
    private static final int SELECT_POKEMON_SLOT = 31;
    private static final int DECREASE_PHASE_SLOT = 38;
    private static final int PHASE_INFO_SLOT = 40;
    private static final int INCREASE_PHASE_SLOT = 42;
    private static final int DECREASE_BOOST_SLOT = 46;
    private static final int BOOST_INFO_SLOT = 47;
    private static final int INCREASE_BOOST_SLOT = 48;
    private static final int BACK_SLOT = 49;

    /**
     * Display-only inventory holding the painted buttons; its 54 indexes back the chest grid added
     * in addChestSlots.
     */
    private final class_1263 container = new class_1277(CONTAINER_SIZE);
    private final class_3222 player;
    private final DungeonAreaDefinition area;
    private final DungeonTrainerDefinition bossTrainer;
    /**
     * Upper bound for the explore-area heal count, clamped to at least 0 in the constructor; the
     * lower bound is always 0.
     */
    private final int maxHealCount;
    private final IntConsumer setHealCountAction;
    private final Runnable useNpcBossAction;
    private final Runnable selectPokemonAction;
    private final IntConsumer setBossHpPhasesAction;
    private final IntConsumer setBossStatBoostStageAction;
    private final Runnable backAction;
    /**
     * Stays true for a plain close. Each click that fires a callback clears it first, so a close
     * after that click skips the sound in method_7595.
     */
    private boolean playCloseSound = true;

    DungeonAreaSettingsMenu(
        int containerId,
        class_1661 inventory,
        DungeonAreaDefinition area,
        DungeonTrainerDefinition bossTrainer,
        int maxHealCount,
        IntConsumer setHealCountAction,
        Runnable useNpcBossAction,
        Runnable selectPokemonAction,
        IntConsumer setBossHpPhasesAction,
        IntConsumer setBossStatBoostStageAction,
        Runnable backAction
    ) {
        super(class_3917.field_17327, containerId);
        // The inventory's player must be a class_3222; the cast fails for any other type.
        this.player = (class_3222) inventory.field_7546;
        this.area = area;
        this.bossTrainer = bossTrainer;
        this.maxHealCount = Math.max(0, maxHealCount);
        this.setHealCountAction = setHealCountAction;
        this.useNpcBossAction = useNpcBossAction;
        this.selectPokemonAction = selectPokemonAction;
        this.setBossHpPhasesAction = setBossHpPhasesAction;
        this.setBossStatBoostStageAction = setBossStatBoostStageAction;
        this.backAction = backAction;

        buildContents();
        // The order of slot addition fixes the menu slot ids. The 54 chest slots get ids 0 to 53,
        // matching the container indexes the click handler compares slotId against, and the player
        // inventory slots follow from id 54.
        addChestSlots();
        addPlayerInventory(inventory);
    }

    /**
     * Paints the whole grid with filler, then either delegates to the boss layout or draws the
     * three heal buttons plus Back.
     */
    private void buildContents() {
        fillBackground();

        if (area.type() != DungeonAreaType.EXPLORE) {
            buildBossContents();
            return;
        }

        boolean editable = area.type() == DungeonAreaType.EXPLORE;
        // A button shows the active item and colour only when a step is possible. For example,
        // with maxHealCount 3 and healCount 3 the increase button is greyed and its tooltip
        // switches to the blocked text, while decrease stays active.
        boolean canDecrease = editable && area.healCount() > 0;
        boolean canIncrease = editable && area.healCount() < maxHealCount;

        container.method_5447(DECREASE_HEAL_SLOT, namedItem(
            canDecrease ? class_1802.field_8197 : class_1802.field_8333,
            ModTexts.tr("area_settings.heal.decrease").method_27695(
                canDecrease ? class_124.field_1061 : class_124.field_1063,
                class_124.field_1067
            ),
            List.of(ModTexts.tr("area_settings.heal.decrease.desc").method_27692(class_124.field_1080))
        ));
        container.method_5447(HEAL_INFO_SLOT, namedItem(
            class_1802.field_8463,
            ModTexts.tr("area_settings.heal.info", area.healCount(), maxHealCount).method_27695(class_124.field_1060, class_124.field_1067),
            List.of(
                ModTexts.tr("common.area", area.id()).method_27692(class_124.field_1080),
                ModTexts.tr("area_settings.heal.limit").method_27692(class_124.field_1080),
                ModTexts.tr("area_settings.heal.target").method_27692(class_124.field_1080)
            )
        ));
        container.method_5447(INCREASE_HEAL_SLOT, namedItem(
            canIncrease ? class_1802.field_8839 : class_1802.field_8333,
            ModTexts.tr("area_settings.heal.increase").method_27695(
                canIncrease ? class_124.field_1060 : class_124.field_1063,
                class_124.field_1067
            ),
            List.of(ModTexts.tr(canIncrease ? "area_settings.heal.increase.desc" : "area_settings.heal.increase.blocked").method_27692(class_124.field_1080))
        ));
        container.method_5447(BACK_SLOT, namedItem(
            class_1802.field_8107,
            ModTexts.tr("area_settings.back").method_27695(class_124.field_1054, class_124.field_1067),
            List.of(ModTexts.tr("area_settings.back.desc").method_27692(class_124.field_1080))
        ));
    }

    /**
     * Draws the boss layout for non-explore areas. The role is labelled boss only for type BOSS,
     * and miniboss for every other type.
     */
    private void buildBossContents() {
        // A null trainer counts as an NPC boss, so the Cobblemon-only steppers render greyed.
        boolean cobblemonBoss = bossTrainer != null && bossTrainer.isCobblemonBoss();
        class_2561 roleName = area.type() == DungeonAreaType.BOSS
            ? ModTexts.tr("area_settings.role.boss")
            : ModTexts.tr("area_settings.role.miniboss");

        // Greyed with a click-to-switch hint while a Cobblemon boss is set; otherwise highlighted
        // as the current setting.
        container.method_5447(NPC_BOSS_SLOT, namedItem(
            cobblemonBoss ? class_1802.field_8333 : class_1802.field_8575,
            ModTexts.tr("area_settings.npc_trainer").method_27695(cobblemonBoss ? class_124.field_1080 : class_124.field_1060, class_124.field_1067),
            List.of(
                ModTexts.tr("area_settings.npc_trainer.desc", roleName).method_27692(class_124.field_1080),
                ModTexts.tr(cobblemonBoss ? "common.click_to_switch" : "common.current_setting").method_27692(class_124.field_1054)
            )
        ));
        // bossTrainer is dereferenced for the fixed-Pokémon line only when cobblemonBoss is true,
        // which already implies it is non-null. Without a trainer, the trainer line shows the
        // not-created text.
        container.method_5447(BOSS_INFO_SLOT, namedItem(
            cobblemonBoss ? class_1802.field_8137 : class_1802.field_8694,
            ModTexts.tr(
                "area_settings.boss_type",
                roleName,
                cobblemonBoss ? "Cobblemon Boss" : ModTexts.tr("area_settings.npc_trainer").getString()
            ).method_27695(cobblemonBoss ? class_124.field_1075 : class_124.field_1065, class_124.field_1067),
            List.of(
                ModTexts.tr("common.area", area.id()).method_27692(class_124.field_1080),
                ModTexts.tr(
                    "area_settings.trainer",
                    bossTrainer == null ? ModTexts.tr("common.not_created").getString() : bossTrainer.id()
                ).method_27692(class_124.field_1080),
                (cobblemonBoss
                    ? ModTexts.tr("area_settings.fixed_pokemon", bossTrainer.cobblemonBoss().species(), bossTrainer.cobblemonBoss().level())
                    : ModTexts.tr("area_settings.boss_party_pool")
                ).method_27692(class_124.field_1054)
            )
        ));
        container.method_5447(COBBLEMON_BOSS_SLOT, namedItem(
            cobblemonBoss ? class_1802.field_8603 : class_1802.field_8364,
            class_2561.method_43470("Cobblemon Boss").method_27695(class_124.field_1075, class_124.field_1067),
            List.of(
                ModTexts.tr("area_settings.cobblemon_boss.desc", roleName).method_27692(class_124.field_1080),
                ModTexts.tr("area_settings.cobblemon_boss.register_hint").method_27692(class_124.field_1054)
            )
        ));
        container.method_5447(SELECT_POKEMON_SLOT, namedItem(
            class_1802.field_8448,
            ModTexts.tr(
                cobblemonBoss ? "area_settings.boss_pokemon.change" : "area_settings.boss_pokemon.register"
            ).method_27695(class_124.field_1076, class_124.field_1067),
            List.of(
                ModTexts.tr("area_settings.boss_pokemon.select_desc").method_27692(class_124.field_1080),
                ModTexts.tr("area_settings.boss_pokemon.switch_desc").method_27692(class_124.field_1054)
            )
        ));
        // With no trainer, the display falls back to 1 HP phase and boost stage 0. The steppers
        // mirror the click handler's bounds: phases run from 1 to 10 and boost from 0 to 6, so
        // hpPhases 10 greys increase and hpPhases 1 greys decrease.
        int hpPhases = bossTrainer == null ? 1 : bossTrainer.bossHpPhases();
        int boostStage = bossTrainer == null ? 0 : bossTrainer.bossStatBoostStage();
        container.method_5447(DECREASE_PHASE_SLOT, namedItem(
            cobblemonBoss && hpPhases > 1 ? class_1802.field_8197 : class_1802.field_8333,
            ModTexts.tr("area_settings.hp.decrease").method_27695(
                cobblemonBoss && hpPhases > 1 ? class_124.field_1061 : class_124.field_1063,
                class_124.field_1067
            ),
            List.of(ModTexts.tr("area_settings.hp.decrease.desc").method_27692(class_124.field_1080))
        ));
        container.method_5447(PHASE_INFO_SLOT, namedItem(
            cobblemonBoss ? class_1802.field_8207 : class_1802.field_8298,
            ModTexts.tr("area_settings.hp.info", hpPhases).method_27695(
                cobblemonBoss ? class_124.field_1075 : class_124.field_1063,
                class_124.field_1067
            ),
            List.of(
                ModTexts.tr("area_settings.hp.info.desc").method_27692(class_124.field_1080),
                ModTexts.tr("area_settings.hp.info.status_desc").method_27692(class_124.field_1054),
                ModTexts.tr("area_settings.hp.info.range").method_27692(class_124.field_1080)
            )
        ));
        container.method_5447(INCREASE_PHASE_SLOT, namedItem(
            cobblemonBoss && hpPhases < 10 ? class_1802.field_8839 : class_1802.field_8333,
            ModTexts.tr("area_settings.hp.increase").method_27695(
                cobblemonBoss && hpPhases < 10 ? class_124.field_1060 : class_124.field_1063,
                class_124.field_1067
            ),
            List.of(ModTexts.tr("area_settings.hp.increase.desc").method_27692(class_124.field_1080))
        ));
        container.method_5447(DECREASE_BOOST_SLOT, namedItem(
            cobblemonBoss && boostStage > 0 ? class_1802.field_8197 : class_1802.field_8333,
            ModTexts.tr("area_settings.boost.decrease").method_27695(
                cobblemonBoss && boostStage > 0 ? class_124.field_1061 : class_124.field_1063,
                class_124.field_1067
            ),
            List.of(ModTexts.tr("area_settings.boost.decrease.desc").method_27692(class_124.field_1080))
        ));
        // Stage 0 shows the translated none text; any other stage shows a signed value such as +3.
        container.method_5447(BOOST_INFO_SLOT, namedItem(
            cobblemonBoss ? class_1802.field_8183 : class_1802.field_8298,
            ModTexts.tr("area_settings.boost.info", boostStage == 0 ? ModTexts.tr("common.none").getString() : "+" + boostStage).method_27695(
                cobblemonBoss ? class_124.field_1065 : class_124.field_1063,
                class_124.field_1067
            ),
            List.of(
                ModTexts.tr("area_settings.boost.info.desc").method_27692(class_124.field_1080),
                ModTexts.tr("area_settings.boost.info.stats").method_27692(class_124.field_1054),
                ModTexts.tr("area_settings.boost.info.range").method_27692(class_124.field_1080)
            )
        ));
        container.method_5447(INCREASE_BOOST_SLOT, namedItem(
            cobblemonBoss && boostStage < 6 ? class_1802.field_8839 : class_1802.field_8333,
            ModTexts.tr("area_settings.boost.increase").method_27695(
                cobblemonBoss && boostStage < 6 ? class_124.field_1060 : class_124.field_1063,
                class_124.field_1067
            ),
            List.of(ModTexts.tr("area_settings.boost.increase.desc").method_27692(class_124.field_1080))
        ));
        container.method_5447(BACK_SLOT, namedItem(
            class_1802.field_8107,
            ModTexts.tr("area_settings.back").method_27695(class_124.field_1054, class_124.field_1067),
            List.of(ModTexts.tr("area_settings.back.desc").method_27692(class_124.field_1080))
        ));
    }

    /**
     * Each slot gets its own copy of the blank-named filler, so the 54 slots don't share one stack
     * instance.
     */
    private void fillBackground() {
        class_1799 filler = namedItem(class_1802.field_8871, class_2561.method_43473(), List.of());
        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            container.method_5447(slot, filler.method_7972());
        }
    }

    /**
     * Builds a display stack with a custom name component. The lore component is attached only
     * when lines are given, so the filler carries none.
     */
    private class_1799 namedItem(class_1792 item, class_2561 name, List<class_2561> lore) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, name);
        if (!lore.isEmpty()) {
            stack.method_57379(class_9334.field_49632, new class_9290(lore));
        }
        return stack;
    }

    /**
     * The slot index is column + row * 9, and the screen position is 8 + column * 18, 18 + row *
     * 18; for example, BACK_SLOT 49 is row 5, column 4, at x 80, y 108. The overridden pickup
     * check returns false for every player, so the display stacks can't be taken.
     */
    private void addChestSlots() {
        for (int row = 0; row < ROWS; ++row) {
            for (int column = 0; column < 9; ++column) {
                this.method_7621(new class_1735(this.container, column + row * 9, 8 + column * 18, 18 + row * 18) {
                    public boolean method_7674(class_1657 player) {
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Main inventory indexes 9 to 35 sit in three rows starting at y 140, and hotbar indexes 0 to
     * 8 sit in one row at y 198, below the six chest rows.
     */
    private void addPlayerInventory(class_1661 inventory) {
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                this.method_7621(new class_1735(inventory, column + row * 9 + 9, 8 + column * 18, 140 + row * 18));
            }
        }

        for (int column = 0; column < 9; ++column) {
            this.method_7621(new class_1735(inventory, column, 8 + column * 18, 198));
        }
    }

    /**
     * Dispatches clicks by menu slot id to the callbacks and never moves items; clicks from a
     * player that isn't a class_3222 are ignored. Each guard repeats the bounds used to paint the
     * buttons, so clicking a greyed button or filler does nothing.
     */
    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        if (!(player instanceof class_3222)) {
            return;
        }

        // In the boss layout, the NPC, Cobblemon and select buttons always act, while the four
        // steppers act only for a Cobblemon boss. The new value is read from bossTrainer at click
        // time: with 3 phases, the increase button sends 4.
        if (area.type() != DungeonAreaType.EXPLORE) {
            if (slotId == NPC_BOSS_SLOT) {
                playCloseSound = false;
                useNpcBossAction.run();
                return;
            }
            if (slotId == COBBLEMON_BOSS_SLOT || slotId == SELECT_POKEMON_SLOT) {
                playCloseSound = false;
                selectPokemonAction.run();
                return;
            }
            if (bossTrainer != null && bossTrainer.isCobblemonBoss() && slotId == DECREASE_PHASE_SLOT && bossTrainer.bossHpPhases() > 1) {
                playCloseSound = false;
                setBossHpPhasesAction.accept(bossTrainer.bossHpPhases() - 1);
                return;
            }
            if (bossTrainer != null && bossTrainer.isCobblemonBoss() && slotId == INCREASE_PHASE_SLOT && bossTrainer.bossHpPhases() < 10) {
                playCloseSound = false;
                setBossHpPhasesAction.accept(bossTrainer.bossHpPhases() + 1);
                return;
            }
            if (bossTrainer != null && bossTrainer.isCobblemonBoss() && slotId == DECREASE_BOOST_SLOT && bossTrainer.bossStatBoostStage() > 0) {
                playCloseSound = false;
                setBossStatBoostStageAction.accept(bossTrainer.bossStatBoostStage() - 1);
                return;
            }
            if (bossTrainer != null && bossTrainer.isCobblemonBoss() && slotId == INCREASE_BOOST_SLOT && bossTrainer.bossStatBoostStage() < 6) {
                playCloseSound = false;
                setBossStatBoostStageAction.accept(bossTrainer.bossStatBoostStage() + 1);
                return;
            }
            if (slotId == BACK_SLOT) {
                playCloseSound = false;
                backAction.run();
            }
            // The boss branch returns here, so a boss-area click never reaches the heal checks,
            // which reuse slots 20 and 24.
            return;
        }

        // Heal steps move by one within 0 to maxHealCount. For example, with max 3 and count 2,
        // increase sends 3, and a further click is ignored because 3 is not below 3.
        if (area.type() == DungeonAreaType.EXPLORE && slotId == DECREASE_HEAL_SLOT && area.healCount() > 0) {
            playCloseSound = false;
            setHealCountAction.accept(Math.max(0, area.healCount() - 1));
            return;
        }
        if (area.type() == DungeonAreaType.EXPLORE && slotId == INCREASE_HEAL_SLOT && area.healCount() < maxHealCount) {
            playCloseSound = false;
            setHealCountAction.accept(Math.min(maxHealCount, area.healCount() + 1));
            return;
        }
        if (slotId == BACK_SLOT) {
            playCloseSound = false;
            backAction.run();
        }
    }

    /**
     * Shift-clicks move nothing, because the empty stack is returned for every index.
     */
    public class_1799 method_7601(class_1657 player, int index) {
        return class_1799.field_8037;
    }

    /**
     * Returns true for every player, so the menu's validity never depends on distance or state.
     */
    public boolean method_7597(class_1657 player) {
        return true;
    }

    /**
     * Closes the display container for the player. Unless a callback click cleared playCloseSound,
     * it also plays a sound at the player's position with volume 0.7 and pitch 0.85, with a null
     * first argument so no player is excluded.
     */
    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        this.container.method_5432(player);
        if (playCloseSound && player instanceof class_3222 serverPlayer) {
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

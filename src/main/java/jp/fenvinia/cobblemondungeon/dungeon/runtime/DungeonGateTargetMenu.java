/*
 * Builds a six-row chest screen from which a player picks the destination area for a new gate that
 * leaves the area fromAreaId. The constructor collects every other area of the definition, sorted
 * by id, and paints one icon per area into the upper five rows, with an info item and a back item
 * in the bottom row. A click on an area icon passes that area's id to createGateAction, and a
 * click on the back item runs backAction. Neither click moves any item. On close, a sound plays
 * unless one of those two callbacks already ran.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;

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

final class DungeonGateTargetMenu extends class_1703 {
    private static final int ROWS = 6;
    private static final int CONTAINER_SIZE = ROWS * 9;
    /**
     * Slots 0 to 44 (the first five rows) list areas, and the bottom row 45 to 53 holds the
     * controls, so with 9 columns the info item at 47 and the back item at 49 sit in that row.
     */
    private static final int AREA_SLOT_COUNT = 45;
    private static final int INFO_SLOT = 47;
    private static final int BACK_SLOT = 49;

    private final class_1263 container = new class_1277(CONTAINER_SIZE);
    private final class_3222 player;
    private final DungeonDefinition definition;
    private final String fromAreaId;
    private final List<DungeonAreaDefinition> targets;
    private final Consumer<String> createGateAction;
    private final Runnable backAction;
    /**
     * Cleared before either callback runs, so closing the menu as a result of a choice does not
     * also play the close sound.
     */
    private boolean playCloseSound = true;

    DungeonGateTargetMenu(
        int containerId,
        class_1661 inventory,
        DungeonDefinition definition,
        String fromAreaId,
        Consumer<String> createGateAction,
        Runnable backAction
    ) {
        super(class_3917.field_17327, containerId);
        // The cast requires the inventory's owner to be a server player; any other owner throws
        // ClassCastException here.
        this.player = (class_3222) inventory.field_7546;
        this.definition = definition;
        this.fromAreaId = fromAreaId;
        // The source area is excluded so a gate cannot target its own area, and sorting by id
        // keeps each icon's slot index equal to its index in this list, which the click handler
        // relies on.
        this.targets = definition.areas().stream()
            .filter(area -> !fromAreaId.equals(area.id()))
            .sorted(Comparator.comparing(DungeonAreaDefinition::id))
            .toList();
        this.createGateAction = createGateAction;
        this.backAction = backAction;

        // The contents are written into the container before the slots wrap it, and the 54 chest
        // slots are added before the player inventory, so menu slot ids 0 to 53 match container
        // indices.
        buildContents();
        addChestSlots();
        addPlayerInventory(inventory);
    }

    private void buildContents() {
        fillBackground();
        // Areas beyond the 45th get no icon and cannot be picked here; for example, with 50
        // targets only the first 45 by id are shown.
        int count = Math.min(this.targets.size(), AREA_SLOT_COUNT);
        for (int i = 0; i < count; i++) {
            DungeonAreaDefinition area = this.targets.get(i);
            this.container.method_5447(i, areaItem(area));
        }

        this.container.method_5447(INFO_SLOT, namedItem(
            class_1802.field_8529,
            ModTexts.tr("gate_target.from", this.fromAreaId).method_27695(class_124.field_1075, class_124.field_1067),
            List.of(
                ModTexts.tr("gate_target.desc").method_27692(class_124.field_1080),
                ModTexts.tr("gate_target.overview_hint").method_27692(class_124.field_1054)
            )
        ));

        this.container.method_5447(BACK_SLOT, namedItem(
            class_1802.field_8107,
            ModTexts.tr("gate_target.back").method_27692(class_124.field_1054),
            List.of(ModTexts.tr("gate.create.cancel").method_27692(class_124.field_1080))
        ));
    }

    private class_1799 areaItem(DungeonAreaDefinition area) {
        // Counts gates that already run from the source area to this area, so duplicate routes
        // each add one; zero means no such gate exists yet.
        long existingRouteCount = this.definition.gates().stream()
            .filter(gate -> this.fromAreaId.equals(gate.fromAreaId()) && area.id().equals(gate.toAreaId()))
            .count();
        return namedItem(
            areaIcon(area.type()),
            class_2561.method_43470(area.id()).method_27692(areaColor(area.type())),
            List.of(
                ModTexts.tr("common.type", area.type().name()).method_27692(class_124.field_1080),
                ModTexts.tr("gate_target.route", this.fromAreaId, area.id()).method_27692(class_124.field_1080),
                ModTexts.tr("gate_target.existing_count", existingRouteCount).method_27692(class_124.field_1063),
                ModTexts.tr("gate_target.create_hint").method_27692(class_124.field_1054)
            )
        );
    }

    private class_1792 areaIcon(DungeonAreaType type) {
        // The switch expression must cover every area type, so adding a type without an icon or
        // colour fails to compile rather than falling through.
        return switch (type) {
            case EXPLORE -> class_1802.field_8895;
            case MINIBOSS -> class_1802.field_8494;
            case BOSS -> class_1802.field_8137;
        };
    }

    private class_124 areaColor(DungeonAreaType type) {
        return switch (type) {
            case EXPLORE -> class_124.field_1075;
            case MINIBOSS -> class_124.field_1065;
            case BOSS -> class_124.field_1061;
        };
    }

    private void fillBackground() {
        // The empty name and absent lore make the filler a blank pane-like placeholder for every
        // slot that is not overwritten afterwards.
        class_1799 filler = namedItem(class_1802.field_8871, class_2561.method_43473(), List.of());
        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            // Each slot receives its own stack from method_7972 instead of the one filler
            // instance.
            this.container.method_5447(slot, filler.method_7972());
        }
    }

    private class_1799 namedItem(class_1792 item, class_2561 name, List<class_2561> lore) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, name);
        // Lore is attached only when there are lines, so the filler stacks carry a name but no
        // lore component.
        if (!lore.isEmpty()) {
            stack.method_57379(class_9334.field_49632, new class_9290(lore));
        }
        return stack;
    }

    private void addChestSlots() {
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < 9; column++) {
                // Chest slots are laid out 18 pixels apart from x 8 and y 18, and refusing pickup
                // keeps players from taking the display items.
                this.method_7621(new class_1735(this.container, column + row * 9, 8 + column * 18, 18 + row * 18) {
                    @Override
                    public boolean method_7674(class_1657 player) {
                        return false;
                    }
                });
            }
        }
    }

    private void addPlayerInventory(class_1661 inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory indices 9 to 35 become menu slots 54 to 80 at y 140, and the
                // hotbar loop below adds indices 0 to 8 as slots 81 to 89 at y 198.
                this.method_7621(new class_1735(inventory, column + row * 9 + 9, 8 + column * 18, 140 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.method_7621(new class_1735(inventory, column, 8 + column * 18, 198));
        }
    }

    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        // Clicks are acted on only for server players, so the callbacks run on the server side.
        if (!(player instanceof class_3222)) {
            return;
        }
        // With 3 targets, slot 2 picks the third area by id, while slots 3 to 44 show filler and
        // do nothing; clicks on the info item or the player inventory also fall through with no
        // effect.
        if (slotId >= 0 && slotId < AREA_SLOT_COUNT && slotId < this.targets.size()) {
            this.playCloseSound = false;
            this.createGateAction.accept(this.targets.get(slotId).id());
            return;
        }
        if (slotId == BACK_SLOT) {
            this.playCloseSound = false;
            this.backAction.run();
        }
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        // Shift-clicking moves nothing in either direction.
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // The menu stays open regardless of the player's distance or state.
        return true;
    }

    @Override
    public void method_7595(class_1657 player) {
        // The container is told the player stopped viewing it before the optional close sound.
        super.method_7595(player);
        this.container.method_5432(player);
        // The sound plays at the player's block position with volume 0.7 and pitch 0.85, only when
        // the menu was closed without picking an area or going back.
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

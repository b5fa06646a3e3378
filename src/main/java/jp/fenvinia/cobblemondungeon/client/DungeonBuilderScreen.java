/*
 * Shows the client-side dungeon builder: a paged list of dungeon ids from a server state payload
 * on the left, and a detail panel for the selected dungeon on the right with its status, current
 * task, progress bar and counts. Each instance is fixed to one state payload, one selected id and
 * one page. Selecting a dungeon or changing page never mutates the screen; it opens a new instance
 * built from the same payload. Button presses that need the server send a
 * DungeonBuilderActionPayload naming the action and the selected dungeon id. Some steps close the
 * screen first so the player can act in the world.
 */
package jp.fenvinia.cobblemondungeon.client;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.network.DungeonBuilderActionPayload;
import jp.fenvinia.cobblemondungeon.network.DungeonBuilderStatePayload;
import jp.fenvinia.cobblemondungeon.network.DungeonBuilderStep;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public final class DungeonBuilderScreen extends class_437 {
    /**
     * Six dungeon buttons per page; with 22-pixel rows the list spans 132 pixels below its top.
     */
    private static final int LIST_PAGE_SIZE = 6;
    private static final int BACKGROUND_COLOR = 0xFF0B1016;
    private static final int PANEL_COLOR = 0xFF1A2632;
    private static final int PANEL_BORDER_COLOR = 0xFF6986A1;
    private static final int TEXT_COLOR = 0xFFF2F6FA;
    private static final int MUTED_TEXT_COLOR = 0xFFA7B5C3;
    private static final int SUCCESS_COLOR = 0xFF80D39B;
    private static final int WARNING_COLOR = 0xFFF4CD70;
    private static final int ERROR_COLOR = 0xFFFF8B8B;
    private static final int ACCENT_COLOR = 0xFF55C4D8;

    private final DungeonBuilderStatePayload state;
    private final String selectedDungeonId;
    private final int page;

    /**
     * Public entry point: keeps the server's selection and starts on page 0.
     */
    public DungeonBuilderScreen(DungeonBuilderStatePayload state) {
        this(state, state.selectedDungeonId(), 0);
    }

    private DungeonBuilderScreen(DungeonBuilderStatePayload state, String selectedDungeonId, int page) {
        super(ModTexts.tr("builder.title"));
        this.state = state;
        // A selected id missing from the list falls back to the first dungeon, or to an empty
        // string when there are no dungeons, so a stale selection never sticks.
        this.selectedDungeonId = findDungeon(state.dungeons(), selectedDungeonId)
                .map(DungeonBuilderStatePayload.DungeonSummary::id)
                .orElseGet(() -> state.dungeons().isEmpty() ? "" : state.dungeons().get(0).id());
        // Integer division gives the last page index: 13 dungeons yield 12 / 6 = 2, so pages 0 to
        // 2. With no dungeons Java truncates -1 / 6 to 0, so a page of 0 is still valid.
        int maxPage = Math.max(0, (state.dungeons().size() - 1) / LIST_PAGE_SIZE);
        // Clamps the requested page into 0..maxPage, so changePage can pass page - 1 or page + 1
        // without bounds checks.
        this.page = Math.max(0, Math.min(page, maxPage));
    }

    @Override
    protected void method_25426() {
        int listX = this.listX();
        int listWidth = this.listWidth();
        int listTop = 48;
        List<DungeonBuilderStatePayload.DungeonSummary> dungeons = this.state.dungeons();
        // Only the slice [first, last) of the list gets buttons; last is capped at the list size
        // so a short final page does not overrun.
        int first = this.page * LIST_PAGE_SIZE;
        int last = Math.min(dungeons.size(), first + LIST_PAGE_SIZE);
        for (int index = first; index < last; index++) {
            DungeonBuilderStatePayload.DungeonSummary dungeon = dungeons.get(index);
            // Rows are 22 pixels apart and buttons 20 tall, leaving a 2-pixel gap; the slot is
            // counted from the page start, not the list start.
            int buttonY = listTop + (index - first) * 22;
            boolean selected = dungeon.id().equals(this.selectedDungeonId);
            this.method_37063(class_4185.method_46430(
                            class_2561.method_43470((selected ? "> " : "") + dungeon.id()),
                            button -> this.selectDungeon(dungeon.id()))
                    .method_46434(listX, buttonY, listWidth, 20)
                    .method_46431());
        }

        int maxPage = Math.max(0, (dungeons.size() - 1) / LIST_PAGE_SIZE);
        // Pager buttons appear only with more than one page; they sit just under the sixth row
        // slot at listTop + 6 * 22 + 2 = 182, even when the page holds fewer rows.
        if (maxPage > 0) {
            class_4185 previous = this.method_37063(class_4185.method_46430(
                            class_2561.method_43470("<"),
                            button -> this.changePage(this.page - 1))
                    .method_46434(listX, listTop + LIST_PAGE_SIZE * 22 + 2, 28, 20)
                    .method_46431());
            // Disabled rather than hidden on the first page, so the layout stays put.
            previous.field_22763 = this.page > 0;

            class_4185 next = this.method_37063(class_4185.method_46430(
                            class_2561.method_43470(">"),
                            button -> this.changePage(this.page + 1))
                    .method_46434(listX + listWidth - 28, listTop + LIST_PAGE_SIZE * 22 + 2, 28, 20)
                    .method_46431());
            next.field_22763 = this.page < maxPage;
        }

        this.method_37063(class_4185.method_46430(
                        ModTexts.tr("builder.create_draft"),
                        button -> this.sendAction(DungeonBuilderActionPayload.Action.CREATE_DRAFT, false))
                .method_46434(listX, this.field_22790 - 30, listWidth, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(
                        ModTexts.tr("builder.refresh"),
                        button -> this.sendAction(DungeonBuilderActionPayload.Action.REFRESH, false))
                .method_46434(20, 7, 54, 20)
                .method_46431());

        Optional<DungeonBuilderStatePayload.DungeonSummary> selected = this.selectedDungeon();
        // The main action button; its label comes from primaryActionText and its click goes
        // through startNextStep.
        class_4185 nextStepButton = this.method_37063(class_4185.method_46430(
                        this.primaryActionText(selected.orElse(null)),
                        button -> this.startNextStep())
                .method_46434(this.contentX(), this.field_22790 - 38, this.contentWidth(), 20)
                .method_46431());
        // Disabled when nothing is selected or the dungeon is already READY_TO_PUBLISH, the one
        // step with nothing left to start.
        nextStepButton.field_22763 = selected.isPresent() && selected.get().nextStep() != DungeonBuilderStep.READY_TO_PUBLISH;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Paints the whole screen with BACKGROUND_COLOR before any panel.
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, BACKGROUND_COLOR);
        int listX = this.listX();
        int listWidth = this.listWidth();
        int contentX = this.contentX();
        int contentWidth = this.contentWidth();
        this.drawPanel(graphics, 12, 5, this.field_22789 - 12, 29);
        // The list and content panels reach from y 32 to 8 pixels above the bottom and extend 4
        // pixels past their content on each side.
        this.drawPanel(graphics, listX - 4, 32, listX + listWidth + 4, this.field_22790 - 8);
        this.drawPanel(graphics, contentX - 4, 32, contentX + contentWidth + 4, this.field_22790 - 8);

        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 13, TEXT_COLOR);
        graphics.method_27535(this.field_22793, ModTexts.tr("builder.dungeon_list"), listX, 38, ACCENT_COLOR);
        this.renderListFooter(graphics, listX, listWidth);

        this.selectedDungeon().ifPresentOrElse(
                dungeon -> this.renderDungeonSummary(graphics, dungeon, contentX, contentWidth),
                () -> this.renderEmptyState(graphics, contentX)
        );
        // The base render call comes last, so the buttons are painted over the panels and text
        // drawn above.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Left empty; the render method above already covers the full screen with its own fill.
     */
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
    }

    /**
     * With no dungeons it shows a placeholder instead of a page label; the label appears only when
     * a pager exists, using 1-based page numbers.
     */
    private void renderListFooter(class_332 graphics, int listX, int listWidth) {
        if (this.state.dungeons().isEmpty()) {
            graphics.method_27535(this.field_22793, ModTexts.tr("builder.no_dungeons"),
                    listX, 54, MUTED_TEXT_COLOR);
            return;
        }
        int maxPage = Math.max(0, (this.state.dungeons().size() - 1) / LIST_PAGE_SIZE);
        if (maxPage > 0) {
            graphics.method_27534(this.field_22793,
                    ModTexts.tr("builder.page", this.page + 1, maxPage + 1),
                    listX + listWidth / 2, 184, MUTED_TEXT_COLOR);
        }
    }

    private void renderEmptyState(class_332 graphics, int contentX) {
        graphics.method_27535(this.field_22793, ModTexts.tr("builder.select_dungeon"),
                contentX, 48, MUTED_TEXT_COLOR);
        this.drawWrapped(graphics, ModTexts.tr("builder.prototype"), contentX, 68,
                this.contentWidth(), MUTED_TEXT_COLOR, 3);
    }

    private void renderDungeonSummary(class_332 graphics,
                                      DungeonBuilderStatePayload.DungeonSummary dungeon,
                                      int contentX,
                                      int contentWidth) {
        graphics.method_27535(this.field_22793, class_2561.method_43470(dungeon.id()),
                contentX, 42, TEXT_COLOR);
        graphics.method_27535(this.field_22793, class_2561.method_43470(dungeon.world()),
                contentX, 56, MUTED_TEXT_COLOR);
        graphics.method_27535(this.field_22793, this.statusText(dungeon),
                contentX, 71, this.statusColor(dungeon));

        graphics.method_27535(this.field_22793, ModTexts.tr("builder.current_task"),
                contentX, 89, ACCENT_COLOR);
        graphics.method_27535(this.field_22793, this.stepText(dungeon.nextStep()),
                contentX, 103, TEXT_COLOR);
        // On FIX_VALIDATION a non-blank hint sent by the server replaces the generic translated
        // instruction; otherwise the text depends only on the step.
        class_2561 instruction = dungeon.nextStep() == DungeonBuilderStep.FIX_VALIDATION && !dungeon.validationHint().isBlank()
                ? class_2561.method_43470(dungeon.validationHint())
                : this.instructionText(dungeon.nextStep());
        // At most two wrapped lines fit before the progress bar at y 148; extra lines are dropped.
        this.drawWrapped(graphics, instruction, contentX, 119, contentWidth, MUTED_TEXT_COLOR, 2);

        int completed = this.completedSteps(dungeon.nextStep());
        int barY = 148;
        // The bar is at least 80 pixels wide, even when the content width would be smaller.
        int barWidth = Math.max(80, contentWidth - 8);
        graphics.method_25294(contentX, barY, contentX + barWidth, barY + 7, 0xFF26333F);
        // Fill is barWidth * completed / 10, multiplied first so integer division does not zero
        // it: 200 pixels with 4 steps done fills 80 pixels.
        graphics.method_25294(contentX, barY, contentX + barWidth * completed / 10, barY + 7, ACCENT_COLOR);
        graphics.method_27535(this.field_22793,
                ModTexts.tr("builder.progress", completed, 10),
                contentX, barY + 11, MUTED_TEXT_COLOR);

        graphics.method_27535(this.field_22793,
                ModTexts.tr("builder.summary.areas", dungeon.areaCount(), dungeon.gateCount()),
                contentX, 174, MUTED_TEXT_COLOR);
        graphics.method_27535(this.field_22793,
                ModTexts.tr("builder.summary.trainers", dungeon.trainerCount(), dungeon.partyCount()),
                contentX, 187, MUTED_TEXT_COLOR);
    }

    private int drawWrapped(class_332 graphics,
                            class_2561 text,
                            int x,
                            int y,
                            int maxWidth,
                            int color,
                            int maxLines) {
        List<class_5481> lines = this.field_22793.method_1728(text, maxWidth);
        int count = Math.min(maxLines, lines.size());
        for (int index = 0; index < count; index++) {
            graphics.method_35720(this.field_22793, lines.get(index), x, y + index * 10, color);
        }
        return count;
    }

    /**
     * Check order matters: errors win over warnings, and FIX_VALIDATION with no errors or warnings
     * falls through to the in-progress text. statusColor repeats these checks in the same order
     * and must stay in step with this method.
     */
    private class_2561 statusText(DungeonBuilderStatePayload.DungeonSummary dungeon) {
        if (dungeon.nextStep() == DungeonBuilderStep.FIX_VALIDATION && dungeon.errorCount() > 0) {
            return ModTexts.tr("builder.status.error", dungeon.errorCount());
        }
        if (dungeon.nextStep() == DungeonBuilderStep.FIX_VALIDATION && dungeon.warningCount() > 0) {
            return ModTexts.tr("builder.status.warning", dungeon.warningCount());
        }
        if (dungeon.nextStep() == DungeonBuilderStep.TEST_PLAY
                || dungeon.nextStep() == DungeonBuilderStep.READY_TO_PUBLISH) {
            return ModTexts.tr("builder.status.ready");
        }
        return ModTexts.tr("builder.status.in_progress");
    }

    private int statusColor(DungeonBuilderStatePayload.DungeonSummary dungeon) {
        if (dungeon.nextStep() == DungeonBuilderStep.FIX_VALIDATION && dungeon.errorCount() > 0) {
            return ERROR_COLOR;
        }
        if (dungeon.nextStep() == DungeonBuilderStep.FIX_VALIDATION && dungeon.warningCount() > 0) {
            return WARNING_COLOR;
        }
        return dungeon.nextStep() == DungeonBuilderStep.TEST_PLAY
                || dungeon.nextStep() == DungeonBuilderStep.READY_TO_PUBLISH
                ? SUCCESS_COLOR
                : MUTED_TEXT_COLOR;
    }

    /**
     * Maps each step to how many of the ten steps are done. The switch has no default, so adding a
     * step constant will not compile until it is mapped here.
     */
    private int completedSteps(DungeonBuilderStep step) {
        return switch (step) {
            case CREATE_AREA -> 0;
            case SET_AREA_BOUNDS -> 1;
            case SET_START -> 2;
            case SET_AREA_SPAWN -> 3;
            case ADD_TRAINERS -> 4;
            case PLACE_TRAINER -> 5;
            case CONFIGURE_PARTIES -> 6;
            case SET_EXIT -> 7;
            case SET_GATE_BOUNDS -> 8;
            // Validation fixes count as 9, the same as the last build step, and test play and
            // publish readiness count as the full 10.
            case PLACE_JOIN_NPC, FIX_VALIDATION -> 9;
            case TEST_PLAY, READY_TO_PUBLISH -> 10;
        };
    }

    /**
     * Null is passed when nothing is selected; TEST_PLAY and READY_TO_PUBLISH get their own labels
     * and every other step shares one.
     */
    private class_2561 primaryActionText(DungeonBuilderStatePayload.DungeonSummary dungeon) {
        if (dungeon == null) {
            return ModTexts.tr("builder.select_dungeon");
        }
        return switch (dungeon.nextStep()) {
            case TEST_PLAY -> ModTexts.tr("builder.test_play");
            case READY_TO_PUBLISH -> ModTexts.tr("builder.completed");
            default -> ModTexts.tr("builder.start_next_step");
        };
    }

    private class_2561 stepText(DungeonBuilderStep step) {
        // Builds the translation key from the lower-cased constant name, for example
        // SET_AREA_BOUNDS becomes builder.step.set_area_bounds; a new step needs matching step and
        // instruction keys. Locale.ROOT keeps the lower-casing independent of the user's locale.
        return ModTexts.tr("builder.step." + step.name().toLowerCase(Locale.ROOT));
    }

    private class_2561 instructionText(DungeonBuilderStep step) {
        return ModTexts.tr("builder.instruction." + step.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Does nothing without a selection, although the button is already disabled in that case.
     */
    private void startNextStep() {
        Optional<DungeonBuilderStatePayload.DungeonSummary> dungeon = this.selectedDungeon();
        if (dungeon.isEmpty()) {
            return;
        }
        boolean leaveScreen = this.requiresWorldInteraction(dungeon.get().nextStep());
        this.sendAction(DungeonBuilderActionPayload.Action.START_NEXT_STEP, leaveScreen);
    }

    /**
     * Steps listed here close the screen when started; CREATE_AREA, CONFIGURE_PARTIES,
     * FIX_VALIDATION and READY_TO_PUBLISH fall to the default and leave it open.
     */
    private boolean requiresWorldInteraction(DungeonBuilderStep step) {
        return switch (step) {
            case SET_AREA_BOUNDS, SET_START, SET_AREA_SPAWN, ADD_TRAINERS, PLACE_TRAINER, SET_EXIT,
                    SET_GATE_BOUNDS, PLACE_JOIN_NPC, TEST_PLAY -> true;
            default -> false;
        };
    }

    /**
     * Fills the rectangle, then draws four 1-pixel border strips inside its edges, so the border
     * does not grow the panel.
     */
    private void drawPanel(class_332 graphics, int left, int top, int right, int bottom) {
        graphics.method_25294(left, top, right, bottom, PANEL_COLOR);
        graphics.method_25294(left, top, right, top + 1, PANEL_BORDER_COLOR);
        graphics.method_25294(left, bottom - 1, right, bottom, PANEL_BORDER_COLOR);
        graphics.method_25294(left, top, left + 1, bottom, PANEL_BORDER_COLOR);
        graphics.method_25294(right - 1, top, right, bottom, PANEL_BORDER_COLOR);
    }

    private void selectDungeon(String dungeonId) {
        int selectedIndex = this.indexOfDungeon(dungeonId);
        // Jumps to the page holding the chosen dungeon, for example index 7 gives page 1; an
        // unknown id keeps the current page.
        int targetPage = selectedIndex < 0 ? this.page : selectedIndex / LIST_PAGE_SIZE;
        this.field_22787.method_1507(new DungeonBuilderScreen(this.state, dungeonId, targetPage));
    }

    private void changePage(int targetPage) {
        // The constructor clamps an out-of-range target page.
        this.field_22787.method_1507(new DungeonBuilderScreen(this.state, this.selectedDungeonId, targetPage));
    }

    /**
     * The dungeon id is read before the screen is closed; with no selection an empty id is sent,
     * which CREATE_DRAFT and REFRESH allow, as both are wired with leaveScreen false.
     */
    private void sendAction(DungeonBuilderActionPayload.Action action, boolean leaveScreen) {
        String dungeonId = this.selectedDungeon()
                .map(DungeonBuilderStatePayload.DungeonSummary::id)
                .orElse("");
        if (leaveScreen) {
            // Passing null clears the open screen so the player returns to the world before the
            // action is sent.
            this.field_22787.method_1507(null);
        }
        ClientPlayNetworking.send(new DungeonBuilderActionPayload(action, dungeonId));
    }

    /**
     * Searches the list by id each time rather than caching, so the result always matches this
     * instance's payload.
     */
    private Optional<DungeonBuilderStatePayload.DungeonSummary> selectedDungeon() {
        return findDungeon(this.state.dungeons(), this.selectedDungeonId);
    }

    /**
     * Returns the first matching position, or -1 when the id is absent; selectDungeon relies on -1
     * to keep the current page.
     */
    private int indexOfDungeon(String dungeonId) {
        for (int index = 0; index < this.state.dungeons().size(); index++) {
            if (this.state.dungeons().get(index).id().equals(dungeonId)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the first dungeon whose id equals the given one; with duplicate ids later entries
     * are never found.
     */
    private static Optional<DungeonBuilderStatePayload.DungeonSummary> findDungeon(
            List<DungeonBuilderStatePayload.DungeonSummary> dungeons,
            String dungeonId
    ) {
        return dungeons.stream()
                .filter(dungeon -> dungeon.id().equals(dungeonId))
                .findFirst();
    }

    private int listX() {
        return 20;
    }

    /**
     * A third of the screen width, clamped to 118..148: width 300 gives 118 and width 480 gives
     * 148.
     */
    private int listWidth() {
        return Math.min(148, Math.max(118, this.field_22789 / 3));
    }

    /**
     * The content column starts 16 pixels right of the list: with a 148-pixel list that is 20 +
     * 148 + 16 = 184.
     */
    private int contentX() {
        return this.listX() + this.listWidth() + 16;
    }

    private int contentWidth() {
        // Leaves a 20-pixel right margin but never drops below 160, so on narrow screens the
        // content may run past the edge.
        return Math.max(160, this.field_22789 - this.contentX() - 20);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}

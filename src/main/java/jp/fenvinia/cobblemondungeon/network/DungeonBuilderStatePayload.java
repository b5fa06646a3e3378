/*
 * Sends the Dungeon Builder screen's state, a list of per-dungeon summaries plus the selected
 * dungeon id, as a network payload. The hand-written CODEC writes a count, then each summary's
 * thirteen fields in one fixed order, then the selected id; decode reads them in exactly that
 * order, so a change to one side must be mirrored in the other. The record constructors replace
 * nulls and clamp counts at zero, so encode can write every field without checks.
 */
package jp.fenvinia.cobblemondungeon.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DungeonBuilderStatePayload(List<DungeonBuilderStatePayload.DungeonSummary> dungeons,
        String selectedDungeonId) implements class_8710 {
    /**
     * Upper bound on summaries, checked before encoding and right after reading the count.
     */
    private static final int MAX_DUNGEONS = 512;
    /**
     * Length cap shared by every string field through writeText and readText.
     */
    private static final int MAX_TEXT_LENGTH = 512;

    public static final class_8710.class_9154<DungeonBuilderStatePayload> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("cobblemondungeon", "dungeon_builder_state"));

    public static final class_9139<class_9129, DungeonBuilderStatePayload> CODEC = new class_9139<>() {
        @Override
        public DungeonBuilderStatePayload decode(class_9129 buf) {
            int count = buf.method_10816();
            // A count of 513 or a negative count stops decoding here, before the ArrayList is
            // sized from it.
            if (count < 0 || count > MAX_DUNGEONS) {
                throw new IllegalArgumentException("Invalid Dungeon Builder summary count: " + count);
            }
            List<DungeonSummary> dungeons = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                // Java evaluates these arguments left to right, which lines the reads up with
                // encode's write order: id, world, four counts, three flags, two counts, step,
                // hint.
                dungeons.add(new DungeonSummary(
                        readText(buf),
                        readText(buf),
                        buf.method_10816(),
                        buf.method_10816(),
                        buf.method_10816(),
                        buf.method_10816(),
                        buf.readBoolean(),
                        buf.readBoolean(),
                        buf.readBoolean(),
                        buf.method_10816(),
                        buf.method_10816(),
                        readStep(buf),
                        readText(buf)));
            }
            // The selected id follows all summaries, matching the last write in encode.
            return new DungeonBuilderStatePayload(dungeons, readText(buf));
        }

        @Override
        public void encode(class_9129 buf, DungeonBuilderStatePayload payload) {
            List<DungeonSummary> dungeons = payload.dungeons();
            // Refusing here keeps the sender from writing a count that decode would reject.
            if (dungeons.size() > MAX_DUNGEONS) {
                throw new IllegalArgumentException("Too many Dungeon Builder summaries: " + dungeons.size());
            }
            buf.method_10804(dungeons.size());
            for (DungeonSummary dungeon : dungeons) {
                writeText(buf, dungeon.id());
                writeText(buf, dungeon.world());
                buf.method_10804(dungeon.areaCount());
                buf.method_10804(dungeon.gateCount());
                buf.method_10804(dungeon.trainerCount());
                buf.method_10804(dungeon.partyCount());
                buf.method_52964(dungeon.hasStart());
                buf.method_52964(dungeon.hasExit());
                buf.method_52964(dungeon.hasJoinNpc());
                buf.method_10804(dungeon.errorCount());
                buf.method_10804(dungeon.warningCount());
                // The step goes out as its ordinal, which readStep maps back to a constant.
                buf.method_10804(dungeon.nextStep().ordinal());
                writeText(buf, dungeon.validationHint());
            }
            writeText(buf, payload.selectedDungeonId());
        }
    };

    public DungeonBuilderStatePayload {
        // List.copyOf stores an unmodifiable list and rejects null elements, so encode never meets
        // a null summary.
        dungeons = List.copyOf(dungeons == null ? List.of() : dungeons);
        selectedDungeonId = selectedDungeonId == null ? "" : selectedDungeonId;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private static void writeText(class_9129 buf, String value) {
        // Null is written as an empty string, so decode always gets a string back.
        buf.method_10788(value == null ? "" : value, MAX_TEXT_LENGTH);
    }

    private static String readText(class_9129 buf) {
        return buf.method_10800(MAX_TEXT_LENGTH);
    }

    private static DungeonBuilderStep readStep(class_9129 buf) {
        int ordinal = buf.method_10816();
        DungeonBuilderStep[] steps = DungeonBuilderStep.values();
        // With thirteen steps, ordinals 0 to 12 are valid; 13 or a negative value raises this
        // exception instead of an array index error.
        if (ordinal < 0 || ordinal >= steps.length) {
            throw new IllegalArgumentException("Invalid Dungeon Builder step: " + ordinal);
        }
        return steps[ordinal];
    }

    /**
     * One dungeon's builder progress as the list shows it: identity, content counts, which fixed
     * points exist, validation tallies, the suggested next step and a hint text.
     */
    public record DungeonSummary(
            String id,
            String world,
            int areaCount,
            int gateCount,
            int trainerCount,
            int partyCount,
            boolean hasStart,
            boolean hasExit,
            boolean hasJoinNpc,
            int errorCount,
            int warningCount,
            DungeonBuilderStep nextStep,
            String validationHint) {
        public DungeonSummary {
            id = id == null ? "" : id;
            world = world == null ? "" : world;
            // Negative counts become zero, e.g. -3 areas is stored as 0.
            areaCount = Math.max(0, areaCount);
            gateCount = Math.max(0, gateCount);
            trainerCount = Math.max(0, trainerCount);
            partyCount = Math.max(0, partyCount);
            errorCount = Math.max(0, errorCount);
            warningCount = Math.max(0, warningCount);
            // A missing step defaults to the first step, CREATE_AREA.
            nextStep = nextStep == null ? DungeonBuilderStep.CREATE_AREA : nextStep;
            validationHint = validationHint == null ? "" : validationHint;
        }
    }
}

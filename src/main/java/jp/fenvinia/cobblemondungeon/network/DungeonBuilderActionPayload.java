/*
 * Sends one Dungeon Builder command, an Action plus a target dungeon id, as a network payload. The
 * hand-written CODEC writes the action's ordinal and then the id, and decode reads them back in
 * that order. The compact constructor turns a null action into REFRESH and a null id into an empty
 * string, so encode never meets null.
 */
package jp.fenvinia.cobblemondungeon.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DungeonBuilderActionPayload(DungeonBuilderActionPayload.Action action, String dungeonId)
        implements class_8710 {
    /**
     * The same cap is passed when writing and reading the id, so both sides agree on the longest
     * id accepted.
     */
    private static final int MAX_DUNGEON_ID_LENGTH = 128;

    public static final class_8710.class_9154<DungeonBuilderActionPayload> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("cobblemondungeon", "dungeon_builder_action"));

    public static final class_9139<class_9129, DungeonBuilderActionPayload> CODEC = new class_9139<>() {
        @Override
        public DungeonBuilderActionPayload decode(class_9129 buf) {
            int ordinal = buf.method_10816();
            Action[] actions = Action.values();
            // Ordinals are positional, e.g. 2 means START_NEXT_STEP, so both sides need the same
            // constant order; anything outside 0 to 2 is refused before indexing the array.
            if (ordinal < 0 || ordinal >= actions.length) {
                throw new IllegalArgumentException("Invalid Dungeon Builder action: " + ordinal);
            }
            return new DungeonBuilderActionPayload(actions[ordinal], buf.method_10800(MAX_DUNGEON_ID_LENGTH));
        }

        @Override
        public void encode(class_9129 buf, DungeonBuilderActionPayload payload) {
            buf.method_10804(payload.action().ordinal());
            buf.method_10788(payload.dungeonId(), MAX_DUNGEON_ID_LENGTH);
        }
    };

    public DungeonBuilderActionPayload {
        action = action == null ? Action.REFRESH : action;
        dungeonId = dungeonId == null ? "" : dungeonId;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public enum Action {
        REFRESH,
        CREATE_DRAFT,
        START_NEXT_STEP
    }
}

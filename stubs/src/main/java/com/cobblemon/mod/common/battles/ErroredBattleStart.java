// Stand-in for Cobblemon's ErroredBattleStart, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.battles;

import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/** A battle that could not start, with the reasons. */
public class ErroredBattleStart extends BattleStartResult {
    private final List<class_5250> errors;

    ErroredBattleStart(List<class_5250> errors) {
        this.errors = errors;
    }

    @Override
    public BattleStartResult ifErrored(Function1<? super ErroredBattleStart, Unit> action) {
        action.invoke(this);
        return this;
    }

    /** Sends each reason to the player, passed through the transformer. */
    public void sendTo(class_3222 player, Function1<? super class_5250, ? extends class_5250> transformer) {
        for (class_5250 error : this.errors) {
            player.method_43496(transformer.invoke(error));
        }
    }
}

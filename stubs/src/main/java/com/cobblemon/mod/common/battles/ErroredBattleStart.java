// Stand-in for Cobblemon's ErroredBattleStart, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.battles;

import net.minecraft.class_3222;
import net.minecraft.class_5250;

public class ErroredBattleStart extends BattleStartResult {
    public void sendTo(class_3222 a0, kotlin.jvm.functions.Function1<? super class_5250, ? extends class_5250> a1) {}
}

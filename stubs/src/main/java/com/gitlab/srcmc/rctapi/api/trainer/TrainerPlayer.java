// Stand-in for the RCT trainer API's TrainerPlayer, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.trainer;

import net.minecraft.class_3222;

public class TrainerPlayer extends Trainer {
    public TrainerPlayer(class_3222 a0) {}
}

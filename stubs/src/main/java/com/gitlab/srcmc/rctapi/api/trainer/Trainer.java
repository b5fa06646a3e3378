// Stand-in for the RCT trainer API's Trainer, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.trainer;

import net.minecraft.class_1309;

public abstract class Trainer {
    public class_1309 getEntity() { return null; }
}

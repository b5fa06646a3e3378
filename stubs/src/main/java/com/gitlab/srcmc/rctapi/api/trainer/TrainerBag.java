// Stand-in for the RCT trainer API's TrainerBag, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.trainer;

public class TrainerBag {
    public TrainerBag() {}
}

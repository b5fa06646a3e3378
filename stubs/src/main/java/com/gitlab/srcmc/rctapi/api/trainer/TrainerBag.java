// Stand-in for the RCT trainer API's TrainerBag, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.trainer;

/** The items a trainer may use in battle (none here). */
public class TrainerBag {
    public TrainerBag() {}
}

// Stand-in for Minecraft 1.21.1's Random (intermediary class_5819), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.concurrent.ThreadLocalRandom;

public interface class_5819 {
    /** nextLong */
    default long method_43055() {
        return ThreadLocalRandom.current().nextLong();
    }

    /** nextDouble */
    default double method_43058() {
        return ThreadLocalRandom.current().nextDouble();
    }
}

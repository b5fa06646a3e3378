// Stand-in for Minecraft 1.21.1's ScoreHolder (intermediary class_9015), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_9015 {
    /** Host: the key the scoreboard keeps this holder's scores under. */
    String standin$scoreHolderName();
}

// Stand-in for Minecraft 1.21.1's ScoreboardObjective (intermediary class_266), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_266 {
}

// Stand-in for Minecraft 1.21.1's DamageSource (intermediary class_1282), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_1282 {
}

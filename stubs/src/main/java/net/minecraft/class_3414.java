// Stand-in for Minecraft 1.21.1's SoundEvent (intermediary class_3414), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_3414 {
}

// Stand-in for Minecraft 1.21.1's SimpleParticleType (intermediary class_2400), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_2400 implements class_2394 {
}

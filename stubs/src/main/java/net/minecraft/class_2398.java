// Stand-in for Minecraft 1.21.1's ParticleTypes (intermediary class_2398), not served here: only the members the mod and the host console use.
package net.minecraft;

/** Particles are only printed with --verbose, under their field number. */
public class class_2398 {
    public static final class_2400 field_11205 = new class_2400("particle_11205");
    public static final class_2400 field_11207 = new class_2400("particle_11207");
    public static final class_2400 field_11211 = new class_2400("particle_11211");
    public static final class_2400 field_11214 = new class_2400("particle_11214");
    public static final class_2400 field_11215 = new class_2400("particle_11215");
    public static final class_2400 field_11231 = new class_2400("particle_11231");
    public static final class_2400 field_17741 = new class_2400("particle_17741");
    public static final class_2400 field_29644 = new class_2400("particle_29644");
}

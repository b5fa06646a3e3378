// Stand-in for Minecraft 1.21.1's Entity (intermediary class_1297), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import standin.host.HostOutput;

public abstract class class_1297 implements class_5568, class_2165, class_9221, class_9015 {
    /** fallDistance */
    public float field_6017;

    protected class_1937 world;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private float headYaw;
    private float bodyYaw;
    private final Set<String> commandTags = new LinkedHashSet<>();
    private class_2561 customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean silent;
    private boolean removed;
    private int hostNumber;
    private final class_2945 dataTracker;

    protected class_1297(class_1937 world) {
        this.world = world;
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        this.dataTracker = builder.standin$build();
    }

    /** Mojang's defineSynchedData: subclasses add their tracked data entries. */
    protected void method_5693(class_2945.class_9222 builder) {
    }

    /** Mojang's saveWithoutId: writes the entity's state and returns the NBT. */
    public class_2487 method_5647(class_2487 nbt) {
        nbt.method_25927("UUID", this.uuid);
        return nbt;
    }

    /** Mojang's load: reads the state written by method_5647. */
    public void method_5651(class_2487 nbt) {
        if (nbt.method_25928("UUID")) {
            this.uuid = nbt.method_25926("UUID");
        }
    }

    @Override
    public void method_5674(class_2940<?> data) {
    }

    /** Host: the player's client starts tracking this entity. */
    public void standin$clientStartTracking() {
    }

    /** Host: one client tick of a tracked entity. */
    public void standin$clientTick() {
    }

    /** Host: the number the console's entity list shows, set on spawn. */
    public int standin$number() {
        return this.hostNumber;
    }

    void standin$spawned(class_1937 world, int number) {
        this.world = world;
        this.hostNumber = number;
    }

    /** Host: the name shown on the console. */
    public String standin$name() {
        return this.customName != null ? this.customName.getString() : getClass().getSimpleName();
    }

    /** Host */
    public class_1937 standin$world() {
        return this.world;
    }

    @Override
    public String standin$scoreHolderName() {
        return this.uuid.toString();
    }

    /** getHeight */
    public float method_17682() {
        return 1.8f;
    }

    /** getPos */
    public class_243 method_19538() {
        return new class_243(this.x, this.y, this.z);
    }

    public double method_23317() { return this.x; }

    public double method_23318() { return this.y; }

    public double method_23321() { return this.z; }

    /** getBlockPos */
    public class_2338 method_24515() {
        return class_2338.method_49637(this.x, this.y, this.z);
    }

    /** discard */
    public void method_31472() {
        if (this.removed) {
            return;
        }
        this.removed = true;
        if (this.world != null) {
            this.world.standin$remove(this);
        }
    }

    /** getEyePos */
    public class_243 method_33571() {
        return new class_243(this.x, this.y + method_17682() * 0.9, this.z);
    }

    public float method_36454() { return this.yaw; }

    public float method_36455() { return this.pitch; }

    public void method_36456(float yaw) { this.yaw = yaw; }

    public void method_36457(float pitch) { this.pitch = pitch; }

    /** sendMessage: only players show messages. */
    public void method_43496(class_2561 message) {
    }

    /** setBodyYaw */
    public void method_5636(float bodyYaw) { this.bodyYaw = bodyYaw; }

    /** setHeadYaw */
    public void method_5847(float headYaw) { this.headYaw = headYaw; }

    /** setCustomName */
    public void method_5665(class_2561 name) { this.customName = name; }

    /** setCustomNameVisible */
    public void method_5880(boolean visible) { this.customNameVisible = visible; }

    /** getUuid */
    public UUID method_5667() { return this.uuid; }

    /** getCommandSource */
    public class_2168 method_5671() {
        return new class_2168(this.world instanceof class_3218 serverWorld ? serverWorld.standin$server() : null, this, 0);
    }

    /** setInvulnerable */
    public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; }

    /** Host */
    public boolean standin$isInvulnerable() { return this.invulnerable; }

    /** getCommandTags */
    public Set<String> method_5752() { return this.commandTags; }

    /** addCommandTag */
    public boolean method_5780(String tag) { return this.commandTags.add(tag); }

    /** setSilent */
    public void method_5803(boolean silent) { this.silent = silent; }

    /** isAlive */
    public boolean method_5805() { return !this.removed; }

    /** setPosition */
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getBoundingBox */
    public class_238 method_5829() {
        return new class_238(this.x - 0.3, this.y, this.z - 0.3, this.x + 0.3, this.y + method_17682(), this.z + 0.3);
    }

    /** getDataTracker */
    public class_2945 method_5841() { return this.dataTracker; }

    /** Host: one console line describing this entity. */
    public String standin$describe() {
        String tags = this.commandTags.isEmpty() ? "" : " " + this.commandTags;
        return String.format(java.util.Locale.ROOT, "#%d %s at %.1f %.1f %.1f%s", this.hostNumber, standin$name(), this.x, this.y, this.z, tags);
    }

    protected static void print(String line) {
        HostOutput.line(line);
    }
}

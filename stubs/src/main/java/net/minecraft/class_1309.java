// Stand-in for Minecraft 1.21.1's LivingEntity (intermediary class_1309), not served here: only the members the mod and the host console use.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    private float health = method_6063();
    private boolean dead;

    protected class_1309(class_1937 world) {
        super(world);
    }

    /** Mojang's hurt: applies damage; false when the hit is not applied. */
    public boolean method_5643(class_1282 source, float amount) {
        if (standin$isInvulnerable() || !method_5805()) {
            return false;
        }
        method_6033(this.health - amount);
        print("[entity] " + standin$name() + " hurt for " + amount + ", health " + this.health);
        if (this.health <= 0.0f) {
            method_6078(source);
        }
        return true;
    }

    /** Mojang's die: players stay until they respawn, other entities are removed. */
    public void method_6078(class_1282 source) {
        this.dead = true;
        print("[entity] " + standin$name() + " died");
        if (!(this instanceof class_1657)) {
            method_31472();
        }
    }

    /** setHealth, clamped to 0..max */
    public void method_6033(float health) {
        this.health = Math.max(0.0f, Math.min(health, method_6063()));
    }

    /** getMaxHealth */
    public float method_6063() {
        return 20.0f;
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && !this.dead && this.health > 0.0f;
    }

    /** getStackInHand */
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : class_1799.field_8037;
    }

    /** getMainHandStack: other entities hold nothing here. */
    public class_1799 method_6047() {
        return class_1799.field_8037;
    }
}

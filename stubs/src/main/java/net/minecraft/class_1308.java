// Stand-in for Minecraft 1.21.1's MobEntity (intermediary class_1308), not served here: only the members the mod and the host console use.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    private boolean persistent;
    private boolean aiDisabled;

    protected class_1308(class_1937 world) {
        super(world);
    }

    /** setPersistent */
    public void method_5971() {
        this.persistent = true;
    }

    /** setAiDisabled */
    public void method_5977(boolean aiDisabled) {
        this.aiDisabled = aiDisabled;
    }
}

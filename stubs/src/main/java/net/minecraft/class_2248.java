// Stand-in for Minecraft 1.21.1's Block (intermediary class_2248), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_2248 extends class_4970 implements class_1935 {
    private final String name;
    private final class_2680 defaultState = new class_2680(this);

    /** Host: a block with its registry path, e.g. "stone". */
    public class_2248(String name) {
        this.name = name;
    }

    /** getDefaultState */
    public class_2680 method_9564() {
        return this.defaultState;
    }

    @Override
    public String toString() {
        return "minecraft:" + this.name;
    }
}

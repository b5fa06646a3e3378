// Stand-in for Minecraft 1.21.1's ItemEntity (intermediary class_1542), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_1542 extends class_1297 {
    private final class_1799 stack;

    /** Host: an item lying in the world. */
    public class_1542(class_1937 world, class_1799 stack) {
        super(world);
        this.stack = stack;
    }

    @Override
    public String standin$name() {
        return "Item " + this.stack.method_7947() + " " + standin.host.HostMenus.stackName(this.stack);
    }
}

// Stand-in for Minecraft 1.21.1's ClientWorld (intermediary class_638), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_638 extends class_1937 {
    /** Host: the client's view of the world with this key. */
    public class_638(class_5321<class_1937> key) {
        super(key);
    }

    @Override
    public boolean method_8608() {
        return true;
    }
}

// Stand-in for Minecraft 1.21.1's AbstractBlock (intermediary class_4970), not served here: only the members the mod and the host console use.
package net.minecraft;

public abstract class class_4970 {

    public static abstract class class_4971 {
        public boolean method_26206(class_1922 a0, class_2338 a1, class_2350 a2) { return false; }
    }
}

// Stand-in for Minecraft 1.21.1's AbstractBlock (intermediary class_4970), not served here: only the members the mod and the host console use.
package net.minecraft;

public abstract class class_4970 {
    public abstract static class class_4971 {
        /** isSideSolidFullSquare: every block but air is a full solid cube here. */
        public boolean method_26206(class_1922 world, class_2338 pos, class_2350 direction) {
            return !((class_2680) this).standin$isAir();
        }
    }
}

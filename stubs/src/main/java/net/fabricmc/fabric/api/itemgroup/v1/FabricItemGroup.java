// Stand-in for Fabric API's FabricItemGroup, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;

public final class FabricItemGroup {
    private FabricItemGroup() {}

    /** A new creative tab builder. */
    public static class_1761.class_7913 builder() {
        return new class_1761.class_7913();
    }
}

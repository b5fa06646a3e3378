// Stand-in for Minecraft 1.21.1's SimpleNamedScreenHandlerFactory (intermediary class_747), not served here: only the members the mod and the host console use.
package net.minecraft;

/** A menu factory plus the title shown above the menu. */
public final class class_747 implements class_3908 {
    private final class_1270 factory;
    private final class_2561 title;

    public class_747(class_1270 factory, class_2561 title) {
        this.factory = factory;
        this.title = title;
    }

    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return this.factory.createMenu(syncId, playerInventory, player);
    }

    @Override
    public class_2561 standin$title() {
        return this.title;
    }
}

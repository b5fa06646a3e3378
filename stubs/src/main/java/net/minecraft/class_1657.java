// Stand-in for Minecraft 1.21.1's PlayerEntity (intermediary class_1657), not served here: only the members the mod and the host console use.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

import standin.host.HostMenus;
import standin.host.HostOutput;

public abstract class class_1657 extends class_1309 {
    /** playerScreenHandler */
    public final class_1723 field_7498 = new class_1723();
    /** currentScreenHandler */
    public class_1703 field_7512 = this.field_7498;

    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);

    protected class_1657(class_1937 world, GameProfile profile) {
        super(world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    /** openHandledScreen */
    public OptionalInt method_17355(class_3908 factory) {
        return HostMenus.open(this, factory);
    }

    /** playSoundToPlayer */
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        HostOutput.verbose("[sound] " + sound);
    }

    /** getInventory */
    public class_1661 method_31548() {
        return this.inventory;
    }

    /** dropItem: the stack lands at the player's feet. */
    public class_1542 method_7328(class_1799 stack, boolean throwRandomly) {
        class_1542 item = new class_1542(this.world, stack);
        item.method_5814(method_23317(), method_23318(), method_23321());
        this.world.method_8649(item);
        return item;
    }

    /** getGameProfile */
    public GameProfile method_7334() {
        return this.profile;
    }

    /** closeHandledScreen: nothing happens when no menu is open. */
    public void method_7346() {
        if (this.field_7512 != this.field_7498) {
            HostMenus.close(this);
        }
    }

    @Override
    public class_1799 method_6047() {
        return this.inventory.standin$selectedStack();
    }

    @Override
    public String standin$name() {
        return this.profile.getName();
    }

    @Override
    public String standin$scoreHolderName() {
        return this.profile.getName();
    }
}

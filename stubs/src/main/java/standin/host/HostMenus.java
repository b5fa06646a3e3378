// The host's side of menus: opening a player's menu, printing it, clicking its slots and closing it.
package standin.host;

import java.util.Map;
import java.util.OptionalInt;
import java.util.WeakHashMap;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3908;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public final class HostMenus {
    private static final Map<class_1703, String> TITLES = new WeakHashMap<>();
    private static int lastSyncId;

    private HostMenus() {}

    /**
     * What the player's method_17355 does: closes a menu that is still open (quietly, through its
     * onClosed), creates the new one through the factory with the next sync id (1-100) and the
     * player's inventory, makes it the player's open menu and prints it.
     */
    public static OptionalInt open(class_1657 player, class_3908 factory) {
        if (isOpen(player)) {
            class_1703 previous = player.field_7512;
            previous.method_7595(player);
            if (player.field_7512 == previous) {
                player.field_7512 = player.field_7498;
            }
        }
        lastSyncId = lastSyncId % 100 + 1;
        class_1703 menu = factory.createMenu(lastSyncId, player.method_31548(), player);
        if (menu == null) {
            return OptionalInt.empty();
        }
        TITLES.put(menu, factory.standin$title() == null ? "" : factory.standin$title().getString());
        player.field_7512 = menu;
        print(menu);
        return OptionalInt.of(lastSyncId);
    }

    /**
     * Prints {@code [menu] <title>}, then {@code <slot>: <name> | <lore line> ...} for each slot of
     * the menu's own part (not the player's inventory) holding something a player can read; a
     * count above one follows the name as {@code x<count>}. Unnamed decoration (a stack whose
     * name is blank and that has no lore) is left out.
     */
    public static void print(class_1703 menu) {
        HostOutput.line("[menu] " + TITLES.getOrDefault(menu, menu.getClass().getSimpleName()));
        int index = 0;
        for (class_1735 slot : menu.standin$slots()) {
            int number = index++;
            if (slot.standin$inventory() instanceof class_1661) {
                continue;
            }
            String line = describe(slot.standin$getStack());
            if (line != null) {
                HostOutput.line(number + ": " + line);
            }
        }
    }

    /**
     * {@code <name> [x<count>] | <lore line> ...} for a stack a player can read; null for an empty
     * stack or unnamed decoration (blank name, no lore).
     */
    public static String describe(class_1799 stack) {
        if (stack.method_7960()) {
            return null;
        }
        String name = stackName(stack);
        class_9290 lore = stack.method_57824(class_9334.field_49632);
        if (name.isBlank() && (lore == null || lore.lines().isEmpty())) {
            return null;
        }
        StringBuilder line = new StringBuilder(name);
        if (stack.method_7947() > 1) {
            line.append(" x").append(stack.method_7947());
        }
        if (lore != null) {
            for (class_2561 loreLine : lore.lines()) {
                line.append(" | ").append(loreLine.getString());
            }
        }
        return line.toString();
    }

    /**
     * Clicks a slot of the player's open menu as Minecraft would: mode null or "left" is button 0
     * PICKUP, "right" button 1 PICKUP, "shift" QUICK_MOVE, "shift-right" QUICK_MOVE with button 1,
     * "throw" THROW, "swap" SWAP with button 0.
     * Reprints the menu when it is still open afterwards.
     */
    public static void click(class_1657 player, int slot, String mode) {
        if (!isOpen(player)) {
            HostOutput.line("[menu] none open");
            return;
        }
        int button = 0;
        class_1713 type;
        switch (mode == null ? "left" : mode) {
            case "left" -> type = class_1713.field_7790;
            case "right" -> {
                type = class_1713.field_7790;
                button = 1;
            }
            case "shift" -> type = class_1713.field_7794;
            case "shift-right" -> {
                type = class_1713.field_7794;
                button = 1;
            }
            case "throw" -> type = class_1713.field_7795;
            case "swap" -> type = class_1713.field_7791;
            default -> {
                HostOutput.line("[menu] unknown click mode: " + mode);
                return;
            }
        }
        class_1703 menu = player.field_7512;
        menu.method_7593(slot, button, type, player);
        if (player.field_7512 == menu) {
            print(menu);
        }
    }

    /** Closes the player's open menu (its onClosed runs) and prints {@code [menu] closed}. */
    public static void close(class_1657 player) {
        if (!isOpen(player)) {
            HostOutput.line("[menu] none open");
            return;
        }
        class_1703 menu = player.field_7512;
        menu.method_7595(player);
        if (player.field_7512 == menu) {
            player.field_7512 = player.field_7498;
        }
        HostOutput.line("[menu] closed");
    }

    /** The name a player sees for the stack, as plain text (its custom name, else the item's name). */
    public static String stackName(class_1799 stack) {
        return stack.standin$name().getString();
    }

    private static boolean isOpen(class_1657 player) {
        return player.field_7512 != null && player.field_7512 != player.field_7498;
    }
}

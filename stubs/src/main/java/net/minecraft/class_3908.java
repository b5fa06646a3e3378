// Stand-in for Minecraft 1.21.1's NamedScreenHandlerFactory (intermediary class_3908), not served here: only the members the mod and the host console use.
package net.minecraft;

/** A menu factory with a title, what a player opens (see standin.host.HostMenus.open). */
public interface class_3908 extends class_1270 {
    /** Host: the menu's title. */
    class_2561 standin$title();
}

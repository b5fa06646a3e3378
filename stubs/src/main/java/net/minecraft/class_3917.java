// Stand-in for Minecraft 1.21.1's ScreenHandlerType (intermediary class_3917), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_3917<T extends class_1703> {
    public static class_3917<class_1707> field_17326;
    public static class_3917<class_1707> field_17327;
    public static class_3917<class_1707> field_18664;
    public static class_3917<class_1707> field_18665;
    public static class_3917<class_1707> field_18666;
    public static class_3917<class_1707> field_18667;
}

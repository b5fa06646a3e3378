// Stand-in for Minecraft 1.21.1's Blocks (intermediary class_2246), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_2246 {
    public static class_2248 field_10049;
    public static class_2248 field_10056;
    public static class_2248 field_10085;
    public static class_2248 field_10093;
    public static class_2248 field_10107;
    public static class_2248 field_10124;
    public static class_2248 field_10153;
    public static class_2248 field_10157;
    public static class_2248 field_10171;
    public static class_2248 field_10172;
    public static class_2248 field_10174;
    public static class_2248 field_10205;
    public static class_2248 field_10248;
    public static class_2248 field_10271;
    public static class_2248 field_10308;
    public static class_2248 field_10333;
    public static class_2248 field_10360;
    public static class_2248 field_10458;
    public static class_2248 field_10524;
    public static class_2248 field_10542;
    public static class_2248 field_10552;
    public static class_2248 field_10574;
    public static class_2248 field_10576;
    public static class_2248 field_10593;
    public static class_2248 field_27115;
    public static class_2248 field_27116;
    public static class_2248 field_27118;
    public static class_2248 field_27124;
    public static class_2248 field_28892;
    public static class_2248 field_28896;
    public static class_2248 field_28900;
    public static class_2248 field_9978;
}

// Stand-in for Minecraft 1.21.1's Items (intermediary class_1802), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_1802 {
    public static class_1792 field_16307;
    public static class_1792 field_22420;
    public static class_1792 field_27070;
    public static class_1792 field_8077;
    public static class_1792 field_8106;
    public static class_1792 field_8107;
    public static class_1792 field_8137;
    public static class_1792 field_8183;
    public static class_1792 field_8197;
    public static class_1792 field_8207;
    public static class_1792 field_8240;
    public static class_1792 field_8251;
    public static class_1792 field_8287;
    public static class_1792 field_8298;
    public static class_1792 field_8333;
    public static class_1792 field_8364;
    public static class_1792 field_8407;
    public static class_1792 field_8448;
    public static class_1792 field_8463;
    public static class_1792 field_8494;
    public static class_1792 field_8529;
    public static class_1792 field_8557;
    public static class_1792 field_8575;
    public static class_1792 field_8594;
    public static class_1792 field_8603;
    public static class_1792 field_8619;
    public static class_1792 field_8637;
    public static class_1792 field_8674;
    public static class_1792 field_8686;
    public static class_1792 field_8687;
    public static class_1792 field_8694;
    public static class_1792 field_8695;
    public static class_1792 field_8733;
    public static class_1792 field_8771;
    public static class_1792 field_8782;
    public static class_1792 field_8793;
    public static class_1792 field_8803;
    public static class_1792 field_8839;
    public static class_1792 field_8857;
    public static class_1792 field_8871;
    public static class_1792 field_8895;
}

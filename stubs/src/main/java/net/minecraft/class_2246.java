// Stand-in for Minecraft 1.21.1's Blocks (intermediary class_2246), not served here: only the members the mod and the host console use.
package net.minecraft;

/**
 * The blocks the mod's templates place. Only AIR's meaning matters to the host; the others are
 * named after their field, since the host only stores and prints them.
 */
public class class_2246 {
    /** Host: the block the flat world is made of below y=64. */
    public static final class_2248 standin$GROUND = new class_2248("stone");
    public static final class_2248 field_10049 = new class_2248("block_10049");
    public static final class_2248 field_10056 = new class_2248("block_10056");
    public static final class_2248 field_10085 = new class_2248("block_10085");
    public static final class_2248 field_10093 = new class_2248("block_10093");
    public static final class_2248 field_10107 = new class_2248("block_10107");
    /** AIR */
    public static final class_2248 field_10124 = new class_2248("air");
    public static final class_2248 field_10153 = new class_2248("block_10153");
    public static final class_2248 field_10157 = new class_2248("block_10157");
    public static final class_2248 field_10171 = new class_2248("block_10171");
    public static final class_2248 field_10172 = new class_2248("block_10172");
    public static final class_2248 field_10174 = new class_2248("block_10174");
    public static final class_2248 field_10205 = new class_2248("block_10205");
    public static final class_2248 field_10248 = new class_2248("block_10248");
    public static final class_2248 field_10271 = new class_2248("block_10271");
    public static final class_2248 field_10308 = new class_2248("block_10308");
    public static final class_2248 field_10333 = new class_2248("block_10333");
    public static final class_2248 field_10360 = new class_2248("block_10360");
    public static final class_2248 field_10458 = new class_2248("block_10458");
    public static final class_2248 field_10524 = new class_2248("block_10524");
    public static final class_2248 field_10542 = new class_2248("block_10542");
    public static final class_2248 field_10552 = new class_2248("block_10552");
    public static final class_2248 field_10574 = new class_2248("block_10574");
    public static final class_2248 field_10576 = new class_2248("block_10576");
    public static final class_2248 field_10593 = new class_2248("block_10593");
    public static final class_2248 field_27115 = new class_2248("block_27115");
    public static final class_2248 field_27116 = new class_2248("block_27116");
    public static final class_2248 field_27118 = new class_2248("block_27118");
    public static final class_2248 field_27124 = new class_2248("block_27124");
    public static final class_2248 field_28892 = new class_2248("block_28892");
    public static final class_2248 field_28896 = new class_2248("block_28896");
    public static final class_2248 field_28900 = new class_2248("block_28900");
    public static final class_2248 field_9978 = new class_2248("block_9978");
}

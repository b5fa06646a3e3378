// Stand-in for Minecraft 1.21.1's Items (intermediary class_1802), not served here: only the members the mod and the host console use.
package net.minecraft;

/** The vanilla items the mod names, registered in the ITEM registry under their usual ids. */
public class class_1802 {
    /** Host: AIR, the item of the empty stack (the ITEM registry's default). */
    static final class_1792 AIR = register("air", 64);
    /** BARREL */
    public static final class_1792 field_16307 = register("barrel", 64);
    /** TARGET */
    public static final class_1792 field_22420 = register("target", 64);
    /** SPYGLASS (id a plausible guess) */
    public static final class_1792 field_27070 = register("spyglass", 1);
    /** BARRIER */
    public static final class_1792 field_8077 = register("barrier", 64);
    /** CHEST */
    public static final class_1792 field_8106 = register("chest", 64);
    /** ARROW */
    public static final class_1792 field_8107 = register("arrow", 64);
    /** NETHER_STAR (id a plausible guess) */
    public static final class_1792 field_8137 = register("nether_star", 64);
    /** BLAZE_POWDER (id a plausible guess) */
    public static final class_1792 field_8183 = register("blaze_powder", 64);
    /** RED_CONCRETE */
    public static final class_1792 field_8197 = register("red_concrete", 64);
    /** GLISTERING_MELON_SLICE (id a plausible guess) */
    public static final class_1792 field_8207 = register("glistering_melon_slice", 64);
    /** LIGHT_GRAY_STAINED_GLASS_PANE */
    public static final class_1792 field_8240 = register("light_gray_stained_glass_pane", 64);
    /** COMPASS (id a plausible guess) */
    public static final class_1792 field_8251 = register("compass", 64);
    /** EXPERIENCE_BOTTLE */
    public static final class_1792 field_8287 = register("experience_bottle", 64);
    /** GRAY_DYE (id a plausible guess) */
    public static final class_1792 field_8298 = register("gray_dye", 64);
    /** GRAY_CONCRETE */
    public static final class_1792 field_8333 = register("gray_concrete", 64);
    /** LIGHT_BLUE_CONCRETE */
    public static final class_1792 field_8364 = register("light_blue_concrete", 64);
    /** PAPER (id a plausible guess) */
    public static final class_1792 field_8407 = register("paper", 64);
    /** NAME_TAG */
    public static final class_1792 field_8448 = register("name_tag", 64);
    /** GOLDEN_APPLE (id a plausible guess) */
    public static final class_1792 field_8463 = register("golden_apple", 64);
    /** GOLD_BLOCK */
    public static final class_1792 field_8494 = register("gold_block", 64);
    /** BOOK (id a plausible guess) */
    public static final class_1792 field_8529 = register("book", 64);
    /** CLOCK (id a plausible guess) */
    public static final class_1792 field_8557 = register("clock", 64);
    /** PLAYER_HEAD */
    public static final class_1792 field_8575 = register("player_head", 64);
    /** IRON_DOOR */
    public static final class_1792 field_8594 = register("iron_door", 64);
    /** DIAMOND_BLOCK */
    public static final class_1792 field_8603 = register("diamond_block", 64);
    /** REPEATER */
    public static final class_1792 field_8619 = register("repeater", 64);
    /** CYAN_CONCRETE */
    public static final class_1792 field_8637 = register("cyan_concrete", 64);
    /** WRITABLE_BOOK */
    public static final class_1792 field_8674 = register("writable_book", 1);
    /** YELLOW_CONCRETE */
    public static final class_1792 field_8686 = register("yellow_concrete", 64);
    /** EMERALD */
    public static final class_1792 field_8687 = register("emerald", 64);
    /** ARMOR_STAND (id a plausible guess) */
    public static final class_1792 field_8694 = register("armor_stand", 16);
    /** GOLD_INGOT (id a plausible guess) */
    public static final class_1792 field_8695 = register("gold_ingot", 64);
    /** EMERALD_BLOCK */
    public static final class_1792 field_8733 = register("emerald_block", 64);
    /** ORANGE_CONCRETE */
    public static final class_1792 field_8771 = register("orange_concrete", 64);
    /** ANVIL */
    public static final class_1792 field_8782 = register("anvil", 64);
    /** REDSTONE_BLOCK */
    public static final class_1792 field_8793 = register("redstone_block", 64);
    /** EGG */
    public static final class_1792 field_8803 = register("egg", 16);
    /** LIME_CONCRETE */
    public static final class_1792 field_8839 = register("lime_concrete", 64);
    /** COMPARATOR */
    public static final class_1792 field_8857 = register("comparator", 64);
    /** GRAY_STAINED_GLASS_PANE */
    public static final class_1792 field_8871 = register("gray_stained_glass_pane", 64);
    /** MAP (id a plausible guess) */
    public static final class_1792 field_8895 = register("map", 64);

    // Host: the items the laboratory template's clear rewards name only by id.
    static {
        for (String path : new String[] {"redstone", "iron_ingot", "amethyst_shard", "diamond"}) {
            register(path, 64);
        }
    }

    private static class_1792 register(String path, int maxCount) {
        class_1792 item = new class_1792(new class_1792.class_1793().maxCount(maxCount));
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", path), item);
    }
}

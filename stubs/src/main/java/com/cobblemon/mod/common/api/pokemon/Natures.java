// Stand-in for Cobblemon's Natures, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Nature;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.class_2960;

/** The 25 natures, as cobblemon:NAME. */
public final class Natures {
    private static final Map<String, Nature> NATURES = new LinkedHashMap<>();

    static {
        for (String name : new String[] {
            "hardy", "lonely", "brave", "adamant", "naughty", "bold", "docile", "relaxed", "impish",
            "lax", "timid", "hasty", "serious", "jolly", "naive", "modest", "mild", "quiet",
            "bashful", "rash", "calm", "gentle", "sassy", "careful", "quirky"}) {
            NATURES.put(name, new Nature(class_2960.method_60655("cobblemon", name)));
        }
    }

    private Natures() {}

    /** By name ("timid") or id ("cobblemon:timid"); null when there is no such nature. */
    public static Nature getNature(String name) {
        if (name == null) {
            return null;
        }
        String id = name.trim().toLowerCase(Locale.ROOT);
        if (id.startsWith("cobblemon:")) {
            id = id.substring("cobblemon:".length());
        }
        return NATURES.get(id);
    }
}

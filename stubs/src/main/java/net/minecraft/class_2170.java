// Stand-in for Minecraft 1.21.1's CommandManager (intermediary class_2170), not served here: only the members the mod and the host console use.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public class class_2170 {
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String a0, ArgumentType<T> a1) { return null; }
    public static LiteralArgumentBuilder<class_2168> method_9247(String a0) { return null; }

    public enum class_5364 {
        ;
    }
}

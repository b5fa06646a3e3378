// Stand-in for Minecraft 1.21.1's ServerCommandSource (intermediary class_2168), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    public class_3222 method_44023() { return null; }
    public MinecraftServer method_9211() { return null; }
    public void method_9213(class_2561 a0) {}
    public void method_9226(Supplier<class_2561> a0, boolean a1) {}
}

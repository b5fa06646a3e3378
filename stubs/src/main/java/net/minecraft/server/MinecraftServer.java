// Stand-in for Minecraft 1.21.1's MinecraftServer, not served here: only the members the mod and the host console use.
package net.minecraft.server;

import net.minecraft.class_1937;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3300;
import net.minecraft.class_3324;
import net.minecraft.class_5321;

public abstract class MinecraftServer {
    public void execute(Runnable a0) {}
    public class_3218 method_30002() { return null; }
    public class_3300 method_34864() { return null; }
    public Iterable<class_3218> method_3738() { return null; }
    public class_3324 method_3760() { return null; }
    public class_2995 method_3845() { return null; }
    public class_3218 method_3847(class_5321<class_1937> a0) { return null; }
}

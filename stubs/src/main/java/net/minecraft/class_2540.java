// Stand-in for Minecraft 1.21.1's PacketByteBuf (intermediary class_2540), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_2540 {
    public class_2540 method_10788(String a0, int a1) { return null; }
    public String method_10800(int a0) { return null; }
    public class_2540 method_10804(int a0) { return null; }
    public int method_10816() { return 0; }
    public class_2540 method_52964(boolean a0) { return null; }
    public boolean readBoolean() { return false; }
}

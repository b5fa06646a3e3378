// Stand-in for Minecraft 1.21.1's Resource (intermediary class_3298), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public class class_3298 {
    public InputStream method_14482() throws IOException { return null; }
}

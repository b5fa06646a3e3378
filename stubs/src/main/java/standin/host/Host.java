// The running host: its server and the one player, for the stand-ins that must reach them.
package standin.host;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class Host {
    public static MinecraftServer server;
    public static class_3222 player;

    private Host() {
    }
}

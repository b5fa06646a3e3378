// Stand-in for Fabric Loader's FabricLoader, not served here: only the members the mod and the host console use.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    static FabricLoader getInstance() { return null; }
    default Path getConfigDir() { return null; }
}

// Stand-in for Fabric Loader's FabricLoader, not served here: only the members the mod and the host console use.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.nio.file.Paths;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return () -> Paths.get(System.getProperty("standin.runDir", "run")).resolve("config").toAbsolutePath();
    }

    /** The config folder: run/config under the folder the host is started in, or under -Dstandin.runDir. */
    Path getConfigDir();
}

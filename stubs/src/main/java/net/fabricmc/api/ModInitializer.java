// Stand-in for Fabric Loader's ModInitializer, not served here: only the members the mod and the host console use.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}

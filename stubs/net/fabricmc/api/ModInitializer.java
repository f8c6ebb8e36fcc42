// Stand-in for Fabric (the mod loader and its API), not the real thing.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}

package net.fabricmc.api;

/** Stand-in for Fabric's `client` entrypoint. */
public interface ClientModInitializer {
    void onInitializeClient();
}

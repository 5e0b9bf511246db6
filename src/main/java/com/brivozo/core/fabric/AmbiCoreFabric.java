/*
 * Fabric's common entry point. It tags the debug log with the loader name, initializes the core
 * with Fabric's config directory and then its client side, and forwards the end of every client
 * tick to AmbiCoreClient.tick.
 */
package com.brivozo.core.fabric;

import com.brivozo.core.AmbiCore;
import com.brivozo.core.AmbiCoreClient;
import com.brivozo.core.AmbiCoreDebugLog;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;

public final class AmbiCoreFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        AmbiCoreDebugLog.setLoader("fabric");
        AmbiCore.init(FabricLoader.getInstance().getConfigDir());
        AmbiCore.initClient();
        ClientTickEvents.END_CLIENT_TICK.register(client -> AmbiCoreClient.tick());
    }
}

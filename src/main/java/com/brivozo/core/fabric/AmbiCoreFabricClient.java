/*
 * Registers the hub key mapping with Fabric and hands it to AmbiCoreKeys.consumeHubKey at the end
 * of every client tick, so key presses are checked once per tick.
 */
package com.brivozo.core.fabric;

import com.brivozo.core.AmbiCoreKeys;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;

public final class AmbiCoreFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        KeyMappingHelper.registerKeyMapping(AmbiCoreKeys.OPEN_HUB);
        ClientTickEvents.END_CLIENT_TICK.register(client -> AmbiCoreKeys.consumeHubKey());
    }
}

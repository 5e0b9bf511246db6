/*
 * Starts the client and checks the defaults it wrote to the settings file and the hub key mapping
 * it registered, then joins a world and checks that one tick both sends an event and opens the hub
 * on the key.
 */
package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.core.api.AmbiAPI;
import com.brivozo.core.api.AmbiEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class LoadTest {
    @Test
    void startWritesDefaultSettingsRegistersTheHubKeyAndBothTickHandlers() throws Exception {
        Minecraft client = Host.start();
        JsonObject json = JsonParser.parseString(Files.readString(Host.configFile())).getAsJsonObject();
        assertTrue(json.getAsJsonObject("features").get("ambicore:pause_muffle").getAsBoolean());
        assertEquals(6.0, json.getAsJsonObject("acoustics").get("healthThreshold").getAsDouble());
        assertTrue(client.keyMappings.contains(AmbiCoreKeys.OPEN_HUB));

        List<AmbiEvent> events = new ArrayList<>();
        AmbiAPI.addListener((event, id, context) -> events.add(event));
        Host.join();
        client.pressKey(AmbiCoreKeys.DEFAULT_HUB_KEY);
        Host.tick(1);
        // The listener is added after start, and one tick after joining it has received exactly
        // one event, CONTEXT_UPDATED, and nothing else.
        assertEquals(List.of(AmbiEvent.CONTEXT_UPDATED), events);
        assertTrue(client.describeScreen().startsWith("Screen: AmbiEngine"), client.describeScreen());
    }
}

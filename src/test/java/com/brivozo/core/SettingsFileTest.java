/*
 * Writes a settings file by hand, starts the client on it and reads back what was saved: loading
 * adds missing keys, drops or keeps feature ids and clamps out-of-range numbers. Entering a world
 * rereads the file and repairs it the same way, and a file that no longer parses makes world entry
 * throw.
 */
package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class SettingsFileTest {
    private Path file;

    @Test
    void existingFileIsNormalizedOnLoadAndWorldEntryAndBadFilesFail() throws Exception {
        Path game = Files.createTempDirectory("ambicore-settings");
        file = game.resolve("config/brivozo/ambicore.json");
        Files.createDirectories(file.getParent());
        write("{'devProbe':false,'features':{'ambicore:chat_mention':false,'other:thing':true},"
                + "'extensionVolumes':{'rainpack':250},'acoustics':{'healthThreshold':100}}");
        // The property turns devProbe on for this run while the file keeps saying false; it is
        // cleared after the first world entry.
        System.setProperty("ambicore.devProbe", "true");
        Minecraft client = Minecraft.start(game.toFile());
        // After load, debugLog is added as false, chat_mention is gone while chat_notification
        // defaults to true, the unknown other:thing survives, rainpack 250 is cut to 100,
        // healthThreshold 100 to 40, and drowningAirThreshold is filled in as 60.
        JsonObject json = read();
        assertFalse(json.get("debugLog").getAsBoolean());
        JsonObject features = json.getAsJsonObject("features");
        assertFalse(features.has("ambicore:chat_mention"));
        assertTrue(features.get("ambicore:chat_notification").getAsBoolean());
        assertTrue(features.get("other:thing").getAsBoolean());
        assertEquals(100.0, json.getAsJsonObject("extensionVolumes").get("rainpack").getAsDouble());
        assertEquals(40.0, json.getAsJsonObject("acoustics").get("healthThreshold").getAsDouble());
        assertEquals(60.0, json.getAsJsonObject("acoustics").get("drowningAirThreshold").getAsDouble());

        enterWorld(client, 7);
        System.clearProperty("ambicore.devProbe");
        // The override is live although the file says false: the probe's vanilla loop plays.
        assertEquals(1, client.getSoundManager().engine().played.stream()
                .filter(sound -> sound.getIdentifier().toString().equals("minecraft:ambient.underwater.loop")).count());
        assertFalse(read().get("devProbe").getAsBoolean());

        // A zero duration and a missing event list go straight into the file; the next world entry
        // raises the duration to 1 and restores six events.
        json.getAsJsonObject("acoustics").addProperty("tinnitusDurationTicks", 0);
        json.getAsJsonObject("acoustics").remove("soundDelayEvents");
        write(json.toString());
        enterWorld(client, 1);
        assertEquals(1.0, read().getAsJsonObject("acoustics").get("tinnitusDurationTicks").getAsDouble());
        assertEquals(6, read().getAsJsonObject("acoustics").getAsJsonArray("soundDelayEvents").size());

        // Truncated JSON: the next world entry throws IllegalStateException.
        write("{'devProbe':false,");
        assertThrows(IllegalStateException.class, () -> enterWorld(client, 1));
    }

    private void enterWorld(Minecraft client, int ticks) {
        Level level = new Level(Level.OVERWORLD);
        client.level = level;
        client.player = new Player(level, 0.5, 64, 0.5);
        for (int i = 0; i < ticks; i++) client.tick();
    }

    private void write(String json) throws Exception {
        // Lets the JSON be written with single quotes inside Java strings; every apostrophe
        // becomes a double quote, so no value can contain one.
        Files.writeString(file, json.replace('\'', '"'));
    }

    private JsonObject read() throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }
}

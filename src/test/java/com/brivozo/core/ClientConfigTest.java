/*
 * Checks how ClientConfig.load reads the settings file. Out-of-range values are clamped and
 * written back, and a file that needs no change is left exactly as it was. Malformed values throw
 * without touching the file.
 */
package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ClientConfigTest {
    /**
     * Writes the JSON with single quotes turned into double ones, so the test strings need no
     * escaping, then loads it; Host.start only starts the client on its first call.
     */
    private static ClientConfig load(String json) throws Exception {
        Host.start();
        Files.writeString(Host.configFile(), json.replace('\'', '"'));
        return ClientConfig.load();
    }

    private static JsonObject file() throws Exception {
        return JsonParser.parseString(Files.readString(Host.configFile())).getAsJsonObject();
    }

    @Test
    void clampsEachValueIntoItsOwnBoundAndKeepsResetAboveWarning() throws Exception {
        // Worked clamps: an air threshold of -4 becomes 1, an absorption of 5 becomes 2, a reset
        // of 20 below a warning of 30 is raised to 30, a cooldown of 20.0 is read as the whole
        // number 20, and a volume of -5 becomes 0.
        ClientConfig config = load("{'acoustics':{'drowningAirThreshold':-4,'maxAirAbsorption':5,"
                + "'durabilityWarningPercent':30,'durabilityResetPercent':20,'tinnitusCooldownTicks':20.0},"
                + "'extensionVolumes':{'quiet':-5}}");
        assertEquals(1, config.acousticParameters.drowningAirThreshold);
        assertEquals(2f, config.acousticParameters.maxAirAbsorption);
        assertEquals(30f, config.acousticParameters.durabilityResetPercent);
        assertEquals(20, config.acousticParameters.tinnitusCooldownTicks);
        assertEquals(0f, config.extensionVolumePercent("quiet"));
        // The raised reset value is also written back to the file.
        assertEquals(30.0, file().getAsJsonObject("acoustics").get("durabilityResetPercent").getAsDouble());
    }

    @Test
    void legacyChatKeyNeverOverridesAnExplicitChatSettingAndAnEmptyDelayListStays() throws Exception {
        // The old chat_mention key is dropped from the file and cannot turn chat_notification back
        // on when that is explicitly false; an empty delay list stays empty both in memory and in
        // the file.
        ClientConfig config = load("{'features':{'ambicore:chat_mention':true,'ambicore:chat_notification':false},"
                + "'acoustics':{'soundDelayEvents':[]}}");
        assertFalse(config.featureSettings.isEnabled("ambicore:chat_notification"));
        assertFalse(file().getAsJsonObject("features").has("ambicore:chat_mention"));
        assertTrue(config.soundDelayEvents.isEmpty());
        assertEquals(0, file().getAsJsonObject("acoustics").getAsJsonArray("soundDelayEvents").size());
    }

    @Test
    void aCompleteValidFileIsNotRewritten() throws Exception {
        // Loading "{}" fills in every default, and that compact text, written back, must load
        // without being rewritten.
        load("{}");
        String normalized = file().toString();
        Files.writeString(Host.configFile(), normalized);
        ClientConfig.load();
        assertEquals(normalized, Files.readString(Host.configFile()));
    }

    @Test
    void rejectsBadValuesWithoutTouchingTheFile() throws Exception {
        // Each case fails for one reason: a root that is not an object, a null or mistyped value,
        // a fractional integer, a number past float range, a delay list that is not an array of
        // distinct valid ids, a bad namespace, or a volume given as a string.
        String[] bad = {"[]", "{'features':null}", "{'features':{'ambicore:ui_click':'on'}}",
            "{'acoustics':{'healthThreshold':'6'}}", "{'acoustics':{'focusFadeTicks':2.5}}",
            "{'acoustics':{'healthThreshold':1e39}}",
            "{'acoustics':{'soundDelayEvents':'minecraft:x'}}", "{'acoustics':{'soundDelayEvents':[1]}}",
            "{'acoustics':{'soundDelayEvents':['Bad Id']}}", "{'acoustics':{'soundDelayEvents':['a:b','a:b']}}",
            "{'extensionVolumes':{'Bad NS':50}}", "{'extensionVolumes':{'pack':'50'}}"};
        for (String json : bad) {
            assertThrows(IllegalStateException.class, () -> load(json), json);
            // The file must still hold exactly what was written, so a failed load never saves.
            assertEquals(json.replace('\'', '"'), Files.readString(Host.configFile()));
        }
        StringBuilder ids = new StringBuilder();
        // Builds 33 distinct valid ids, "a:s0" to "a:s32", which the delay list rejects by count
        // alone.
        for (int i = 0; i < 33; i++) ids.append(i == 0 ? "" : ",").append("'a:s").append(i).append("'");
        assertThrows(IllegalStateException.class, () -> load("{'acoustics':{'soundDelayEvents':[" + ids + "]}}"));
        // The devProbe property set to "yes" also makes a load of an empty file fail; it is
        // cleared in finally so later loads are not affected.
        System.setProperty("ambicore.devProbe", "yes");
        try {
            assertThrows(IllegalStateException.class, () -> load("{}"));
        } finally {
            System.clearProperty("ambicore.devProbe");
        }
    }
}

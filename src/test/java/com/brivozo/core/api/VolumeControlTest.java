/*
 * Covers the two volume controls an extension gets. One is a per-rule gain, addressed by the
 * rule's path without namespace and accepted up to 3. The other is an extension-wide percentage
 * that is saved to the config file and multiplies every rule's output. The test also checks that
 * switching a rule off stops its sound and switching it back on plays it again.
 */
package com.brivozo.core.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.core.Host;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import net.minecraft.client.resources.sounds.SoundInstance;

import org.junit.jupiter.api.Test;

class VolumeControlTest {
    @Test
    void aRuleCanBeRescaledUpToThreeTimesAndSwitchedOffAndOn() {
        Host.start();
        // A fade rate of 1 per tick reaches any target in one step, so volumes can be read exactly
        // two ticks after a change.
        AmbiAPI.extension("knobs").rule(AmbiAPI.rule("knobs:cave").sound("minecraft:ambient.cave").stabilityTicks(1)
                .volume(0.5f).fadePerTick(1f, 1f).when(context -> true).build()).register();
        Host.join();
        Host.tick(8);
        SoundInstance cave = Host.playing("minecraft:ambient.cave").get(0);
        assertEquals(0.5f, cave.getVolume());

        // The rule is named by its path, cave, not knobs:cave. Here 0.5 times 3 gives 1.5, above
        // the usual 1.
        AmbiAPI.setExtensionRuleVolume("knobs", "cave", 3f);
        Host.tick(2);
        assertEquals(1.5f, cave.getVolume());
        assertThrows(IllegalArgumentException.class, () -> AmbiAPI.setExtensionRuleVolume("knobs", "cave", 3.01f));
        assertThrows(IllegalArgumentException.class, () -> AmbiAPI.setExtensionRuleVolume("knobs", "cave", Float.NaN));
        // Invalid values and unknown rule names are rejected without touching the current gain,
        // which is still 1.5 below.
        assertThrows(IllegalArgumentException.class, () -> AmbiAPI.setExtensionRuleVolume("knobs", "drip", 1f));
        Host.tick(2);
        assertEquals(1.5f, cave.getVolume());

        AmbiAPI.setExtensionRuleEnabled("knobs", "cave", false);
        Host.tick(3);
        // Disabling stops the instance, counted once in stopped, rather than leaving it playing at
        // zero volume.
        assertTrue(Host.playing("minecraft:ambient.cave").isEmpty());
        assertEquals(1, Host.stopped("minecraft:ambient.cave").size());
        AmbiAPI.setExtensionRuleEnabled("knobs", "cave", true);
        Host.tick(12);
        assertEquals(1, Host.playing("minecraft:ambient.cave").size());
    }

    /**
     * Reads the first playing rain instance; get(0) throws if none is playing.
     */
    private static float rainVolume() {
        return Host.playing("minecraft:weather.rain").get(0).getVolume();
    }

    @Test
    void theExtensionVolumeIsSavedAndScalesItsRuleOutputs() throws Exception {
        Host.start();
        AmbiAPI.extension("mix").rule(AmbiAPI.rule("mix:rain").sound("minecraft:weather.rain").stabilityTicks(1)
                .volume(0.8f).fadePerTick(1f, 1f).when(context -> true).build()).register();
        Host.join();
        Host.tick(8);
        // Extensions start at 100 percent, so the output equals the rule volume of 0.8.
        assertEquals(100f, AmbiAPI.getExtensionVolumePercent("mix"));
        assertEquals(0.8f, rainVolume());

        AmbiAPI.setExtensionVolumePercent("mix", 50f);
        Host.tick(2);
        assertEquals(50f, AmbiAPI.getExtensionVolumePercent("mix"));
        assertEquals(0.4f, rainVolume());
        // The new percentage is written to the config file under extensionVolumes, keyed by
        // extension id.
        assertEquals(50.0, JsonParser.parseString(Files.readString(Host.configFile())).getAsJsonObject()
                .getAsJsonObject("extensionVolumes").get("mix").getAsDouble());

        // Values above 100 are clamped rather than ignored: the earlier 50 is replaced by 100.
        AmbiAPI.setExtensionVolumePercent("mix", 150f);
        assertEquals(100f, AmbiAPI.getExtensionVolumePercent("mix"));
        AmbiAPI.setExtensionVolumePercent("mix", 25f);
        // A fresh join keeps the 25 percent, giving 0.8 times 0.25 = 0.2.
        Host.join();
        Host.tick(8);
        assertEquals(25f, AmbiAPI.getExtensionVolumePercent("mix"));
        assertEquals(0.2f, rainVolume(), 1e-6f);
    }
}

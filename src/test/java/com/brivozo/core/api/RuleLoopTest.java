/*
 * Checks that an active rule plays one looping instance whose volume fades in at its rate up to
 * the rule volume, and that this instance is stopped once the condition fails and the fade-out
 * ends. A rule naming a sound that does not exist never plays anything.
 */
package com.brivozo.core.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.core.Host;

import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class RuleLoopTest {
    @Test
    void anActiveRuleLoopsItsSoundAtTheFadedVolumeUntilItGoesSilent() {
        Host.start();
        // Rain rises 0.1 per tick, so reaching 0.6 takes six fade steps; falling 0.2 per tick
        // takes three.
        AmbiAPI.extension("loops")
                .rule(AmbiAPI.rule("loops:lost").sound("loops:nowhere").stabilityTicks(1).when(context -> true).build())
                .rule(AmbiAPI.rule("loops:rain").sound("minecraft:weather.rain").stabilityTicks(1).volume(0.6f)
                        .fadePerTick(0.1f, 0.2f).when(AmbiContext::isRaining).build())
                .register();
        Level level = Host.join().level();
        level.raining = true;
        Host.tick(8);
        List<SoundInstance> rain = Host.playing("minecraft:weather.rain");
        assertEquals(1, rain.size());
        // A volume under 0.5 means fewer than five fade steps have run after 8 ticks.
        assertTrue(rain.get(0).getVolume() > 0.05f && rain.get(0).getVolume() < 0.5f, "fading in");
        Host.tick(10);
        assertEquals(0.6f, rain.get(0).getVolume(), 1e-5f);
        // The same instance plays throughout; fading never restarts the sound.
        assertEquals(rain, Host.played("minecraft:weather.rain"));
        assertTrue(Host.played("loops:nowhere").isEmpty());

        level.raining = false;
        Host.tick(15);
        assertEquals(rain, Host.stopped("minecraft:weather.rain"));
        assertTrue(Host.playing("minecraft:weather.rain").isEmpty());
    }
}

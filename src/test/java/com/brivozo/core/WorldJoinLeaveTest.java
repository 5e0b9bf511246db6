/*
 * Follows the fade around joining and leaving a world through the low-pass gain on a cave loop
 * started before joining. It also checks that rule sounds stop on leave and that a settings edit
 * made during the leave fade only takes effect once the fade ends.
 */
package com.brivozo.core;

import static com.brivozo.core.RuntimeFixture.loop;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.lwjgl.openal.EXTEfx.AL_LOWPASS_GAIN;

import com.brivozo.core.api.AmbiAPI;

import net.minecraft.client.resources.sounds.SoundInstance;

import org.junit.jupiter.api.Test;

class WorldJoinLeaveTest {
    private static final String RAIN = "minecraft:weather.rain";

    @Test
    void joinFadesInLeaveFadesOutReleasesLoopsAndReloadsSettingsAfterTheFade() throws Exception {
        Host.start();
        AmbiAPI.extension("joinleave").rule(AmbiAPI.rule("joinleave:rain").sound(RAIN).stabilityTicks(1)
                .fadePerTick(1.0F, 1.0F).when(context -> true).build()).register();
        SoundInstance cave = loop("minecraft:ambient.cave", 0.5, 64, 0.5);
        Host.join();
        Host.tick(2);
        // Gain rises over the join fade, 0.125 two ticks in and no filter by tick 10; leaving
        // mirrors it, 0.875 two ticks in.
        assertEquals(0.125F, Host.filter(cave, AL_LOWPASS_GAIN), 1e-4);
        Host.tick(8);
        assertEquals(-1.0F, Host.filter(cave, AL_LOWPASS_GAIN));
        assertEquals(1, Host.playing(RAIN).size());

        Host.leave();
        Host.tick(2);
        assertEquals(0.875F, Host.filter(cave, AL_LOWPASS_GAIN), 1e-4);
        assertEquals(0, Host.playing(RAIN).size());
        RuntimeFixture.editSettings(json -> json.getAsJsonObject("extensionVolumes").addProperty("joinleave", 40));
        Host.tick(5);
        // The volume edited to 40 is still 100 seven ticks after leaving and reads 40 a tick
        // later, once settings are reloaded.
        assertEquals(100.0F, AmbiAPI.getExtensionVolumePercent("joinleave"));
        Host.tick(1);
        assertEquals(40.0F, AmbiAPI.getExtensionVolumePercent("joinleave"));

        Host.join();
        Host.tick(10);
        // Rejoining starts the rain rule again, a second play of the sound.
        assertEquals(2, Host.played(RAIN).size());
    }

    /** Fails: the leave fade leaves the transition gain at 0, so menu music stays silent until a world is joined. */
    @Test
    void menuMusicIsAudibleOnceTheLeaveFadeHasEnded() {
        Host.start();
        Host.join();
        Host.tick(10);
        Host.leave();
        Host.tick(10);
        SoundInstance music = Host.playing("minecraft:music.game").get(0);
        assertEquals(-1.0F, Host.filter(music, AL_LOWPASS_GAIN), "menu music filter gain");
    }
}

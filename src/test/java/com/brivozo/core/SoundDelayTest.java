/*
 * Turns on sound_delay in the settings file before joining, then plays world sounds at set
 * distances east of the player and checks when each starts and what high-frequency gain its
 * low-pass filter gets. A filter value of -1 is read as no filter on the source.
 */
package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;
import org.lwjgl.openal.EXTEfx;

class SoundDelayTest {
    private static final String THUNDER = "minecraft:entity.lightning_bolt.thunder";

    private static Player joinWithSoundDelayOn() throws Exception {
        Host.start();
        // Edited after start and before join, so the world entry picks the value up.
        RuntimeFixture.editSettings(json -> json.getAsJsonObject("features").addProperty("ambicore:sound_delay", true));
        Player player = Host.join();
        Host.tick(10);
        return player;
    }

    private static boolean playing(SoundInstance sound) {
        return Host.playing(sound.getIdentifier().toString()).contains(sound);
    }

    @Test
    void distantThunderIsReplayedLaterByDistanceAndLosesHighFrequencies() throws Exception {
        joinWithSoundDelayOn();
        SoundInstance near = RuntimeFixture.play(THUNDER, SoundSource.WEATHER, 20, false);
        assertTrue(playing(near), "nearer than the minimum distance: at once");
        SoundInstance far = RuntimeFixture.play(THUNDER, SoundSource.WEATHER, 200, false);
        SoundInstance farthest = RuntimeFixture.play(THUNDER, SoundSource.WEATHER, 1000, false);
        Host.tick(11);
        assertFalse(playing(far));
        assertEquals(-1.0F, Host.filter(near, EXTEfx.AL_LOWPASS_GAINHF));
        Host.tick(1);
        assertTrue(playing(far), "200 blocks: 12 ticks");
        // Gain falls with distance: at 200 blocks it is 1 − 0.65 × 152/256 ≈ 0.614.
        assertEquals(1.0F - 152.0F / 256.0F * 0.65F, Host.filter(far, EXTEfx.AL_LOWPASS_GAINHF), 1e-4);
        // After 11 + 1 + 7 + 1 ticks the 1000-block thunder starts on tick 20, and its gain
        // bottoms out at 1 − 0.65 = 0.35.
        Host.tick(7);
        assertFalse(playing(farthest));
        Host.tick(1);
        assertTrue(playing(farthest), "capped at 20 ticks");
        assertEquals(0.35F, Host.filter(farthest, EXTEfx.AL_LOWPASS_GAINHF), 1e-4);
    }

    @Test
    void onlyListedPositionedNonUiSoundsAreDelayedAndOnlyThunderIsFiltered() throws Exception {
        joinWithSoundDelayOn();
        // Relative sounds, UI sounds and ids not on the delay list start at once, even at 200
        // blocks.
        assertTrue(playing(RuntimeFixture.play(THUNDER, SoundSource.WEATHER, 200, true)), "relative");
        assertTrue(playing(RuntimeFixture.play(THUNDER, SoundSource.UI, 200, false)), "UI");
        assertTrue(playing(RuntimeFixture.play("minecraft:ambient.cave", SoundSource.AMBIENT, 200, false)), "not listed");
        SoundInstance explosion = RuntimeFixture.play("minecraft:entity.generic.explode", SoundSource.BLOCKS, 200, false);
        assertFalse(playing(explosion));
        Host.tick(12);
        assertTrue(playing(explosion));
        // The explosion waits 12 ticks at 200 blocks, as thunder does, but gets no low-pass
        // filter.
        assertEquals(-1.0F, Host.filter(explosion, EXTEfx.AL_LOWPASS_GAINHF));
    }
}

/*
 * Registers the chimes extension, plays one sound through AmbiAPI under its id and one cave sound
 * straight through the sound manager, then requests modifiers for chimes and reads each sound's
 * high-frequency low-pass gain. Only the chimes sound is filtered, for the modifier's tick count
 * or until its handle is cancelled.
 */
package com.brivozo.core.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.core.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;
import org.lwjgl.openal.EXTEfx;

/** The "chimes" add-on ships its own sounds.json (test resources). */
class AcousticModifierTest {
    private static float gainHF(SoundInstance sound) {
        return Host.filter(sound, EXTEfx.AL_LOWPASS_GAINHF);
    }

    @Test
    void aModifierFiltersOnlyItsOwnersSoundsUntilItExpiresOrIsCancelled() {
        Host.start();
        AmbiAPI.extension("chimes").register();
        Host.join();
        Host.tick(10);
        SoundInstance bell = AmbiAPI.playSound("chimes", AmbiAPI.id("chimes", "bell"), SoundSource.AMBIENT,
                1f, 1f, 2, 64, 0, true);
        SoundInstance cave = new SimpleSoundInstance(AmbiAPI.id("minecraft", "ambient.cave"), SoundSource.AMBIENT,
                1f, 1f, RandomSource.create(), false, 0, SoundInstance.Attenuation.LINEAR, 2, 64, 0, false);
        Minecraft.getInstance().getSoundManager().play(cave);

        // 0.3 shows up as the bell's HF gain and 4 as the lifetime: the bell is filtered after one
        // tick and unfiltered four ticks later, when cancel on the expired handle returns false.
        AmbiAPI.AcousticModifierHandle muffle = AmbiAPI.requestAcousticModifier("chimes", "muffle", 0, 1f, 1f, 0.3f, 4);
        Host.tick(1);
        assertEquals(0.3f, gainHF(bell), 1e-6f);
        assertEquals(-1f, gainHF(cave));
        Host.tick(4);
        assertEquals(-1f, gainHF(bell));
        assertFalse(muffle.cancel());

        AmbiAPI.AcousticModifierHandle dim = AmbiAPI.requestAcousticModifier("chimes", "dim", 0, 1f, 1f, 0.5f, 100);
        Host.tick(1);
        assertEquals(0.5f, gainHF(bell), 1e-6f);
        // Cancelling a live modifier returns true, and the filter is gone on the next tick.
        assertTrue(dim.cancel());
        Host.tick(1);
        assertEquals(-1f, gainHF(bell));
    }
}

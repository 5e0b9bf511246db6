/*
 * Sets the tinnitus distance to 16 blocks at runtime, plays explosion sounds at chosen distances
 * and counts the tinnitus rings that follow.
 */
package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.Test;
import org.lwjgl.openal.EXTEfx;

class ExplosionTinnitusTest {
    private static final String EXPLODE = "minecraft:entity.generic.explode";

    private static void join() {
        Host.start();
        AmbiCoreClient.setAcousticParameter("explosionTinnitusDistance", 16);
        Host.join();
        Host.tick(10);
    }

    private static int rings() { return Host.played("ambicore:tinnitus").size(); }

    @Test
    void nearExplosionRingsOnceWithinItsCooldownAndMufflesOtherSoundsWhileItLasts() {
        join();
        int before = rings();
        // At 20 blocks the explosion is past the 16-block limit and nothing rings; at 3 blocks it
        // rings once, at the listener.
        RuntimeFixture.play(EXPLODE, SoundSource.BLOCKS, 20, false);
        assertEquals(before, rings(), "beyond the configured distance");
        SoundInstance near = RuntimeFixture.play(EXPLODE, SoundSource.BLOCKS, 3, false);
        assertEquals(before + 1, rings());
        assertTrue(Host.atListener(Host.played("ambicore:tinnitus").get(before)));
        Host.tick(1);
        // One tick after the ring, the explosion sound itself is muffled to gainHF 0.25.
        assertEquals(0.25F, Host.filter(near, EXTEfx.AL_LOWPASS_GAINHF), 1e-4);

        // Thirty ticks after the ring, a second explosion falls inside the cooldown, so it does
        // not ring again but is still muffled while the ringing lasts; twelve ticks later its
        // filter is gone.
        Host.tick(29);
        SoundInstance again = RuntimeFixture.play(EXPLODE, SoundSource.BLOCKS, 3, false);
        Host.tick(1);
        assertEquals(before + 1, rings(), "cooldown");
        assertEquals(0.25F, Host.filter(again, EXTEfx.AL_LOWPASS_GAINHF), 1e-4);
        Host.tick(12);
        assertEquals(-1.0F, Host.filter(again, EXTEfx.AL_LOWPASS_GAINHF), "cleared when the ringing ends");
    }

    @Test
    void relativeAndUiExplosionsDoNotRingButAFireworkBlastDoes() {
        join();
        int before = rings();
        // A listener-relative explosion and one on the UI source do not ring, while a firework
        // blast on the ambient source at three blocks does.
        RuntimeFixture.play(EXPLODE, SoundSource.BLOCKS, 3, true);
        RuntimeFixture.play(EXPLODE, SoundSource.UI, 3, false);
        assertEquals(before, rings());
        RuntimeFixture.play("minecraft:entity.firework_rocket.blast", SoundSource.AMBIENT, 3, false);
        assertEquals(before + 1, rings());
    }
}

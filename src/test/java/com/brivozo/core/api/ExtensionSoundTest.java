/*
 * Exercises an extension playing and stopping sounds from its own namespace through AmbiAPI, with
 * the host recording what played, what was stopped and what keeps playing. Every value is
 * validated before anything plays. A sound from another namespace, a null source, a volume above
 * 1, a pitch of 0 or a non-finite coordinate each throw IllegalArgumentException.
 */
package com.brivozo.core.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.core.Host;

import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.Test;

/** The "chimes" add-on ships its own sounds.json (test resources). */
class ExtensionSoundTest {
    private static final Identifier BELL = AmbiAPI.id("chimes", "bell");

    /**
     * Plays the bell at y 64 and z -3; only the source, volume, pitch, x and whether it is
     * positional vary between calls.
     */
    private static SoundInstance play(SoundSource source, float volume, float pitch, double x, boolean positional) {
        return AmbiAPI.playSound("chimes", BELL, source, volume, pitch, x, 64, -3, positional);
    }

    @Test
    void playsAndStopsItsOwnSoundsWithCheckedValues() {
        Host.start();
        AmbiAPI.extension("chimes").register();
        Host.join();
        SoundInstance near = play(SoundSource.AMBIENT, 0.5f, 1.5f, 10, true);
        SoundInstance flat = play(SoundSource.PLAYERS, 1f, 1f, 0, false);
        assertEquals(List.of(near, flat), Host.played("chimes:bell"));
        assertEquals(0.5f, near.getVolume());
        assertEquals(1.5f, near.getPitch());
        assertEquals(10.0, near.getX());
        // A positional sound sits at its world coordinates, while a non-positional one is relative
        // to the listener.
        assertFalse(near.isRelative());
        assertTrue(flat.isRelative());

        AmbiAPI.stopSound("chimes", near);
        assertEquals(List.of(near), Host.stopped("chimes:bell"));
        // A volume of 0 is accepted, unlike the 1.01 rejected below.
        SoundInstance again = play(SoundSource.AMBIENT, 0f, 0.5f, 0, true);
        // Stopping by id and source stops every chimes:bell in AMBIENT, here only again since near
        // is already stopped. It leaves flat, which is in PLAYERS, playing.
        AmbiAPI.stopSound("chimes", BELL, SoundSource.AMBIENT);
        assertEquals(List.of(flat), Host.playing("chimes:bell"));
        assertEquals(List.of(near, again), Host.stopped("chimes:bell"));

        Identifier rain = AmbiAPI.id("minecraft", "weather.rain");
        assertThrows(IllegalArgumentException.class, () -> AmbiAPI.playSound("chimes", rain, SoundSource.AMBIENT, 1f, 1f, 0, 0, 0, true));
        assertThrows(IllegalArgumentException.class, () -> play(null, 1f, 1f, 0, true));
        assertThrows(IllegalArgumentException.class, () -> play(SoundSource.AMBIENT, 1.01f, 1f, 0, true));
        assertThrows(IllegalArgumentException.class, () -> play(SoundSource.AMBIENT, 1f, 0f, 0, true));
        assertThrows(IllegalArgumentException.class, () -> play(SoundSource.AMBIENT, 1f, 1f, Double.POSITIVE_INFINITY, true));
        // Stopping also rejects a sound outside the extension's namespace.
        assertThrows(IllegalArgumentException.class, () -> AmbiAPI.stopSound("chimes", rain, SoundSource.WEATHER));
    }
}

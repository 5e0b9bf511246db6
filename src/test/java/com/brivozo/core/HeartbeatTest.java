/*
 * Drives health and air supply and reads the heartbeat sounds for their timing, volume and pitch.
 */
package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

class HeartbeatTest {
    private static List<SoundInstance> beats() { return Host.played("ambicore:heartbeat"); }

    private static SoundInstance last() { return beats().get(beats().size() - 1); }

    @Test
    void lowHealthBeatsAtARateAndVolumeFromHealthUntilHealthClimbsPastTheBand() {
        // The player starts at full health, so three ticks add no beat.
        Player player = Host.join(120.5, 64, -40.5);
        int before = beats().size();
        Host.tick(3);
        assertEquals(before, beats().size());

        player.health = 3;
        Host.tick(1);
        assertEquals(before + 1, beats().size());
        // At health 3 the first beat comes on the same tick, at volume 0.405 and pitch 0.9, heard
        // at the listener; the next beat comes 23 ticks later.
        assertEquals(0.405F, last().getVolume(), 1e-4);
        assertEquals(0.9F, last().getPitch(), 1e-4);
        assertTrue(Host.atListener(last()), last().toString());
        Host.tick(22);
        assertEquals(before + 1, beats().size());
        Host.tick(1);
        assertEquals(before + 2, beats().size());

        player.health = 7;
        Host.tick(30);
        // Health 7 is still inside the band, so thirty ticks add one more beat; at health 9 the
        // beating stops.
        assertEquals(before + 3, beats().size(), "still beating inside the hysteresis band");
        player.health = 9;
        Host.tick(40);
        assertEquals(before + 3, beats().size());
    }

    @Test
    void drowningBeatsAtOnceOverLowHealthAndHoldsUntilAirRecoversPastTheBand() {
        Player player = Host.join();
        player.health = 3;
        Host.tick(1);
        int before = beats().size();

        // Air at 30 switches to the drowning mode and beats on the same tick, at volume 0.495 and
        // pitch 0.99, even though a low-health beat had just played.
        player.airSupply = 30;
        Host.tick(1);
        assertEquals(before + 1, beats().size(), "the mode change beats on the same tick");
        assertEquals(0.495F, last().getVolume(), 1e-4);
        assertEquals(0.99F, last().getPitch(), 1e-4);

        // At air 80 the next beat comes within 25 ticks and is quieter, at 0.24.
        player.airSupply = 80;
        Host.tick(25);
        assertEquals(before + 2, beats().size());
        assertEquals(0.24F, last().getVolume(), 1e-4);

        // Air 300 ends drowning while health is still 3, so the beat returns to the low-health
        // pitch of 0.9.
        player.airSupply = 300;
        Host.tick(1);
        assertEquals(0.9F, last().getPitch(), 1e-4, "back to the low-health beat");
    }
}

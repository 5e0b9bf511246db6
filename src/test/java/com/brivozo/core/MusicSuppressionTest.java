/*
 * Registers a muteMusic rule whose condition reads the calm flag and follows game music as the
 * flag flips: stopped once, kept off for a hundred ticks, back only after a forty-tick hold.
 */
package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivozo.core.api.AmbiAPI;

import org.junit.jupiter.api.Test;

class MusicSuppressionTest {
    private static volatile boolean calm;

    @Test
    void muteMusicRuleStopsMusicHoldsItOffAndRestoresItFortyTicksAfterGoingQuiet() {
        Host.start();
        AmbiAPI.extension("musictest").rule(AmbiAPI.rule("musictest:calm").sound("minecraft:ambient.cave")
                .stabilityTicks(1).muteMusic().when(context -> calm).build()).register();
        Host.join();
        Host.tick(5);
        assertEquals(1, Host.playing("minecraft:music.game").size());

        calm = true;
        Host.tick(10);
        assertEquals(1, Host.stopped("minecraft:music.game").size());
        Host.tick(100);
        assertEquals(1, Host.played("minecraft:music.game").size());

        calm = false;
        // Waits up to 20 ticks for the rule to go inactive, so the hold is timed from there: 39
        // ticks later music is still off, 41 later it plays.
        for (int t = 0; t < 20 && AmbiAPI.isActive("musictest:calm"); t++) Host.tick(1);
        Host.tick(39);
        assertEquals(1, Host.played("minecraft:music.game").size(), "music is held off for 40 ticks");
        Host.tick(2);
        assertEquals(1, Host.playing("minecraft:music.game").size(), "music is back after 40 ticks");
    }
}

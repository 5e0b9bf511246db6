/*
 * Tests PlayerAudioEffects.update, which from health, air and their thresholds picks a heartbeat
 * mode with volume and pitch, holding each mode through a hysteresis band.
 */
package com.brivozo.core.engine.acoustics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivozo.core.engine.acoustics.PlayerAudioEffects.Mode;
import com.brivozo.core.engine.acoustics.PlayerAudioEffects.State;

import org.junit.jupiter.api.Test;

class PlayerAudioEffectsTest {
    private final PlayerAudioEffects effects = new PlayerAudioEffects();

    private Mode health(float health) {
        return effects.update(health, 300, 6, 20).mode;
    }

    @Test
    void lowHealthBeatsFromTheThresholdUntilTwoAboveIt() {
        assertEquals(Mode.NONE, health(6.5f));
        State beat = effects.update(3, 300, 6, 20);
        assertEquals(Mode.LOW_HEALTH, beat.mode);
        assertEquals(.27f, beat.volume, 1e-5);
        assertEquals(.90f, beat.pitch, 1e-5);
        // Once on, low health holds up to 8, two above the threshold of 6, and stops at 8.5; 7
        // cannot restart it, only 6 can.
        assertEquals(Mode.LOW_HEALTH, health(8));
        assertEquals(Mode.NONE, health(8.5f));
        assertEquals(Mode.NONE, health(7));
        assertEquals(Mode.LOW_HEALTH, health(6));
    }

    @Test
    void drowningWinsAndLastsUntilAirIsThirtyAboveItsThresholdEvenWhileDisabled() {
        State beat = effects.update(3, 150, 6, 300);
        assertEquals(Mode.DROWNING, beat.mode);
        assertEquals(.33f, beat.volume, 1e-5);
        assertEquals(.99f, beat.pitch, 1e-5);
        assertEquals(.16f, effects.update(3, 329, 6, 300).volume, 1e-5);
        // At 330 air, 30 above the threshold of 300, drowning ends and the low health beat
        // underneath shows.
        assertEquals(Mode.LOW_HEALTH, effects.update(3, 330, 6, 300).mode);
        assertEquals(Mode.NONE, effects.update(20, 100, 6, 300, true, false).mode);
        // 320 is under 330, so the drowning latch survived the call with the sixth argument false
        // that reported NONE.
        assertEquals(Mode.DROWNING, effects.update(20, 320, 6, 300).mode);
    }

    @Test
    void deathAndBadInputClearTheLatches() {
        health(5);
        assertEquals(Mode.NONE, effects.update(7, 300, 6, 20, true, true, false).mode);
        // 7 lies inside the hold band up to 8, so NONE here shows the latch was cleared, not only
        // hidden.
        assertEquals(Mode.NONE, health(7));
        health(5);
        assertEquals(Mode.NONE, effects.update(Float.NaN, 300, 6, 20).mode);
        assertEquals(Mode.NONE, health(7));
    }
}

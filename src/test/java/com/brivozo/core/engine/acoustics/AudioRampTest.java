/*
 * Tests AudioRamp, where retarget aims at a value clamped to [0, 1] over some ticks and tick moves
 * toward it in equal steps.
 */
package com.brivozo.core.engine.acoustics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AudioRampTest {
    @Test
    void stepsLinearlyFromTheCurrentValueAndLandsExactlyOnTheTarget() {
        AudioRamp ramp = new AudioRamp(0f);
        assertEquals(0f, ramp.retarget(1f, 4));
        assertEquals(.25f, ramp.tick());
        // From 0.25 to 0.1 over 3 ticks is a step of -0.05, and the third tick lands exactly on
        // 0.1.
        assertEquals(.25f, ramp.retarget(0.1f, 3));
        ramp.tick();
        ramp.tick();
        assertEquals(0.1f, ramp.tick());
        assertEquals(0.1f, ramp.tick());
    }

    @Test
    void aZeroDurationJumpsAndTargetsAreClampedToUnitGain() {
        AudioRamp ramp = new AudioRamp(.5f);
        assertEquals(1f, ramp.retarget(3f, 0));
        assertEquals(1f, ramp.tick());
        assertEquals(0f, ramp.retarget(-1f, -5));
    }
}

/*
 * Checks Fader.step(target, rise rate, fall rate). It moves a stored volume, starting at 0, one
 * rate step toward a target clamped to 0 through 3 without passing it, and holds when a rate is
 * negative or NaN.
 */
package com.brivozo.core.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FaderTest {
    @Test
    void stepsByItsRateEachWayWithoutOvershooting() {
        Fader fader = new Fader();
        assertEquals(0.25f, fader.step(0.6f, 0.25f, 0.5f));
        assertEquals(0.5f, fader.step(0.6f, 0.25f, 0.5f));
        assertEquals(0.6f, fader.step(0.6f, 0.25f, 0.5f));
        // Falling uses the third argument: 0.6 minus 0.5 leaves 0.1.
        assertEquals(0.1f, fader.step(0f, 0.25f, 0.5f), 1e-6f);
        assertEquals(0f, fader.step(0f, 0.25f, 0.5f));
    }

    @Test
    void boundsTargetsToZeroToThreeAndHoldsOnBadRates() {
        Fader fader = new Fader();
        assertEquals(0f, fader.step(2f, -1f, 1f));
        assertEquals(0f, fader.step(2f, Float.NaN, 1f));
        assertEquals(3f, fader.step(9f, 5f, 1f));
        // A NaN target makes the volume fall by the fall rate, from 3 to 2.
        assertEquals(2f, fader.step(Float.NaN, 1f, 1f));
        assertEquals(1f, fader.step(-5f, 1f, 1f));
        assertEquals(1f, fader.step(0f, 1f, Float.NaN));
    }
}

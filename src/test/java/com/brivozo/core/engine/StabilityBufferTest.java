/*
 * Tests StabilityBuffer.observe(value, onWindow, offWindow, elapsed), whose result changes only
 * after a differing input has persisted for that state's window.
 */
package com.brivozo.core.engine;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StabilityBufferTest {
    @Test
    void flipsOnlyAfterTheNewStateHoldsForItsOwnWindow() {
        StabilityBuffer buffer = new StabilityBuffer();
        // With an on window of 3 and one tick per call, three true calls are not enough.
        for (int i = 0; i < 3; i++) assertFalse(buffer.observe(true, 3, 2, 1));
        assertTrue(buffer.observe(true, 3, 2, 1)); // the fourth true call
        assertTrue(buffer.observe(false, 3, 2, 1)); // arms the off window
        assertTrue(buffer.observe(true, 3, 2, 1)); // a blip back restarts it
        // After the blip the off window of 2 starts over, so the third false call is the one that
        // turns it off.
        assertTrue(buffer.observe(false, 3, 2, 1));
        assertTrue(buffer.observe(false, 3, 2, 1));
        assertFalse(buffer.observe(false, 3, 2, 1));
    }

    @Test
    void countsElapsedTicksAndTreatsNoGapAsOneTick() {
        StabilityBuffer buffer = new StabilityBuffer();
        buffer.observe(true, 10, 10, 5);
        assertFalse(buffer.observe(true, 10, 10, 5));
        assertTrue(buffer.observe(true, 10, 10, 5));
        StabilityBuffer noGap = new StabilityBuffer();
        // Elapsed values of 0 and -1 each count as one tick, so window 2 flips on the third call
        // as with a gap of 1.
        noGap.observe(true, 2, 2, 0);
        assertFalse(noGap.observe(true, 2, 2, 0));
        assertTrue(noGap.observe(true, 2, 2, -1));
    }
}

/*
 * Tests SoundDelayCalculator: delayTicks turns a distance into ticks at 343 blocks per second, and
 * distantThunderLowPassHF turns it into a high-frequency gain for thunder.
 */
package com.brivozo.core.engine.acoustics;

import static com.brivozo.core.engine.acoustics.SoundDelayCalculator.delayTicks;
import static com.brivozo.core.engine.acoustics.SoundDelayCalculator.distantThunderLowPassHF;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SoundDelayCalculatorTest {
    @Test
    void delaysBy343BlocksPerSecondFromTheMinimumDistanceUpToTheBoundedMaximum() {
        assertEquals(0, delayTicks(47.9, 48, 20));
        // 48 blocks take 48/343 s, 2.8 ticks at 20 per second, rounded up to 3; likewise 5 blocks
        // give 0.29, rounded up to 1.
        assertEquals(3, delayTicks(48, 48, 20));
        assertEquals(20, delayTicks(343, 48, 20));
        assertEquals(10, delayTicks(1000, 48, 10));
        // The maximum asked for is itself held to 20, so 1000 blocks, 58.3 ticks, give 20.
        assertEquals(20, delayTicks(1000, 48, 50));
        assertEquals(1, delayTicks(5, 0, 20));
        assertEquals(0, delayTicks(1000, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> delayTicks(-1, 48, 20));
        assertThrows(IllegalArgumentException.class, () -> delayTicks(Double.NaN, 48, 20));
    }

    @Test
    void distantThunderLosesHighFrequenciesDownTo35Percent() {
        assertEquals(1f, distantThunderLowPassHF(47, 48));
        // 176 is 128 past the 48 minimum and lands halfway between 1 and 0.35.
        assertEquals(.675f, distantThunderLowPassHF(176, 48), 1e-6);
        assertEquals(.35f, distantThunderLowPassHF(5000, 48), 1e-6);
        assertThrows(IllegalArgumentException.class, () -> distantThunderLowPassHF(Double.POSITIVE_INFINITY, 48));
    }
}

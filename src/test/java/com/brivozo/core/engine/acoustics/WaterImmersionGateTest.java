/*
 * Tests WaterImmersionGate.tick, which reports immersion only after five wet ticks in a row and
 * drops it on the first dry tick.
 */
package com.brivozo.core.engine.acoustics;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WaterImmersionGateTest {
    @Test
    void needsFiveWetTicksInARowAndAnyDryTickEndsIt() {
        WaterImmersionGate gate = new WaterImmersionGate();
        for (int i = 0; i < 4; i++) assertFalse(gate.tick(true));
        assertFalse(gate.tick(false));
        for (int i = 0; i < 4; i++) assertFalse(gate.tick(true));
        assertTrue(gate.tick(true));
        assertTrue(gate.tick(true));
        assertFalse(gate.tick(false));
        // After a dry tick the count starts over, so one wet tick is not enough.
        assertFalse(gate.tick(true));
    }
}

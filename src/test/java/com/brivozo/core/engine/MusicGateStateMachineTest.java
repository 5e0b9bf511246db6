/*
 * Checks the music gate's three states through update(wanting, second flag, tick). Wanting moves
 * it to SUPPRESSED at once, and a quiet tick starts RESTORING, which still counts as suppressed.
 * VANILLA returns only once more than 40 ticks have passed since the last wanting tick. A false
 * second flag, as when leaving the session, returns VANILLA at once, even while wanting.
 */
package com.brivozo.core.engine;

import static com.brivozo.core.engine.MusicGateStateMachine.State.RESTORING;
import static com.brivozo.core.engine.MusicGateStateMachine.State.SUPPRESSED;
import static com.brivozo.core.engine.MusicGateStateMachine.State.VANILLA;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MusicGateStateMachineTest {
    @Test
    void suppressesAtOnceAndRestoresFortyTicksAfterTheLastWantingTick() {
        MusicGateStateMachine gate = new MusicGateStateMachine();
        assertEquals(SUPPRESSED, gate.update(true, true, 10));
        assertEquals(RESTORING, gate.update(false, true, 11));
        assertTrue(gate.suppressed());
        // The last wanting tick was 10, so tick 50 is still restoring and 51 is not.
        assertEquals(RESTORING, gate.update(false, true, 50));
        assertEquals(VANILLA, gate.update(false, true, 51));
        assertFalse(gate.suppressed());
    }

    @Test
    void wantingAgainRestartsTheDelayAndLeavingTheSessionEndsItAtOnce() {
        MusicGateStateMachine gate = new MusicGateStateMachine();
        gate.update(true, true, 0);
        gate.update(false, true, 1);
        assertEquals(SUPPRESSED, gate.update(true, true, 20));
        // Wanting again at 20 restarted the delay, so at 41 the gate is still restoring.
        gate.update(false, true, 21);
        assertEquals(RESTORING, gate.update(false, true, 41));
        assertEquals(VANILLA, gate.update(true, false, 42));
        assertFalse(gate.suppressed());
    }
}

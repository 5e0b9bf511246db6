/*
 * Tests TinnitusStateMachine, where trigger starts a ring of some ticks with a cooldown, and tick
 * counts both down and reports whether the ring goes on.
 */
package com.brivozo.core.engine.acoustics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TinnitusStateMachineTest {
    private final TinnitusStateMachine tinnitus = new TinnitusStateMachine();

    @Test
    void refusesEveryTriggerWhileTheCooldownRunsEvenAfterTheEffectEnds() {
        // A trigger of zero ticks is refused.
        assertFalse(tinnitus.trigger(0, 10));
        assertTrue(tinnitus.trigger(3, 5));
        assertTrue(tinnitus.tick());
        assertTrue(tinnitus.tick());
        assertFalse(tinnitus.tick());
        // The 5-tick cooldown has two ticks left after the ring ends, so triggers fail until two
        // more ticks pass.
        assertFalse(tinnitus.trigger(3, 5));
        tinnitus.tick();
        assertFalse(tinnitus.trigger(3, 5));
        tinnitus.tick();
        assertTrue(tinnitus.trigger(3, 5));
    }

    @Test
    void aRetriggerExtendsButNeverShortens() {
        tinnitus.trigger(10, 0);
        tinnitus.trigger(2, 0);
        assertEquals(10, tinnitus.remainingTicks());
        tinnitus.trigger(15, 0);
        assertEquals(15, tinnitus.remainingTicks());
    }
}

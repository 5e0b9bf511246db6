/*
 * Tests DurabilityAlertState.update, which gets one Sample per slot and returns true when a slot
 * drops to the warning level, then stays quiet until the level climbs back to the reset level.
 */
package com.brivozo.core.engine.acoustics;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class DurabilityAlertStateTest {
    private final DurabilityAlertState state = new DurabilityAlertState();
    private final Object sword = new Object();

    /**
     * Always one mainhand sample against a warning level of 10.
     */
    private boolean update(Object item, float percent, boolean excluded, float reset) {
        return state.update(List.of(new DurabilityAlertState.Sample("mainhand", item, percent, excluded)), 10, reset);
    }

    private boolean update(Object item, float percent) {
        return update(item, percent, false, 20);
    }

    @Test
    void alertsOnceAtTheWarningAndRearmsOnlyAtTheResetLevel() {
        assertFalse(update(sword, 50));
        // The slot was armed at 50, so 8, at or under 10, alerts.
        assertTrue(update(sword, 8));
        assertFalse(update(sword, 7));
        assertFalse(update(sword, 15));
        assertFalse(update(sword, 9));
        // Reaching the reset level of 20 rearms without alerting, so the next 9 alerts.
        assertFalse(update(sword, 20));
        assertTrue(update(sword, 9));
        assertFalse(update(sword, 7, false, 5));
        assertFalse(update(sword, 6, false, 5));
    }

    @Test
    void newExcludedOrForgottenItemsLatchSilently() {
        assertFalse(update(sword, 5));
        assertFalse(update(sword, 4));
        String worn = new String("pick");
        update(worn, 50);
        // An equal but distinct String counts as a new item, so items are matched by identity, and
        // a new item first seen low latches silently.
        assertFalse(update(new String("pick"), 5));
        update(sword, 50);
        assertFalse(update(sword, 5, true, 20));
        update(sword, 50);
        state.update(List.of(), 10, 20);
        assertFalse(update(sword, 5));
    }

    @Test
    void aRepeatedSlotThrowsAndLeavesTheLatchesAlone() {
        update(sword, 50);
        DurabilityAlertState.Sample low = new DurabilityAlertState.Sample("mainhand", sword, 5, false);
        assertThrows(IllegalArgumentException.class, () -> state.update(List.of(low, low), 10, 20));
        // This alert shows the failed call left the latch armed at 50 untouched.
        assertTrue(update(sword, 5));
    }
}

/*
 * Checks how the OneShotSpec constructor normalises its tick interval and which arguments make it
 * throw IllegalArgumentException.
 */
package com.brivozo.core.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class OneShotSpecTest {
    private static final RuleCondition ALWAYS = c -> true;

    @Test
    void clampsIntervalsToOneTickThenSwapsReversedOnes() {
        // A minimum of 0 is expected to be raised to 1, while the maximum of 5 stays as given.
        OneShotSpec low = new OneShotSpec("t:a", "t:s", 0, 5, 1f, ALWAYS);
        assertEquals(1, low.minIntervalTicks);
        assertEquals(5, low.maxIntervalTicks);
        // Min 10 and max -3 end as 1 and 10 in either order of clamping and swapping, and a volume
        // of 0 is accepted as the low edge.
        OneShotSpec reversed = new OneShotSpec("t:a", "t:s", 10, -3, 0f, ALWAYS);
        assertEquals(1, reversed.minIntervalTicks);
        assertEquals(10, reversed.maxIntervalTicks);
    }

    @Test
    void rejectsBadIdsNullConditionAndVolumesOutsideUnit() {
        // Rejected: an id without a colon, a null second id, a null condition, and volumes that
        // are NaN, below 0 or above 1.
        assertThrows(IllegalArgumentException.class, () -> new OneShotSpec("nocolon", "t:s", 1, 2, 1f, ALWAYS));
        assertThrows(IllegalArgumentException.class, () -> new OneShotSpec("t:a", null, 1, 2, 1f, ALWAYS));
        assertThrows(IllegalArgumentException.class, () -> new OneShotSpec("t:a", "t:s", 1, 2, 1f, null));
        assertThrows(IllegalArgumentException.class, () -> new OneShotSpec("t:a", "t:s", 1, 2, Float.NaN, ALWAYS));
        assertThrows(IllegalArgumentException.class, () -> new OneShotSpec("t:a", "t:s", 1, 2, -0.1f, ALWAYS));
        assertThrows(IllegalArgumentException.class, () -> new OneShotSpec("t:a", "t:s", 1, 2, 1.1f, ALWAYS));
    }
}

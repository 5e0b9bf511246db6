/*
 * Tests AnnoyanceSuppressionState.update, which takes a tick and each source's nearness and
 * returns the sources to suppress once they have stayed near too long.
 */
package com.brivozo.core.engine.acoustics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class AnnoyanceSuppressionStateTest {
    private final AnnoyanceSuppressionState state = new AnnoyanceSuppressionState();

    private Set<String> near(long tick, boolean near) {
        return state.update(tick, Map.of("bee", near));
    }

    @Test
    void suppressesAfterMoreThan100NearTicksUntilTheSourceIsFar() {
        // Counted as ticks between updates, 0 to 101 is 101 near ticks, just past the limit of
        // 100.
        for (long tick = 0; tick <= 100; tick++) assertEquals(Set.of(), near(tick, true));
        assertEquals(Set.of("bee"), near(101, true));
        // A far report clears the count, so from 102 the source needs until 203 to pass 100 again.
        assertEquals(Set.of(), near(102, false));
        for (long tick = 103; tick <= 202; tick++) assertEquals(Set.of(), near(tick, true));
        assertEquals(Set.of("bee"), near(203, true));
    }

    @Test
    void sightingsUpTo20TicksApartAccumulateAndLongerGapsStartOver() {
        for (long tick = 0; tick <= 100; tick += 20) assertEquals(Set.of(), near(tick, true));
        assertEquals(Set.of("bee"), near(120, true));
        // From 120 to 141 is 21 ticks, one over the allowed gap of 20, so the count restarts and
        // suppression ends.
        assertEquals(Set.of(), near(141, true));
        for (long tick = 162; tick <= 288; tick += 21) assertEquals(Set.of(), near(tick, true));
    }

    @Test
    void ticksMayNotGoBackwardsUntilReset() {
        near(50, true);
        assertThrows(IllegalArgumentException.class, () -> near(49, true));
        state.reset();
        near(0, true);
    }
}

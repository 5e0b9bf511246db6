/*
 * Tests FeatureGuard, which tracks a State and a reason per feature and lets execute run an action
 * only while the feature is enabled in config and neither unavailable nor failed.
 */
package com.brivozo.core.engine.acoustics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.core.engine.acoustics.FeatureGuard.State;

import org.junit.jupiter.api.Test;

class FeatureGuardTest {
    private static final String PAUSE = FeatureCatalog.PAUSE_MUFFLE;
    private final FeatureGuard guard = new FeatureGuard();
    private int runs;

    private boolean run(boolean enabled) {
        // Reports whether the action really ran; runs counts the actual calls.
        return guard.execute(PAUSE, enabled, () -> runs++).executed;
    }

    @Test
    void runsOnlyWhenConfiguredOnAndAvailable() {
        assertEquals(State.DISABLED_BY_CONFIG, guard.get(PAUSE).state);
        assertFalse(run(false));
        assertTrue(run(true));
        assertEquals(State.READY, guard.get(PAUSE).state);
        // markUnavailable returns true only when it changes the state, and the repeated call keeps
        // the first reason.
        assertTrue(guard.markUnavailable(PAUSE, "no EFX"));
        assertFalse(guard.markUnavailable(PAUSE, "again"));
        assertFalse(run(true));
        assertEquals("no EFX", guard.get(PAUSE).reason);
        assertEquals(State.UNAVAILABLE, guard.get(PAUSE).state);
        assertTrue(guard.markAvailable(PAUSE));
        assertTrue(run(true));
        assertEquals(2, runs);
        // An id the guard does not know is refused.
        assertThrows(IllegalArgumentException.class, () -> guard.get("ambicore:chat_mention"));
    }

    @Test
    void aThrowingActionFailsTheFeatureForGood() {
        FeatureGuard.Execution failed = guard.execute(PAUSE, true, () -> {
            throw new IllegalStateException("boom");
        });
        assertFalse(failed.executed);
        assertTrue(failed.stateChanged);
        assertEquals(State.FAILED, guard.get(PAUSE).state);
        // The reason is the exception's simple class name, a colon and its message.
        assertEquals("IllegalStateException: boom", guard.get(PAUSE).reason);
        // FAILED stays: markUnavailable neither changes it nor reports a change, and later
        // executes do not run.
        assertFalse(guard.markUnavailable(PAUSE, "no EFX"));
        assertFalse(run(true));
        assertEquals(State.FAILED, guard.get(PAUSE).state);
        assertEquals(0, runs);
    }
}

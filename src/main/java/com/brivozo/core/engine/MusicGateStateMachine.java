package com.brivozo.core.engine;

/**
 * Gate for vanilla-music suppression. Suppression starts immediately; once it is no longer wanted,
 * restoring waits a fixed number of ticks. No Minecraft types.
 */
public final class MusicGateStateMachine {

    /** How long suppression holds after it is no longer wanted (2 s = 40 ticks at 20 Hz). */
    private static final long RESTORE_DELAY_TICKS = 40L;

    public enum State { VANILLA, SUPPRESSED, RESTORING }

    private State state = State.VANILLA;
    private long restoreAt = -1L;

    public State state() { return state; }

    /** True while vanilla music should be muted. */
    public boolean suppressed() { return state == State.SUPPRESSED || state == State.RESTORING; }

    /**
     * Advance one engine cycle. The host passes whether any rule wants music suppressed this tick,
     * whether the session is active, and the current tick.
     */
    public State update(boolean wantsSuppression, boolean sessionActive, long tick) {
        // An inactive session forces VANILLA and drops any pending restore at once, with no delay.
        if (!sessionActive) {
            state = State.VANILLA;
            restoreAt = -1L;
            return state;
        }

        // Any wanting tick, even during RESTORING, cancels the pending restore and suppresses
        // again.
        if (wantsSuppression) {
            restoreAt = -1L;
            state = State.SUPPRESSED;
        } else if (state == State.SUPPRESSED) {
            // The delay is fixed here and independent of GlobalKnobs.musicRestoreDelayTicks.
            restoreAt = tick + RESTORE_DELAY_TICKS;
            state = State.RESTORING;
        } else if (state == State.RESTORING && tick >= restoreAt) {
            restoreAt = -1L;
            state = State.VANILLA;
        }
        return state;
    }

    public void reset() {
        state = State.VANILLA;
        restoreAt = -1L;
    }
}

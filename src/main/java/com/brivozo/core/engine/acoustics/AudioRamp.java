/*
 * Moves a gain linearly toward a target over a fixed number of tick() calls, kept within 0 to 1;
 * retarget starts a new ramp from the current value.
 */
package com.brivozo.core.engine.acoustics;

/** Deterministic one-tick-per-update gain transition. */
public final class AudioRamp {
    private float value;
    private float target;
    private float step;
    private int remainingTicks;

    public AudioRamp(float initialValue) {
        this.value = AcousticBounds.gain(initialValue);
        this.target = value;
    }

    public synchronized float retarget(float nextTarget, int durationTicks) {
        target = AcousticBounds.gain(nextTarget);
        int duration = AcousticBounds.transitionTicks(durationTicks);
        // A zero duration or an unchanged value jumps straight to the target with no ramp.
        if (duration == 0 || Float.compare(value, target) == 0) {
            value = target;
            remainingTicks = 0;
            step = 0f;
        } else {
            remainingTicks = duration;
            // The step is an equal share of the distance: 0 to 1 over 4 ticks gives .25, .5, .75,
            // then 1.
            step = (target - value) / duration;
        }
        return value;
    }

    public synchronized float tick() {
        if (remainingTicks == 0) return value;
        remainingTicks--;
        // The last tick snaps to the target, so float rounding in the repeated adds cannot leave
        // the value short of or past it.
        value = remainingTicks == 0 ? target : value + step;
        return value;
    }

    public synchronized float value() { return value; }
    public synchronized float target() { return target; }
    public synchronized boolean isRamping() { return remainingTicks > 0; }

    public synchronized void reset(float nextValue) {
        value = AcousticBounds.gain(nextValue);
        target = value;
        step = 0f;
        remainingTicks = 0;
    }
}

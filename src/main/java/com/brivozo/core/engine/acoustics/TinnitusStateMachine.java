/*
 * Tracks how many ticks a ringing effect has left and a cooldown that blocks re-triggering, with
 * both counted down by tick. A successful trigger can extend the remaining time but never shorten
 * it.
 */
package com.brivozo.core.engine.acoustics;

public final class TinnitusStateMachine {
    private int remainingTicks;
    private int cooldownTicks;

    public synchronized boolean trigger(int durationTicks, int cooldownTicks) {
        int duration = AcousticBounds.transitionTicks(durationTicks);
        int cooldown = AcousticBounds.transitionTicks(cooldownTicks);
        // Both values are bounded by AcousticBounds.transitionTicks. A zero duration is refused
        // without starting a cooldown.
        if (duration == 0 || this.cooldownTicks > 0) {
            return false;
        }
        remainingTicks = Math.max(remainingTicks, duration);
        this.cooldownTicks = cooldown;
        return true;
    }

    public synchronized boolean tick() {
        if (remainingTicks > 0) {
            remainingTicks--;
        }
        if (cooldownTicks > 0) {
            cooldownTicks--;
        }
        // trigger(3, 10) followed by three ticks returns true, true, false, and the next trigger
        // is accepted after the tenth tick.
        return remainingTicks > 0;
    }

    public synchronized boolean isActive() {
        return remainingTicks > 0;
    }

    public synchronized int remainingTicks() {
        return remainingTicks;
    }

    public synchronized void reset() {
        remainingTicks = 0;
        cooldownTicks = 0;
    }
}

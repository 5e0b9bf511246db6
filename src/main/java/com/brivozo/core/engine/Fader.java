package com.brivozo.core.engine;

/**
 * Linear per-tick volume fader.
 */
public final class Fader {

    /**
     * Starts at 0, so a new rule fades in from silence.
     */
    private float volume;

    /** Move toward {@code target} by at most one rate step, clamping so it never overshoots. */
    public float step(float target, float fadeInPerTick, float fadeOutPerTick) {
        float boundedTarget = bound(target);
        // A negative or NaN rate becomes 0, which holds the volume where it is in that direction.
        float in = nonNegative(fadeInPerTick);
        float out = nonNegative(fadeOutPerTick);
        if (volume < boundedTarget) {
            // Example: volume 0.2, target 0.5 and rate 0.1 reach 0.5 after three steps.
            volume = Math.min(boundedTarget, volume + in);
        } else if (volume > boundedTarget) {
            volume = Math.max(boundedTarget, volume - out);
        }
        return volume;
    }

    public float volume() { return volume; }

    /** Drop straight to zero. */
    public void reset() { volume = 0; }

    private static float nonNegative(float value) {
        return Float.isNaN(value) || value < 0 ? 0f : value;
    }

    /** Clamp a target volume into 0..3. NaN and negatives collapse to 0. */
    private static float bound(float value) {
        if (Float.isNaN(value) || value < 0) return 0f;
        return Math.min(Engine.MAX_RULE_GAIN, value);
    }
}

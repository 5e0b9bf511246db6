package com.brivozo.core.engine;

/**
 * Global config knobs the engine consults each tick. Immutable.
 */
public final class GlobalKnobs {

    public final float master;        // 0..1
    public final float indoorFactor;  // 0..1 — multiplies rules without their own indoor multiplier while indoors
    /**
     * Ticks that music stays suppressed after the last muting rule stops; 0 restores on that same
     * tick.
     */
    public final int musicRestoreDelayTicks;

    public GlobalKnobs(float master, float indoorFactor, int musicRestoreDelayTicks) {
        // Invalid values throw rather than clamp, so a built instance always holds 0..1 factors.
        this.master = unit(master, "master");
        this.indoorFactor = unit(indoorFactor, "indoor factor");
        if (musicRestoreDelayTicks < 0) {
            throw new IllegalArgumentException("music restore delay must not be negative");
        }
        this.musicRestoreDelayTicks = musicRestoreDelayTicks;
    }

    /** Defaults: full master, 0.3 indoor factor, 40-tick music restore delay. */
    public static GlobalKnobs defaults() {
        return new GlobalKnobs(1f, 0.3f, 40);
    }

    private static float unit(float value, String name) {
        if (Float.isNaN(value) || Float.isInfinite(value) || value < 0 || value > 1) {
            throw new IllegalArgumentException(name + " must be between 0 and 1");
        }
        return value;
    }
}

/*
 * Turns each tick's health and air readings into a single sound state, keeping one latch per mode
 * between calls so that entering and leaving a mode use different thresholds. Drowning takes
 * precedence when both latches are set and both modes are enabled. A disabled mode still updates
 * its latch, so re-enabling it resumes from the current latched state. Invalid inputs or a dead
 * player clear both latches and return the shared silent state.
 */
package com.brivozo.core.engine.acoustics;

/** Pure controller for continuous player audio states with hysteresis latches for low health and drowning. */
public final class PlayerAudioEffects {
    public enum Mode {
        NONE,
        LOW_HEALTH,
        DROWNING
    }

    public static final class State {
        public final Mode mode;
        public final float volume;
        public final float pitch;

        private State(Mode mode, float volume, float pitch) {
            this.mode = mode;
            this.volume = volume;
            this.pitch = pitch;
        }
    }

    /**
     * Low health is entered at or below the threshold and left only above threshold + 2. With a
     * threshold of 6, the mode starts at 6 and holds until health exceeds 8.
     */
    private static final float HEALTH_HYSTERESIS = 2.0F;
    /**
     * Drowning is entered at air <= threshold and held while air stays below threshold + 30.
     */
    private static final int AIR_HYSTERESIS = 30;
    /**
     * A single immutable instance, with volume 0 and pitch 1, is returned for every silent result.
     */
    private static final State SILENT = new State(Mode.NONE, 0.0F, 1.0F);

    private boolean lowHealthLatched;
    private boolean drowningLatched;

    public synchronized State update(float health, int airSupply, float healthThreshold, int airThreshold) {
        return update(health, airSupply, healthThreshold, airThreshold, true, true);
    }

    public synchronized State update(float health, int airSupply, float healthThreshold, int airThreshold,
                                     boolean healthEnabled, boolean drowningEnabled) {
        // Rejecting non-positive thresholds here also keeps the severity divisions below from
        // dividing by zero.
        if (!Float.isFinite(health) || !Float.isFinite(healthThreshold) || healthThreshold <= 0.0F || airThreshold <= 0) {
            reset();
            return SILENT;
        }
        float safeHealth = Math.max(0.0F, health);
        int remainingAir = Math.max(0, airSupply);
        lowHealthLatched = lowHealthLatched ? safeHealth <= healthThreshold + HEALTH_HYSTERESIS : safeHealth <= healthThreshold;
        // A threshold within 30 of Integer.MAX_VALUE uses MAX_VALUE as the exit point instead of
        // overflowing.
        int airExitThreshold = airThreshold > Integer.MAX_VALUE - AIR_HYSTERESIS
                ? Integer.MAX_VALUE : airThreshold + AIR_HYSTERESIS;
        drowningLatched = drowningLatched ? remainingAir < airExitThreshold : remainingAir <= airThreshold;

        if (drowningEnabled && drowningLatched) {
            // With threshold 60 and air 15, severity is 0.75, giving volume 0.415 and pitch 1.045.
            // While latched inside the hysteresis band above the threshold, severity clamps to 0
            // and the base values 0.16 and 0.88 apply.
            float severity = clamp01(1.0F - remainingAir / (float) airThreshold);
            return new State(Mode.DROWNING, 0.16F + severity * 0.34F, 0.88F + severity * 0.22F);
        }
        if (healthEnabled && lowHealthLatched) {
            // With threshold 6 and health 3, severity is 0.5, giving volume 0.27 and pitch 0.90.
            float severity = clamp01((healthThreshold - safeHealth) / healthThreshold);
            return new State(Mode.LOW_HEALTH, 0.12F + severity * 0.30F, 0.78F + severity * 0.24F);
        }
        return SILENT;
    }

    public synchronized State update(float health, int airSupply, float healthThreshold, int airThreshold,
                                     boolean healthEnabled, boolean drowningEnabled, boolean playerAlive) {
        // A dead player resets the latches before any other input is checked.
        if (!playerAlive) {
            reset();
            return SILENT;
        }
        return update(health, airSupply, healthThreshold, airThreshold, healthEnabled, drowningEnabled);
    }

    public synchronized void reset() {
        lowHealthLatched = false;
        drowningLatched = false;
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}

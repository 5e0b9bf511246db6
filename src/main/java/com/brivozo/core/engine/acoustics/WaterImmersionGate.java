package com.brivozo.core.engine.acoustics;

/** Requires eye immersion for a short dwell time before reporting the player as submerged. */
public final class WaterImmersionGate {
    private static final int ENTRY_TICKS = 5;

    private int consecutiveEyeWaterTicks;
    private boolean submerged;

    public boolean tick(boolean eyesInWater) {
        if (!eyesInWater) {
            consecutiveEyeWaterTicks = 0;
            submerged = false;
            return false;
        }
        // Entry needs 5 wet ticks in a row, and the fifth returns true. Counting stops once
        // submerged. Any dry tick resets everything.
        if (!submerged && ++consecutiveEyeWaterTicks >= ENTRY_TICKS) {
            submerged = true;
        }
        return submerged;
    }

    public void reset() {
        consecutiveEyeWaterTicks = 0;
        submerged = false;
    }
}

/*
 * Stateless arithmetic that converts a listener distance in blocks into a playback delay in ticks,
 * assuming 343 blocks per second and 20 ticks per second. It also maps the distance beyond a
 * minimum to a high-frequency gain for distant thunder.
 */
package com.brivozo.core.engine.acoustics;

/** Pure distance-to-delay calculation. */
public final class SoundDelayCalculator {
    public static final int DEFAULT_MIN_DISTANCE_BLOCKS = 48;
    public static final int DEFAULT_MAX_DELAY_TICKS = 20;

    private static final double SPEED_OF_SOUND_BLOCKS_PER_SECOND = 343.0D;
    private static final double TICKS_PER_SECOND = 20.0D;

    private SoundDelayCalculator() {}

    public static int delayTicks(double distanceBlocks, int minimumDistanceBlocks, int maximumDelayTicks) {
        if (!Double.isFinite(distanceBlocks) || distanceBlocks < 0.0D || minimumDistanceBlocks < 0 || maximumDelayTicks < 0) {
            throw new IllegalArgumentException("sound delay inputs are invalid");
        }
        // The caller's maximum first passes through AcousticBounds.delayTicks. A bounded maximum
        // of 0 turns the delay off regardless of distance.
        int boundedMaximum = AcousticBounds.delayTicks(maximumDelayTicks);
        if (distanceBlocks < minimumDistanceBlocks || boundedMaximum == 0) {
            return 0;
        }
        double calculated = (distanceBlocks / SPEED_OF_SOUND_BLOCKS_PER_SECOND) * TICKS_PER_SECOND;
        // 100 blocks gives 5.83, which rounds to 6 ticks, and 343 blocks gives 20. The floor of 1
        // applies only when the distance is at or past the minimum but rounds to 0, which happens
        // below roughly 8.6 blocks.
        return Math.max(1, Math.min(boundedMaximum, (int) Math.round(calculated)));
    }

    /**
     * Distant thunder loses high frequencies beyond the minimum distance. The high-frequency
     * gain never falls below 0.35.
     */
    public static float distantThunderLowPassHF(double distanceBlocks, int minimumDistanceBlocks) {
        if (!Double.isFinite(distanceBlocks) || distanceBlocks < 0.0D || minimumDistanceBlocks < 0) {
            throw new IllegalArgumentException("thunder distance inputs are invalid");
        }
        if (distanceBlocks < minimumDistanceBlocks) {
            return 1.0F;
        }
        // Full attenuation is reached 256 blocks past the minimum. With a minimum of 48 and a
        // distance of 176, amount is 0.5 and the gain is 0.675.
        double amount = Math.min(1.0D, (distanceBlocks - minimumDistanceBlocks) / 256.0D);
        return (float) (1.0D - amount * 0.65D);
    }
}

/*
 * Sets the limits for acoustic settings and applies them as clamps rather than rejections, so
 * out-of-range input is pulled to the nearest bound. Float clamps go through one helper that
 * throws IllegalArgumentException for NaN or infinite input, while the integer clamps never throw.
 * The modifier, parameter and ramp classes pass their inputs through these methods.
 */
package com.brivozo.core.engine.acoustics;

/** Shared finite bounds for numeric configuration. */
public final class AcousticBounds {
    /**
     * Upper bound on delay in ticks, used both for each modifier's delay and for the maximum sound
     * delay setting.
     */
    public static final int MAX_DELAY_TICKS = 20;
    public static final int MAX_TRANSITION_TICKS = 1200;
    public static final int MAX_WATER_SAMPLE_TICKS = 40;
    public static final int MAX_SOUND_DELAY_DISTANCE = 1024;
    public static final float MAX_FOCUS_VOLUME_PERCENT = 100f;
    public static final float MAX_AIR_ABSORPTION = 10f;
    public static final float MAX_SUBTLE_AIR_ABSORPTION = 2f;
    public static final float MAX_AIR_ABSORPTION_PER_BLOCK = .1f;
    public static final int MAX_COOLDOWN_TICKS = 1200;
    public static final float MAX_EXTENSION_VOLUME_PERCENT = 100f;
    public static final int MIN_MODIFIER_PRIORITY = -100;
    public static final int MAX_MODIFIER_PRIORITY = 100;

    private AcousticBounds() {}

    public static float gain(float value) { return clamp(value, 0f, 1f, "gain"); }
    public static float airAbsorption(float value) { return clamp(value, 0f, MAX_AIR_ABSORPTION, "air absorption"); }
    /**
     * Integer clamps accept any int; delayTicks(-3) gives 0 and delayTicks(50) gives 20.
     */
    public static int delayTicks(int value) { return Math.max(0, Math.min(MAX_DELAY_TICKS, value)); }
    public static int transitionTicks(int value) { return Math.max(0, Math.min(MAX_TRANSITION_TICKS, value)); }
    /**
     * The lower bound is 1, not 0, so a sample interval can never be zero; AcousticParameters also
     * uses this for the occlusion interval.
     */
    public static int waterSampleTicks(int value) { return Math.max(1, Math.min(MAX_WATER_SAMPLE_TICKS, value)); }
    public static int soundDelayDistance(int value) { return Math.max(0, Math.min(MAX_SOUND_DELAY_DISTANCE, value)); }
    public static float focusVolumePercent(float value) {
        return clamp(value, 0f, MAX_FOCUS_VOLUME_PERCENT, "focus volume percentage");
    }

    /**
     * Range 1 to 40, so 0.5 becomes 1.
     */
    public static float healthThreshold(float value) { return clamp(value, 1f, 40f, "health threshold"); }
    public static int drowningAirThreshold(int value) { return Math.max(1, Math.min(300, value)); }
    public static float explosionTinnitusDistance(float value) {
        return clamp(value, 0f, 1024f, "explosion tinnitus distance");
    }
    public static int tinnitusDurationTicks(int value) { return Math.max(1, Math.min(1200, value)); }
    public static int cooldownTicks(int value) { return Math.max(0, Math.min(MAX_COOLDOWN_TICKS, value)); }
    public static float airAbsorptionPerBlock(float value) {
        return clamp(value, 0f, MAX_AIR_ABSORPTION_PER_BLOCK, "air absorption per block");
    }
    public static float subtleAirAbsorption(float value) {
        return clamp(value, 0f, MAX_SUBTLE_AIR_ABSORPTION, "subtle air absorption");
    }
    public static float durabilityPercent(float value) {
        return clamp(value, 0f, 100f, "durability percentage");
    }
    /**
     * Keeps priorities within -100 to 100, so 250 becomes 100.
     */
    public static int modifierPriority(int value) {
        return Math.max(MIN_MODIFIER_PRIORITY, Math.min(MAX_MODIFIER_PRIORITY, value));
    }

    /** Clamps an extension volume given as a normalized 0–1 fraction. */
    public static float extensionVolume(float value) {
        return clamp(value, 0f, 1f, "extension volume");
    }

    /** Clamps an extension volume given as a 0–100 percentage. */
    public static float extensionVolumePercent(float value) {
        return clamp(value, 0f, MAX_EXTENSION_VOLUME_PERCENT, "extension volume percentage");
    }

    /**
     * The finiteness check must come first because Math.max and Math.min return NaN when given NaN
     * instead of clamping it; the label names the setting in the error message.
     */
    private static float clamp(float value, float min, float max, String label) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            throw new IllegalArgumentException(label + " must be finite");
        }
        return Math.max(min, Math.min(max, value));
    }
}

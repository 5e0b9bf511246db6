/*
 * Collects the tunable numbers for acoustic features and clamps each one in the constructor
 * through AcousticBounds, so a built instance holds only in-range values. Out-of-range input is
 * clamped without notice; only a NaN or infinite float argument makes the constructor throw.
 */
package com.brivozo.core.engine.acoustics;

/**
 * Immutable, range-clamped acoustic values.
 */
public final class AcousticParameters {
    /**
     * Arguments follow constructor order, so 6f is the health threshold, 60 the drowning air
     * threshold, 35f the unfocused volume percentage, and the final 15f and 25f the durability
     * warning and reset percentages.
     */
    public static final AcousticParameters DEFAULTS = new AcousticParameters(
            6f, 60, 0f, 40, 60, 5,
            35f, 10, .65f, 8,
            48, 20, .005f, .5f,
            5, .65f, 100, 15f, 25f);

    public final float healthThreshold, explosionTinnitusDistance, unfocusedVolumePercent;
    public final float unfocusedLowPassGainHF, airAbsorptionPerBlock, maxAirAbsorption;
    public final float occlusionLowPassGainHF, durabilityWarningPercent, durabilityResetPercent;
    public final int drowningAirThreshold, tinnitusDurationTicks, tinnitusCooldownTicks;
    public final int waterSampleIntervalTicks, focusFadeTicks, worldTransitionTicks;
    public final int soundDelayMinDistance, soundDelayMaxTicks;
    public final int occlusionSampleIntervalTicks, chatMentionCooldownTicks;

    public AcousticParameters(float healthThreshold,
                              int drowningAirThreshold,
                              float explosionTinnitusDistance,
                              int tinnitusDurationTicks,
                              int tinnitusCooldownTicks,
                              int waterSampleIntervalTicks,
                              float unfocusedVolumePercent,
                              int focusFadeTicks,
                              float unfocusedLowPassGainHF,
                              int worldTransitionTicks,
                              int soundDelayMinDistance,
                              int soundDelayMaxTicks,
                              float airAbsorptionPerBlock,
                              float maxAirAbsorption,
                              int occlusionSampleIntervalTicks,
                              float occlusionLowPassGainHF,
                              int chatMentionCooldownTicks,
                              float durabilityWarningPercent,
                              float durabilityResetPercent) {
        this.healthThreshold = AcousticBounds.healthThreshold(healthThreshold);
        this.drowningAirThreshold = AcousticBounds.drowningAirThreshold(drowningAirThreshold);
        this.explosionTinnitusDistance = AcousticBounds.explosionTinnitusDistance(explosionTinnitusDistance);
        this.tinnitusDurationTicks = AcousticBounds.tinnitusDurationTicks(tinnitusDurationTicks);
        this.tinnitusCooldownTicks = AcousticBounds.cooldownTicks(tinnitusCooldownTicks);
        // Sample intervals are held to 1 to 40 ticks, so they never reach zero.
        this.waterSampleIntervalTicks = AcousticBounds.waterSampleTicks(waterSampleIntervalTicks);
        // A percentage clamped to 0 to 100, so 150 becomes 100.
        this.unfocusedVolumePercent = AcousticBounds.focusVolumePercent(unfocusedVolumePercent);
        this.focusFadeTicks = AcousticBounds.transitionTicks(focusFadeTicks);
        this.unfocusedLowPassGainHF = AcousticBounds.gain(unfocusedLowPassGainHF);
        this.worldTransitionTicks = AcousticBounds.transitionTicks(worldTransitionTicks);
        this.soundDelayMinDistance = AcousticBounds.soundDelayDistance(soundDelayMinDistance);
        // The maximum sound delay is limited to 20 ticks, the same cap as each modifier's delay.
        this.soundDelayMaxTicks = AcousticBounds.delayTicks(soundDelayMaxTicks);
        this.airAbsorptionPerBlock = AcousticBounds.airAbsorptionPerBlock(airAbsorptionPerBlock);
        // Uses the tighter 0 to 2 bound rather than the 0 to 10 cap the compositor applies to
        // summed absorption.
        this.maxAirAbsorption = AcousticBounds.subtleAirAbsorption(maxAirAbsorption);
        // Shares the water sampling bounds of 1 to 40 ticks.
        this.occlusionSampleIntervalTicks = AcousticBounds.waterSampleTicks(occlusionSampleIntervalTicks);
        this.occlusionLowPassGainHF = AcousticBounds.gain(occlusionLowPassGainHF);
        this.chatMentionCooldownTicks = AcousticBounds.cooldownTicks(chatMentionCooldownTicks);
        this.durabilityWarningPercent = AcousticBounds.durabilityPercent(durabilityWarningPercent);
        // The reset percentage is raised to at least the warning percentage after both are
        // clamped: a warning of 15 with a reset of 10 gives a reset of 15, while the defaults 15
        // and 25 stay as given.
        this.durabilityResetPercent = Math.max(this.durabilityWarningPercent,
                AcousticBounds.durabilityPercent(durabilityResetPercent));
    }
}

/*
 * Applies per-source gain, low-pass and air-absorption filters to playing sounds on each client
 * tick. tick gathers per-feature inputs for every active channel: window focus, world transitions,
 * the water medium, distant thunder, tinnitus, a fixed set of noisy sounds, distance and block
 * occlusion. It turns these into AcousticModifier lists, composes them, and sends only changed
 * results to each channel on the sound thread. Sound-thread work reports back through atomic
 * fields, which the next tick drains first to log warnings, queue retries and mark features
 * unavailable when EFX is missing. Per-sound caches are keyed by instance identity and pruned to
 * the current channel set each tick.
 */
package com.brivozo.core;

import com.brivozo.core.api.AmbiAPI;
import com.brivozo.core.engine.acoustics.AcousticModifier;
import com.brivozo.core.engine.acoustics.AcousticParameters;
import com.brivozo.core.engine.acoustics.AnnoyanceSuppressionState;
import com.brivozo.core.engine.acoustics.AudioRamp;
import com.brivozo.core.engine.acoustics.AudioSourceTraits;
import com.brivozo.core.engine.acoustics.ComposedAudio;
import com.brivozo.core.engine.acoustics.FeatureCatalog;
import com.brivozo.core.engine.acoustics.FeatureDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Runs acoustic modifiers on OpenAL, handles listener focus, and clears stopped sources. */
public final class AcousticSoundRuntime {
    private static final Logger LOGGER = LoggerFactory.getLogger("ambicore");
    /**
     * Each gain and HF-gain pair feeds modifier(); a lower HF value passes less treble, so among
     * these three pairs the water boundary (0.16) muffles hardest.
     */
    private static final float PAUSE_GAIN = 0.88F;
    private static final float PAUSE_GAIN_HF = 0.4F;
    private static final float IMMERSION_GAIN = 0.82F;
    private static final float IMMERSION_GAIN_HF = 0.25F;
    private static final float WATER_BOUNDARY_GAIN = 0.72F;
    private static final float WATER_BOUNDARY_GAIN_HF = 0.16F;
    /**
     * These ramps are shared by all sounds and start at full gain. FOCUS_GAIN fades toward the
     * unfocused volume and back, and WORLD_TRANSITION_GAIN fades in on entering a world and out on
     * leaving.
     */
    private static final AudioRamp FOCUS_GAIN = new AudioRamp(1F);
    private static final AudioRamp WORLD_TRANSITION_GAIN = new AudioRamp(1F);
    /**
     * These maps are keyed by instance identity, not equals, so two equal sound instances keep
     * separate entries. All three are used only from tick and the helpers it calls, and are pruned
     * there to the live channel set.
     */
    private static final Map<SoundInstance, CachedMedium> MEDIUM_CACHE = new IdentityHashMap<>();
    private static final Map<SoundInstance, FilterState> FILTER_STATES = new IdentityHashMap<>();
    private static final Map<SoundInstance, CachedOcclusion> OCCLUSION_CACHE = new IdentityHashMap<>();
    private static final AnnoyanceSuppressionState ANNOYANCE_SUPPRESSION = new AnnoyanceSuppressionState();
    /**
     * EFX_WARNING_LOGGED is never reset, so the missing-EFX warning is logged once.
     * SOUND_THREAD_WARNING_LOGGED is cleared after any successful apply or clear, so a later
     * failure is logged again.
     */
    private static final AtomicBoolean EFX_WARNING_LOGGED = new AtomicBoolean();
    private static final AtomicBoolean SOUND_THREAD_WARNING_LOGGED = new AtomicBoolean();
    /**
     * applySafely raises these on the sound thread, and drainSoundThreadReports consumes them with
     * getAndSet(false) and turns them into efxCapability.
     */
    private static final AtomicBoolean EFX_MISSING = new AtomicBoolean();
    private static final AtomicBoolean EFX_PRESENT = new AtomicBoolean();
    /**
     * Each holds only the latest report: a second failure before the next drain overwrites the
     * first, so only that sound is queued for retry.
     */
    private static final AtomicReference<SoundThreadFailure> SOUND_THREAD_FAILURE = new AtomicReference<>();
    private static final AtomicReference<String> CHANNEL_FAILURE = new AtomicReference<>();
    /**
     * Holds the feature ids whose filters were skipped for lack of EFX. It is a concurrent set
     * because the sound thread adds to it while the game thread drains it.
     */
    private static final Set<String> EFX_MISSING_FEATURES = ConcurrentHashMap.newKeySet();
    /**
     * Holds sounds whose last sound-thread operation failed; tick forces one reapply for each,
     * even when its filter state is unchanged.
     */
    private static final Set<SoundInstance> RETRY_CHANNELS = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Counts tick calls; the first call sees 1, which forces the initial water sampling.
     */
    private static long soundTick;
    private static float focusTarget = 1.0F;
    private static boolean windowUnfocused;
    /**
     * Written only while draining reports and read by the debug snapshot; it stays "unknown" until
     * some apply has run.
     */
    private static volatile String efxCapability = "unknown";

    private AcousticSoundRuntime() {
    }

    /**
     * Call this once per client tick with the live channel map; paused adds the pause muffle. The
     * boolean returned by each runFeature call gates both that feature's data gathering and its
     * modifier below. A disabled feature's ramp is reset to 1, so it does not resume mid-fade.
     */
    public static void tick(Map<SoundInstance, ChannelAccess.ChannelHandle> channels, boolean paused) {
        // Reports are drained first so that failures since the previous tick are queued in
        // RETRY_CHANNELS before the channel loop consumes them.
        drainSoundThreadReports();
        soundTick++;
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        Level level = minecraft.level;
        boolean hasWorld = player != null && level != null && level.isClientSide();
        AcousticParameters parameters = AmbiCoreClient.acousticParameters();
        int waterSampleInterval = parameters.waterSampleIntervalTicks;
        // One-element arrays let the lambdas write results out, because captured locals must be
        // effectively final; 1.0 remains the value when the feature does not run.
        float[] focusGain = new float[] {1.0F};
        boolean focusEnabled = AmbiCoreClient.runFeature("ambicore:focus_attenuation", () -> {
            windowUnfocused = !minecraft.isWindowActive() || minecraft.getWindow().isIconified();
            // For example, an unfocusedVolumePercent of 25 gives a target of 0.25. The ramp is
            // retargeted only when the target changes, so it is not restarted every tick.
            float target = windowUnfocused ? parameters.unfocusedVolumePercent / 100.0F : 1.0F;
            if (Float.compare(target, focusTarget) != 0) {
                focusTarget = target;
                FOCUS_GAIN.retarget(target, parameters.focusFadeTicks);
            }
            focusGain[0] = FOCUS_GAIN.tick();
        });
        if (!focusEnabled) {
            FOCUS_GAIN.reset(1.0F);
            focusTarget = 1.0F;
            windowUnfocused = false;
        }
        float[] worldTransitionGain = new float[] {1.0F};
        boolean transitionsEnabled = AmbiCoreClient.runFeature("ambicore:world_transitions",
                () -> worldTransitionGain[0] = WORLD_TRANSITION_GAIN.tick());
        if (!transitionsEnabled) {
            WORLD_TRANSITION_GAIN.reset(1.0F);
        }

        boolean[] listenerInWater = new boolean[1];
        boolean[] pauseActive = new boolean[1];
        boolean[] immersionActive = new boolean[1];
        Map<SoundInstance, Boolean> crossesBoundary = new IdentityHashMap<>();
        Map<SoundInstance, Float> distantThunderFilters = new IdentityHashMap<>();
        AmbiCoreClient.runFeature("ambicore:pause_muffle", () -> pauseActive[0] = paused);
        // This must run before the boundary lambda, which reads immersionEnabled and reuses
        // listenerInWater instead of sampling it again.
        boolean immersionEnabled = AmbiCoreClient.runFeature("ambicore:underwater_immersion", () -> {
            listenerInWater[0] = hasWorld && AmbiAPI.isPlayerSubmerged(player);
            immersionActive[0] = listenerInWater[0];
        });
        boolean boundaryEnabled = AmbiCoreClient.runFeature("ambicore:water_boundary", () -> {
            if (hasWorld && !immersionEnabled) {
                listenerInWater[0] = AmbiAPI.isPlayerSubmerged(player);
            }
            // Fluid is sampled at each sound only on the first tick and then every
            // waterSampleIntervalTicks; between samples the cached medium is reused. A sound with
            // no sample yet never counts as crossing.
            if (hasWorld && (soundTick == 1L || soundTick % waterSampleInterval == 0L)) {
                refreshMediumCache(channels, level);
            }
            if (hasWorld) {
                for (SoundInstance activeSound : channels.keySet()) {
                    // When the listener is submerged with immersion active, the immersion modifier
                    // already applies to every sound, so no crossing is flagged. Otherwise a
                    // crossing means the sound's medium differs from the listener's, for example a
                    // listener in air and a sound cached as in water.
                    boolean crossing = (!listenerInWater[0] || !immersionActive[0])
                            && crossesWaterBoundary(activeSound, listenerInWater[0]);
                    crossesBoundary.put(activeSound, crossing);
                }
            }
        });
        boolean delayEnabled = AmbiCoreClient.runFeature("ambicore:sound_delay", () -> {
            if (hasWorld) {
                for (SoundInstance activeSound : channels.keySet()) {
                    // Only distant thunder gets a delay filter, and its HF gain is applied below
                    // only when it is under 1.
                    if (AmbiCoreClient.isDistantThunder(activeSound)) {
                        distantThunderFilters.put(activeSound, AmbiCoreClient.distantThunderLowPass(activeSound));
                    }
                }
            }
        });
        boolean[] tinnitusActive = new boolean[1];
        boolean tinnitusEnabled = AmbiCoreClient.runFeature("ambicore:explosion_tinnitus",
                () -> tinnitusActive[0] = AmbiCoreClient.isTinnitusActive());
        Map<SoundInstance, String> annoyanceSourceKeys = new IdentityHashMap<>();
        Map<SoundInstance, Boolean> suppressedSources = new IdentityHashMap<>();
        Map<String, Boolean> observedAnnoyanceSources = new LinkedHashMap<>();
        boolean annoyanceSuppressionEnabled = AmbiCoreClient.runFeature("ambicore:annoyance_suppression", () -> {
            if (hasWorld) {
                for (SoundInstance activeSound : channels.keySet()) {
                    if (isSpatiallyExempt(activeSound)) {
                        continue;
                    }
                    // Only the six ids listed in annoyanceSourceKey get a key; every other sound
                    // is skipped here.
                    String sourceKey = annoyanceSourceKey(activeSound);
                    if (sourceKey == null) {
                        continue;
                    }
                    annoyanceSourceKeys.put(activeSound, sourceKey);
                    double dx = activeSound.getX() - player.getX();
                    double dy = activeSound.getY() - player.getY();
                    double dz = activeSound.getZ() - player.getZ();
                    // 64.0 is 8 blocks squared. A key counts as observed if any instance sharing
                    // it is within 8 blocks, because an earlier true is kept.
                    boolean inRange = dx * dx + dy * dy + dz * dz <= 64.0D;
                    Boolean previousObserved = observedAnnoyanceSources.get(sourceKey);
                    observedAnnoyanceSources.put(sourceKey, inRange || Boolean.TRUE.equals(previousObserved));
                }
            }
            // This runs even without a world, with an empty map. Each key it returns marks every
            // current instance with that key for a 0.70 gain.
            Set<String> suppressed = ANNOYANCE_SUPPRESSION.update(soundTick, observedAnnoyanceSources);
            for (Map.Entry<SoundInstance, String> sourceEntry : annoyanceSourceKeys.entrySet()) {
                if (suppressed.contains(sourceEntry.getValue())) {
                    suppressedSources.put(sourceEntry.getKey(), Boolean.TRUE);
                }
            }
        });
        if (!annoyanceSuppressionEnabled) {
            ANNOYANCE_SUPPRESSION.reset();
        }
        Map<SoundInstance, Float> airAbsorptionFactors = new IdentityHashMap<>();
        boolean airAbsorptionEnabled = AmbiCoreClient.runFeature("ambicore:air_absorption", () -> {
            if (hasWorld) {
                for (SoundInstance activeSound : channels.keySet()) {
                    if (isSpatiallyExempt(activeSound)) {
                        continue;
                    }
                    double dx = activeSound.getX() - player.getX();
                    double dy = activeSound.getY() - player.getY();
                    double dz = activeSound.getZ() - player.getZ();
                    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // Absorption grows linearly with distance up to a cap. With
                    // airAbsorptionPerBlock 0.01 and maxAirAbsorption 0.5, a sound 30 blocks away
                    // gets 0.3 and one 80 blocks away gets 0.5; a result of zero adds no modifier.
                    float absorption = Math.min(parameters.maxAirAbsorption,
                            (float) distance * parameters.airAbsorptionPerBlock);
                    if (absorption > 0.0F) {
                        airAbsorptionFactors.put(activeSound, absorption);
                    }
                }
            }
        });
        Map<SoundInstance, Boolean> occludedSources = new IdentityHashMap<>();
        boolean occlusionEnabled = AmbiCoreClient.runFeature("ambicore:structural_occlusion", () -> {
            if (hasWorld) {
                for (SoundInstance activeSound : channels.keySet()) {
                    if (isSpatiallyExempt(activeSound)) {
                        // Exempt sounds drop any cached entry, so they never keep an old occlusion
                        // result.
                        OCCLUSION_CACHE.remove(activeSound);
                        continue;
                    }
                    CachedOcclusion cached = OCCLUSION_CACHE.get(activeSound);
                    // The ray-cast is repeated only after occlusionSampleIntervalTicks. With an
                    // interval of 5, a result sampled at tick 10 is reused through tick 14 and
                    // resampled at tick 15.
                    if (cached == null || soundTick - cached.sampledAtTick >= parameters.occlusionSampleIntervalTicks) {
                        cached = new CachedOcclusion(isStructurallyOccluded(activeSound, player, level), soundTick);
                        OCCLUSION_CACHE.put(activeSound, cached);
                    }
                    if (cached.occluded) {
                        occludedSources.put(activeSound, Boolean.TRUE);
                    }
                }
            }
        });

        // This is an identity set of the live channels; retries and caches for sounds no longer
        // playing are dropped before the loop.
        Set<SoundInstance> active = Collections.newSetFromMap(new IdentityHashMap<>());
        for (SoundInstance sound : channels.keySet()) {
            active.add(sound);
        }
        RETRY_CHANNELS.retainAll(active);
        pruneCache(MEDIUM_CACHE, active);
        pruneCache(OCCLUSION_CACHE, active);
        List<Map.Entry<SoundInstance, ChannelAccess.ChannelHandle>> channelSnapshot =
                new ArrayList<>(channels.entrySet());
        List<AcousticModifier> extensionModifiers = new ArrayList<>();
        AmbiCoreClient.runFeature("ambicore:acoustic_modifiers",
                () -> extensionModifiers.addAll(AmbiCoreClient.activeAcousticModifiers()));
        for (Map.Entry<SoundInstance, ChannelAccess.ChannelHandle> entry : channelSnapshot) {
            SoundInstance sound = entry.getKey();
            // Built-in modifiers come first in a fixed order, then extension modifiers, and the
            // compositor receives them in that order.
            List<AcousticModifier> modifiers = new ArrayList<>(3 + extensionModifiers.size());
            if (pauseActive[0]) {
                modifiers.add(modifier("ambicore:pause_muffle", PAUSE_GAIN, PAUSE_GAIN_HF));
            }
            if (immersionEnabled && immersionActive[0]) {
                modifiers.add(modifier("ambicore:underwater_immersion", IMMERSION_GAIN, IMMERSION_GAIN_HF));
            }
            if (boundaryEnabled && Boolean.TRUE.equals(crossesBoundary.get(sound))) {
                modifiers.add(modifier("ambicore:water_boundary", WATER_BOUNDARY_GAIN, WATER_BOUNDARY_GAIN_HF));
            }
            // This is added while the fade is below 1 or while the window is unfocused. The HF cut
            // applies only when unfocused, so the fade back to full volume after focus returns is
            // gain-only.
            if (focusEnabled && (focusGain[0] < 1.0F || windowUnfocused)) {
                modifiers.add(new AcousticModifier("ambicore:focus_attenuation", "ambicore", 0,
                        focusGain[0], 1.0F, windowUnfocused ? parameters.unfocusedLowPassGainHF : 1.0F, 0.0F, 0));
            }
            if (transitionsEnabled && worldTransitionGain[0] < 1.0F) {
                modifiers.add(new AcousticModifier("ambicore:world_transitions", "ambicore", 0,
                        worldTransitionGain[0], 1.0F, 1.0F, 0.0F, 0));
            }
            Float thunderGainHF = distantThunderFilters.get(sound);
            if (delayEnabled && thunderGainHF != null && thunderGainHF < 1.0F) {
                modifiers.add(new AcousticModifier("ambicore:sound_delay", "ambicore", 0, 1.0F, 1.0F,
                        thunderGainHF, 0.0F, 0));
            }
            if (tinnitusEnabled && tinnitusActive[0]) {
                modifiers.add(modifier("ambicore:explosion_tinnitus", 0.82F, 0.25F));
            }
            if (annoyanceSuppressionEnabled && Boolean.TRUE.equals(suppressedSources.get(sound))) {
                modifiers.add(modifier("ambicore:annoyance_suppression", 0.70F, 1.0F));
            }
            Float airAbsorption = airAbsorptionFactors.get(sound);
            if (airAbsorptionEnabled && airAbsorption != null) {
                modifiers.add(new AcousticModifier("ambicore:air_absorption", "ambicore", 0,
                        1.0F, 1.0F, 1.0F, airAbsorption, 0));
            }
            if (occlusionEnabled && Boolean.TRUE.equals(occludedSources.get(sound))) {
                modifiers.add(new AcousticModifier("ambicore:structural_occlusion", "ambicore", 0,
                        1.0F, 0.90F, parameters.occlusionLowPassGainHF, 0.0F, 0));
            }
            modifiers.addAll(extensionModifiers);
            // Traits pass whether the sound is UI, listener-relative or in the ambicore namespace,
            // plus its namespace; the fourth flag is always false here.
            AudioSourceTraits traits = new AudioSourceTraits(sound.getSource() == SoundSource.UI,
                    sound.isRelative(), "ambicore".equals(sound.getIdentifier().getNamespace()), false,
                    sound.getIdentifier().getNamespace());
            ComposedAudio composed = AmbiCoreClient.acousticCompositor().compose(traits, modifiers);
            // A neutral result becomes null, which clears any filter. Otherwise the stored gain
            // folds the gain multiplier into the low-pass gain, so 0.5 and 0.88 give 0.44.
            FilterState next = isNeutral(composed) ? null : new FilterState(
                    composed.lowPassGain * composed.gainMultiplier,
                    composed.lowPassGainHF,
                    composed.airAbsorption,
                    composed.appliedModifiers,
                    entry.getValue());
            FilterState previous = FILTER_STATES.get(sound);
            // remove both reads and consumes the retry mark, so a failed sound is reapplied once
            // per report.
            boolean retry = RETRY_CHANNELS.remove(sound);
            // An unchanged state needs no sound-thread work, but a pending retry forces the apply
            // anyway.
            if (same(previous, next) && !retry) {
                continue;
            }
            if (next == null) {
                FILTER_STATES.remove(sound);
                entry.getValue().execute(channel -> {
                    if (channel instanceof ChannelFilterAccess access) {
                        clearSafely(access, sound);
                    } else {
                        reportSoundThreadFailure(sound, "channel does not implement ChannelFilterAccess");
                    }
                });
                continue;
            }
            // The state is recorded before the sound thread runs, so a failed apply is recovered
            // through the retry set rather than by comparing states.
            FILTER_STATES.put(sound, next);
            // The callback runs through the handle on the sound thread, so any failure comes back
            // through reportSoundThreadFailure and is handled on a later tick.
            entry.getValue().execute(channel -> {
                if (channel instanceof ChannelFilterAccess access) {
                    applySafely(access, next, sound);
                } else {
                    reportSoundThreadFailure(sound, "channel does not implement ChannelFilterAccess");
                }
            });
        }
        // Pruning happens after the loop so every live sound has been visited first; states for
        // sounds that stopped are dropped.
        pruneCache(FILTER_STATES, active);
        // The debug snapshot is written at most every 20 ticks, and only while acoustic_debug
        // runs.
        if (soundTick % 20L == 0L) {
            AmbiCoreClient.runFeature("ambicore:acoustic_debug", AcousticSoundRuntime::logDebugSnapshot);
        }

        // Without a world, the positional caches and suppression state are dropped, so none of it
        // carries into the next world.
        if (!hasWorld) {
            MEDIUM_CACHE.clear();
            OCCLUSION_CACHE.clear();
            ANNOYANCE_SUPPRESSION.reset();
        }
    }

    /**
     * Entering resets the gain to silence and then fades up to 1 over durationTicks. Leaving
     * retargets toward 0 without a reset, starting from whatever value the ramp holds.
     */
    public static void startWorldTransition(boolean entering, int durationTicks) {
        if (entering) {
            WORLD_TRANSITION_GAIN.reset(0.0F);
            WORLD_TRANSITION_GAIN.retarget(1.0F, durationTicks);
        } else {
            WORLD_TRANSITION_GAIN.retarget(0.0F, durationTicks);
        }
    }

    /**
     * Runs on the sound thread. Without EFX nothing is applied, and the ids of the skipped
     * features are recorded. After a successful apply, EFX_PRESENT is raised and the failure
     * warning is re-armed. RuntimeException and LinkageError are caught so that a failing native
     * call is reported rather than thrown on the sound thread.
     */
    private static void applySafely(ChannelFilterAccess channel, FilterState state, SoundInstance sound) {
        try {
            if (!channel.ambiengine$hasEfx()) {
                // The ids go in before the flag, so a tick that sees the flag also finds them.
                EFX_MISSING_FEATURES.addAll(state.featureIds);
                EFX_MISSING.set(true);
                return;
            }
            channel.ambiengine$applyAcoustics(state.gain, state.gainHF, state.airAbsorption);
            EFX_PRESENT.set(true);
            SOUND_THREAD_WARNING_LOGGED.set(false);
        } catch (RuntimeException | LinkageError ex) {
            reportSoundThreadFailure(sound, ex.toString());
        }
    }

    /**
     * This is the sound-thread counterpart of applySafely for neutral states; it clears the
     * low-pass without checking for EFX first.
     */
    private static void clearSafely(ChannelFilterAccess channel, SoundInstance sound) {
        try {
            channel.ambiengine$clearLowPass();
            SOUND_THREAD_WARNING_LOGGED.set(false);
        } catch (RuntimeException | LinkageError ex) {
            reportSoundThreadFailure(sound, ex.toString());
        }
    }

    private static void reportSoundThreadFailure(SoundInstance sound, String message) {
        SOUND_THREAD_FAILURE.set(new SoundThreadFailure(sound, message));
    }

    /**
     * May be called from any thread. As with sound-thread failures, only the latest message is
     * kept, and it is logged on the next tick.
     */
    public static void reportChannelFailure(String message) {
        CHANNEL_FAILURE.set(message);
    }

    private static void drainSoundThreadReports() {
        String channelFailure = CHANNEL_FAILURE.getAndSet(null);
        if (channelFailure != null) {
            LOGGER.warn("Could not clear an OpenAL filter while destroying a channel: {}", channelFailure);
        }
        SoundThreadFailure failure = SOUND_THREAD_FAILURE.getAndSet(null);
        if (failure != null) {
            RETRY_CHANNELS.add(failure.sound);
            if (SOUND_THREAD_WARNING_LOGGED.compareAndSet(false, true)) {
                LOGGER.warn("OpenAL filter operation failed on the sound thread; retrying on the next tick: {}",
                        failure.message);
            }
        }
        // PRESENT is handled before MISSING, so if both were raised since the last drain, the
        // capability ends as "unavailable".
        if (EFX_PRESENT.getAndSet(false)) {
            efxCapability = "available";
        }
        if (EFX_MISSING.getAndSet(false)) {
            efxCapability = "unavailable";
            if (EFX_WARNING_LOGGED.compareAndSet(false, true)) {
                LOGGER.warn("OpenAL EFX is unavailable; per-source acoustic filters and air absorption are skipped. " +
                        "The underwater pressure sound remains active.");
            }
            // Immersion is never marked unavailable, because its pressure sound still works
            // without EFX. Extension feature ids are not in the catalog, so they mark the shared
            // acoustic_modifiers feature instead. Each id is removed as it is handled, so one that
            // the sound thread adds meanwhile stays for the next tick.
            for (Iterator<String> missing = EFX_MISSING_FEATURES.iterator(); missing.hasNext(); ) {
                String featureId = missing.next();
                missing.remove();
                if ("ambicore:underwater_immersion".equals(featureId)) {
                    continue;
                }
                if (isCatalogFeature(featureId)) {
                    AmbiCoreClient.markFeatureUnavailable(featureId,
                            "OpenAL EFX is not supported by the active audio device");
                } else {
                    AmbiCoreClient.markFeatureUnavailable("ambicore:acoustic_modifiers",
                            "OpenAL EFX is not supported by the active audio device");
                }
            }
        }
    }

    private static boolean crossesWaterBoundary(SoundInstance sound, boolean listenerInWater) {
        if (isSpatiallyExempt(sound)) return false;
        CachedMedium cached = MEDIUM_CACHE.get(sound);
        return cached != null && cached.inWater != listenerInWater;
    }

    private static void refreshMediumCache(Map<SoundInstance, ChannelAccess.ChannelHandle> channels, Level level) {
        for (SoundInstance sound : channels.keySet()) {
            if (isSpatiallyExempt(sound)) {
                MEDIUM_CACHE.remove(sound);
                continue;
            }
            // Samples the fluid in the block containing the sound; only the water tag counts, so
            // any other fluid reads as not in water.
            BlockPos position = BlockPos.containing(sound.getX(), sound.getY(), sound.getZ());
            boolean inWater = level.getFluidState(position).is(FluidTags.WATER);
            MEDIUM_CACHE.put(sound, new CachedMedium(inWater));
        }
    }

    /**
     * Listener-relative, UI and ambicore-namespace sounds get no boundary, suppression,
     * air-absorption or occlusion treatment.
     */
    private static boolean isSpatiallyExempt(SoundInstance sound) {
        return sound.isRelative() || sound.getSource() == SoundSource.UI ||
                "ambicore".equals(sound.getIdentifier().getNamespace());
    }

    private static String annoyanceSourceKey(SoundInstance sound) {
        // For example, minecraft:block.piston.move at x 10.7, y 64.2, z -2.5 gives
        // minecraft:block.piston.move@10,64,-3, because floor rounds down; sounds in the same
        // block share a key.
        String id = sound.getIdentifier().toString();
        if (!"minecraft:block.portal.ambient".equals(id)
                && !"minecraft:block.piston.move".equals(id)
                && !"minecraft:entity.firework_rocket.blast".equals(id)
                && !"minecraft:entity.firework_rocket.blast_far".equals(id)
                && !"minecraft:entity.firework_rocket.large_blast".equals(id)
                && !"minecraft:entity.firework_rocket.large_blast_far".equals(id)) {
            return null;
        }
        return id + "@" + (int) Math.floor(sound.getX()) + "," + (int) Math.floor(sound.getY()) +
                "," + (int) Math.floor(sound.getZ());
    }

    /** Ray-casts from the listener's eyes to the sound against block collision shapes, ignoring fluids. */
    private static boolean isStructurallyOccluded(SoundInstance sound, Player player, Level level) {
        // dx and dz are measured from the feet but dy from eye height, matching the ray's start.
        // Sounds within 0.1 blocks or beyond 64 blocks are never occluded.
        double dx = sound.getX() - player.getX();
        double dy = sound.getY() - player.getEyeY();
        double dz = sound.getZ() - player.getZ();
        double distanceSquared = dx * dx + dy * dy + dz * dz;
        if (distanceSquared <= 0.01D || distanceSquared > 64.0D * 64.0D) {
            return false;
        }
        Vec3 from = player.getEyePosition();
        Vec3 to = new Vec3(sound.getX(), sound.getY(), sound.getZ());
        return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player)).getType() == HitResult.Type.BLOCK;
    }

    /**
     * The gain goes in the fifth argument with 1.0 in the fourth, unlike the focus and transition
     * modifiers, which put their ramp value in the fourth.
     */
    private static AcousticModifier modifier(String featureId, float gain, float gainHF) {
        return new AcousticModifier(featureId, "ambicore", 0, 1.0F, gain, gainHF, 0.0F, 0);
    }

    /**
     * A result is neutral only when no gain is below 1 and absorption is not above 0. A neutral
     * result clears the source's filter rather than applying a unity filter.
     */
    private static boolean isNeutral(ComposedAudio audio) {
        return audio.gainMultiplier >= 1.0F && audio.lowPassGain >= 1.0F &&
                audio.lowPassGainHF >= 1.0F && audio.airAbsorption <= 0.0F;
    }

    /**
     * Lists at most 12 filtered sources and appends |truncated only when a 13th exists; each entry
     * shows the id, feature ids, gain, gainHF and air absorption.
     */
    private static void logDebugSnapshot() {
        StringBuilder sources = new StringBuilder();
        int count = 0;
        for (Map.Entry<SoundInstance, FilterState> entry : FILTER_STATES.entrySet()) {
            if (count++ >= 12) {
                sources.append("|truncated");
                break;
            }
            if (sources.length() > 0) sources.append('|');
            FilterState filter = entry.getValue();
            sources.append(entry.getKey().getIdentifier())
                    .append(':').append(filter.featureIds)
                    .append(",gain=").append(filter.gain)
                    .append(",gainHF=").append(filter.gainHF)
                    .append(",air=").append(filter.airAbsorption);
        }
        AmbiCoreDebugLog.event("acoustic_snapshot;efx=" + efxCapability +
                ";sources=" + sources +
                ";rules=" + AmbiCoreClient.acousticDebugRuleState() +
                ";guards=" + AmbiCoreClient.acousticDebugGuardState());
    }

    /**
     * A linear scan of the catalog by id; extension ids are not found, so they map to
     * acoustic_modifiers.
     */
    private static boolean isCatalogFeature(String id) {
        for (FeatureDescriptor descriptor : FeatureCatalog.all()) {
            if (descriptor.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two nulls are equal. The handle is compared by identity, so a sound moved to a new channel
     * is reapplied even when its values are identical.
     */
    private static boolean same(FilterState left, FilterState right) {
        if (left == null || right == null) return left == right;
        return Float.compare(left.gain, right.gain) == 0 && Float.compare(left.gainHF, right.gainHF) == 0 &&
                Float.compare(left.airAbsorption, right.airAbsorption) == 0 && left.handle == right.handle &&
                left.featureIds.equals(right.featureIds);
    }

    /**
     * Removes entries whose sound is not in the live identity set, going through the iterator so
     * the map is not modified mid-iteration.
     */
    private static <T> void pruneCache(Map<SoundInstance, T> cache, Set<SoundInstance> active) {
        Iterator<SoundInstance> iterator = cache.keySet().iterator();
        while (iterator.hasNext()) {
            if (!active.contains(iterator.next())) iterator.remove();
        }
    }

    /**
     * Records whether the block at the sound's position held water when it was last sampled.
     */
    private static final class CachedMedium {
        private final boolean inWater;

        private CachedMedium(boolean inWater) {
            this.inWater = inWater;
        }
    }

    /**
     * Holds an occlusion result and the tick it was sampled, for the resample-interval check in
     * tick.
     */
    private static final class CachedOcclusion {
        private final boolean occluded;
        private final long sampledAtTick;

        private CachedOcclusion(boolean occluded, long sampledAtTick) {
            this.occluded = occluded;
            this.sampledAtTick = sampledAtTick;
        }
    }

    /**
     * Holds the filter last sent for a sound, together with the channel handle it was sent to.
     */
    private static final class FilterState {
        private final float gain;
        private final float gainHF;
        private final float airAbsorption;
        private final List<String> featureIds;
        private final ChannelAccess.ChannelHandle handle;

        private FilterState(float gain, float gainHF, float airAbsorption,
                List<String> featureIds, ChannelAccess.ChannelHandle handle) {
            this.gain = gain;
            this.gainHF = gainHF;
            this.airAbsorption = airAbsorption;
            // The list is copied so the stored ids do not follow later changes to the composed
            // list.
            this.featureIds = new ArrayList<>(featureIds);
            this.handle = handle;
        }
    }

    /**
     * Holds a sound whose filter operation failed on the sound thread; the next drain queues it
     * for retry.
     */
    private static final class SoundThreadFailure {
        private final SoundInstance sound;
        private final String message;

        private SoundThreadFailure(SoundInstance sound, String message) {
            this.sound = sound;
            this.message = message;
        }
    }
}

/*
 * Drives the mod's client audio once per game tick and exposes static entry points that other
 * client code calls for settings, previews, notifications and sound hooks. Each tick advances
 * acoustic modifiers and tinnitus first. It then does one of three things: waits out a fade and
 * tears down after leaving a world, resets on a new level, or runs player audio, the rule engine,
 * the extension volume mixer, loop reconciliation, one-shots and the music gate. Nearly every
 * action goes through runFeature, which wraps it in the feature guard, records timing telemetry
 * and requires init to have loaded the config. All state is static and shared. The last tick's
 * rule outputs sit in a map that the looping instances read for their volume and their end, and
 * the config object is replaced whenever a world is joined, switched or left.
 */
package com.brivozo.core;

import com.brivozo.core.api.AmbiAPI;
import com.brivozo.core.engine.EvaluationResult;
import com.brivozo.core.engine.GlobalKnobs;
import com.brivozo.core.engine.MusicGateStateMachine;
import com.brivozo.core.engine.OneShotFire;
import com.brivozo.core.engine.RuleOutput;
import com.brivozo.core.engine.RuleSpec;
import com.brivozo.core.engine.SessionTickClock;
import com.brivozo.core.engine.acoustics.AcousticCompositor;
import com.brivozo.core.engine.acoustics.AcousticModifier;
import com.brivozo.core.engine.acoustics.AcousticParameters;
import com.brivozo.core.engine.acoustics.DurabilityAlertState;
import com.brivozo.core.engine.acoustics.ExtensionVolumeMixer;
import com.brivozo.core.engine.acoustics.FeatureCatalog;
import com.brivozo.core.engine.acoustics.FeatureDescriptor;
import com.brivozo.core.engine.acoustics.FeatureGuard;
import com.brivozo.core.engine.acoustics.FeatureTelemetry;
import com.brivozo.core.engine.acoustics.PlayerAudioEffects;
import com.brivozo.core.engine.acoustics.SoundDelayCalculator;
import com.brivozo.core.engine.acoustics.TemporaryAcousticModifierRegistry;
import com.brivozo.core.engine.acoustics.TinnitusStateMachine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client-side heart of AmbiEngine: it owns the once-per-tick evaluation loop,
 * runs the rule engine, reconciles {@link AmbientLoopSound} instances against the
 * evaluated outputs, drives player audio effects (heartbeat, underwater pressure),
 * handles explosion tinnitus and notifications, and publishes the per-tick
 * evaluation. Also acts as the gameplay-facing API facade that routes through the
 * {@link FeatureGuard} system so a failing feature is disabled.
 */
public final class AmbiCoreClient {
    private static final Logger LOGGER = LoggerFactory.getLogger("ambicore");
    /**
     * Passed both to the session clock's shouldEvaluate check and to the engine tick as its
     * interval argument.
     */
    private static final int SAMPLE_INTERVAL = 5;
    /**
     * Live looping instances keyed by rule output id. An entry exists only while that rule wants
     * an instance and its sound resolved, and entries leave only through reconcileSounds (directly
     * or via stopSound) and releaseAllSounds.
     */
    private static final Map<String, AmbientLoopSound> ACTIVE_SOUNDS = new LinkedHashMap<>();
    /**
     * This tick's effective outputs keyed by id, rebuilt before reconciliation. Loop handles read
     * it for their volume and to learn they are finished, so clearing it ends every rule loop at
     * volume 0.
     */
    private static final Map<String, RuleOutput> CURRENT_OUTPUTS = new HashMap<>();
    /**
     * Sound ids already warned about; it is never cleared in this class, so each missing id is
     * logged once per game session, even across worlds.
     */
    private static final Set<String> MISSING_SOUNDS = new HashSet<>();
    private static boolean initialized;
    /**
     * Level seen on the previous in-world tick. Null means no world session is active, which is
     * how tick tells a first join from a world switch and whether a leave teardown is still
     * pending.
     */
    private static Level lastLevel;
    private static final SessionTickClock SESSION_CLOCK = new SessionTickClock();
    private static final MusicGateStateMachine MUSIC_GATE = new MusicGateStateMachine();
    private static final FeatureGuard FEATURE_GUARD = new FeatureGuard();
    private static final FeatureTelemetry FEATURE_TELEMETRY = new FeatureTelemetry();
    private static final AcousticCompositor ACOUSTIC_COMPOSITOR = new AcousticCompositor();
    private static final TemporaryAcousticModifierRegistry ACOUSTIC_MODIFIERS =
            new TemporaryAcousticModifierRegistry();
    private static final PlayerAudioEffects PLAYER_AUDIO_EFFECTS = new PlayerAudioEffects();
    private static final TinnitusStateMachine TINNITUS = new TinnitusStateMachine();
    private static final DurabilityAlertState DURABILITY_ALERT = new DurabilityAlertState();
    private static final float HEARTBEAT_VOLUME_MULTIPLIER = 1.5f;
    private static final float UI_CLICK_VOLUME = 1.5f;
    private static final float NOTIFICATION_VOLUME = 1.2f;
    private static final float CHAT_NOTIFICATION_VOLUME = 1.44f;
    /**
     * Which click variant plays next; flipped after each played click.
     */
    private static boolean nextUiClickUsesSecondSound;
    /**
     * Most recent heartbeat instance, kept only so it can be stopped.
     */
    private static SoundInstance heartbeatSound;
    private static AmbientLoopSound underwaterPressureSound;
    /**
     * Read by the pressure loop's handle to report it finished, and cleared before the instance is
     * stopped so the handle agrees.
     */
    private static volatile boolean underwaterPressureActive;
    /**
     * Engine time and tick count for the current 1200-tick reporting window, both reset after each
     * report.
     */
    private static long evaluationNanos;
    private static long measuredTicks;
    /**
     * Ticks left in the leave fade: -1 means no leave fade has started, and 0 means tear down this
     * tick.
     */
    private static int disconnectFadeRemaining = -1;
    /**
     * Replaced by ClientConfig.load on init and on every world join, switch and leave; the checked
     * accessors below throw IllegalStateException while it is null.
     */
    private static volatile ClientConfig config;

    private AmbiCoreClient() {
    }

    /** Load config and configure all features + probe rules. Idempotent. */
    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        config = ClientConfig.load();
        // Guards are configured from the freshly loaded settings, so the config must be loaded
        // first; the same load, guards, debug, probes order is repeated on every reload.
        configureFeatureGuards();
        setDebugLogging();
        syncProbeRules();
        LOGGER.info("ambicore client init");
    }

    /**
     * One gameplay tick: run rules, reconcile sounds, drive player audio and handle
     * world changes and disconnect fades.
     */
    public static void tick() {
        AmbiCoreDebugLog.event("AmbiCoreClient.tick:start");
        Minecraft minecraft = Minecraft.getInstance();
        // These two advance before the player check, so modifier durations and tinnitus keep
        // counting on menu screens and while disconnected. Both need config, so tick must not run
        // before init.
        runFeature("ambicore:acoustic_modifiers", ACOUSTIC_MODIFIERS::advanceTick);
        runFeature("ambicore:explosion_tinnitus", TINNITUS::tick);
        Player player = minecraft.player;
        Level level = minecraft.level;
        // No player, no level, or a non-client level means the game has left a world. Teardown
        // happens once per session, because lastLevel is nulled at its end.
        if (player == null || level == null || !level.isClientSide()) {
            AmbiCoreDebugLog.event("AmbiCoreClient.tick:reset");
            if (lastLevel != null) {
                ListenerEnvironment.reset();
                stopHeartbeat(minecraft);
                stopUnderwaterPressureSound(minecraft);
                // On the first absent tick the fade-out starts. When the transition feature did
                // not run, the countdown is 0 and teardown follows at once.
                if (disconnectFadeRemaining < 0) {
                    int fadeTicks = config.acousticParameters.worldTransitionTicks;
                    boolean started = runFeature("ambicore:world_transitions",
                            () -> AcousticSoundRuntime.startWorldTransition(false, fadeTicks));
                    disconnectFadeRemaining = started ? fadeTicks : 0;
                    MUSIC_GATE.reset();
                    MusicGate.set(false);
                }
                // Counts the fade down and defers teardown until it reaches zero. With
                // worldTransitionTicks 3, tick one sets 3 and decrements to 2, tick two reaches 1,
                // and tick three reaches 0 and falls through, so teardown runs on the third absent
                // tick; a value of 0 tears down immediately.
                if (disconnectFadeRemaining > 0 && --disconnectFadeRemaining > 0) {
                    return;
                }
                // Teardown mirrors the world-change reset and also clears the session flags, so
                // the next join takes the first-join path.
                releaseAllSounds(minecraft);
                PLAYER_AUDIO_EFFECTS.reset();
                TINNITUS.reset();
                DURABILITY_ALERT.reset();
                heartbeatMode = PlayerAudioEffects.Mode.NONE;
                heartbeatTicksRemaining = 0;
                playerWasDead = false;
                lastLevel = null;
                ACOUSTIC_MODIFIERS.clear();
                AmbiAPI.engine().resetFades();
                // Reloading here picks up settings stored in the config file before the next join,
                // and guards and probe rules are rebuilt from it.
                config = ClientConfig.load();
                configureFeatureGuards();
                setDebugLogging();
                syncProbeRules();
                SESSION_CLOCK.reset();
                MUSIC_GATE.reset();
                MusicGate.set(false);
                // The leave fade has ended at silence; menu sounds play at full gain again.
                AcousticSoundRuntime.startWorldTransition(true, 0);
                // Back to -1 so the next absence starts a new fade.
                disconnectFadeRemaining = -1;
            }
            return;
        }
        // A new or different level: all per-world audio state is dropped before the new world's
        // first evaluation.
        if (level != lastLevel) {
            ListenerEnvironment.reset();
            releaseAllSounds(minecraft);
            stopHeartbeat(minecraft);
            stopUnderwaterPressureSound(minecraft);
            PLAYER_AUDIO_EFFECTS.reset();
            TINNITUS.reset();
            DURABILITY_ALERT.reset();
            heartbeatMode = PlayerAudioEffects.Mode.NONE;
            heartbeatTicksRemaining = 0;
            ACOUSTIC_MODIFIERS.clear();
            // On the first join there are no earlier engine fades to clear, while a world switch
            // resets them.
            boolean firstJoin = lastLevel == null;
            if (!firstJoin) {
                AmbiAPI.engine().resetFades();
            }
            lastLevel = level;
            // A level that appears while a leave fade is still counting down lands here with
            // lastLevel still set, so this cancels that countdown.
            disconnectFadeRemaining = -1;
            SESSION_CLOCK.reset();
            MUSIC_GATE.reset();
            config = ClientConfig.load();
            configureFeatureGuards();
            setDebugLogging();
            syncProbeRules();
            // The fade-in starts after the config reload, so it uses the freshly loaded transition
            // length.
            int fadeTicks = config.acousticParameters.worldTransitionTicks;
            runFeature("ambicore:world_transitions",
                    () -> AcousticSoundRuntime.startWorldTransition(true, fadeTicks));
        }

        // Heartbeat, pressure loop and durability run only while alive. On death their state is
        // reset on every dead tick, so they restart from scratch after respawn.
        if (player.isAlive()) {
            playerWasDead = false;
            updatePlayerAudio(minecraft, player);
            updateUnderwaterPressureSound(minecraft, player);
            updateDurabilityNotification(player);
        } else {
            // Logs the breadcrumb only on the first dead tick.
            if (!playerWasDead) {
                AudioBreadcrumbs.mark("player not alive: stopping heartbeat and pressure loop");
            }
            playerWasDead = true;
            PLAYER_AUDIO_EFFECTS.reset();
            DURABILITY_ALERT.reset();
            heartbeatMode = PlayerAudioEffects.Mode.NONE;
            heartbeatTicksRemaining = 0;
            stopUnderwaterPressureSound(minecraft);
        }

        // Only the session clock and engine tick are timed for the average below; the rest of the
        // tick is excluded.
        long startNanos = System.nanoTime();
        long tick = SESSION_CLOCK.tick();
        boolean shouldEvaluate = SESSION_CLOCK.shouldEvaluate(SAMPLE_INTERVAL);
        McContext context = new McContext(level, player, Collections.emptyMap());
        // The engine restores music at once: MUSIC_GATE below holds it off for its own 40 ticks, so
        // the restore delay is not applied twice.
        EvaluationResult result = AmbiAPI.engine().tick(tick, context, shouldEvaluate, SAMPLE_INTERVAL,
                new GlobalKnobs(1f, 0.3f, 0), null);
        evaluationNanos += System.nanoTime() - startNanos;
        measuredTicks += 1;
        // A holder object is needed because the lambda cannot assign a local; its value stays
        // unset if the mixer feature did not run.
        RuleOutputs effectiveOutputs = new RuleOutputs();
        boolean mixerExecuted = runFeature(
                "ambicore:extension_mixer",
                () -> effectiveOutputs.value = applyExtensionVolumes(result.rules));
        // Falls back to the engine's unscaled outputs when the mixer feature is disabled or was
        // skipped by the guard.
        List<RuleOutput> outputs = mixerExecuted ? effectiveOutputs.value : result.rules;
        // Rebuilt before reconcileSounds so a newly created loop can find its own output, and so
        // rules absent from this tick read as finished.
        CURRENT_OUTPUTS.clear();
        for (RuleOutput output : outputs) {
            CURRENT_OUTPUTS.put(output.id, output);
        }
        AmbiAPI.publishEvaluation(outputs, context);
        reconcileSounds(minecraft, player, outputs);
        // One-shots play relative to the listener with no attenuation at the engine's volume; the
        // extension mixer above scales only rule outputs.
        for (OneShotFire fire : result.oneShots) {
            minecraft.getSoundManager().play(new SimpleSoundInstance(
                    parseId(fire.soundId), SoundSource.AMBIENT, fire.volume, 1f, RandomSource.create(), false, 0,
                    SoundInstance.Attenuation.NONE, 0.0d, 0.0d, 0.0d, true));
        }
        AmbiCoreDebugLog.event("AmbiCoreClient.tick:faders-applied");
        // A rising edge of the engine's music flag stops vanilla music at once; the gate below
        // then keeps it held off.
        if (result.musicRisingEdge) {
            minecraft.getMusicManager().stopPlaying();
        }
        MusicGateStateMachine.State previousMusicState = MUSIC_GATE.state();
        // The states before and after the update are compared only to log transitions.
        MusicGateStateMachine.State musicState = MUSIC_GATE.update(result.suppressMusic, true, tick);
        if (previousMusicState != musicState) {
            LOGGER.info("AmbiEngine music gate {} -> {}", previousMusicState, musicState);
        }
        // The shared flag is refreshed after the update, so readers see this tick's gate decision.
        MusicGate.set(MUSIC_GATE.suppressed());
        // Advanced only after evaluation and the gate, once per in-world tick.
        SESSION_CLOCK.advance();
        AmbiCoreDebugLog.event("AmbiCoreClient.tick:end");

        // Tick numbers divisible by 1200 report the window. For example, 1200 ticks summing
        // 360,000,000 ns average 0.3 ms and trigger the warning, while an average of 0.2 ms or
        // less stays silent.
        if (tick % 1200L == 0L) {
            double average = measuredTicks == 0L
                    ? 0.0d
                    : (double) evaluationNanos / measuredTicks / 1_000_000.0d;
            if (average > 0.2d) {
                LOGGER.warn("AmbiEngine average tick time: {} ms", average);
            }
            // Instance counts and feature telemetry are logged only with debug logging or the
            // acoustic debug feature turned on.
            if (config.debugLog || config.featureSettings.isEnabled("ambicore:acoustic_debug")) {
                LOGGER.info("AmbiEngine active sound instances: {}", ACTIVE_SOUNDS.size());
                logFeatureTelemetry();
            }
            evaluationNanos = 0L;
            measuredTicks = 0L;
        }
    }

    private static final class RuleOutputs {
        private List<RuleOutput> value;
    }

    /**
     * Run {@code action} inside the feature guard for {@code featureId}. Honours the
     * user's enable/disable settings, records telemetry, and logs when a failure
     * disables the feature. Returns whether the action executed.
     */
    public static boolean runFeature(String featureId, Runnable action) {
        // Calls made before a config is loaded fail fast instead of reading settings.
        if (config == null) {
            throw new IllegalStateException("AmbiEngine client config is not loaded");
        }
        long start = System.nanoTime();
        FeatureGuard.Execution execution = FEATURE_GUARD.execute(
                featureId,
                config.featureSettings.isEnabled(featureId),
                action);
        // Clamped at zero so a recorded duration is never negative.
        long duration = Math.max(0L, System.nanoTime() - start);
        // Every guarded call is recorded, whether or not it ran, with the failed flag taken from
        // the execution.
        FEATURE_TELEMETRY.record(featureId, duration, execution.failure != null);
        // Logs only when the failure also changed the guard's state, so the message marks the
        // transition rather than each failure.
        if (execution.failure != null && execution.stateChanged) {
            LOGGER.error("AmbiEngine feature {} failed and was disabled", featureId, execution.failure);
            AmbiCoreDebugLog.featureTelemetry(
                    featureId,
                    FEATURE_GUARD.get(featureId).state.name(),
                    duration,
                    execution.failure.toString());
        }
        // Callers use this to tell whether the action ran; values written by the action are
        // meaningful only when it is true.
        return execution.executed;
    }

    /** Whether {@code featureId} should currently run (configured on and allowed by the guard). */
    public static boolean isFeatureEnabled(String featureId) {
        if (config == null) {
            throw new IllegalStateException("AmbiEngine client config is not loaded");
        }
        // Both the guard and the user setting must allow it, whereas featureEnabled below checks
        // only the setting.
        return FEATURE_GUARD.canRun(featureId) && config.featureSettings.isEnabled(featureId);
    }

    /** Mark a feature as unavailable, logging the reason the first time. */
    public static void markFeatureUnavailable(String featureId, String reason) {
        // A true result from markUnavailable is treated as the first report, so repeated marks
        // stay quiet.
        if (FEATURE_GUARD.markUnavailable(featureId, reason)) {
            LOGGER.warn("AmbiEngine feature {} is unavailable: {}", featureId, reason);
            AmbiCoreDebugLog.featureTelemetry(
                    featureId,
                    FEATURE_GUARD.get(featureId).state.name(),
                    0L,
                    reason);
        }
    }

    public static FeatureGuard featureGuard() {
        return FEATURE_GUARD;
    }

    public static AcousticCompositor acousticCompositor() {
        return ACOUSTIC_COMPOSITOR;
    }

    /** The acoustic tuning parameters of the loaded config. */
    public static AcousticParameters acousticParameters() {
        if (config == null) {
            throw new IllegalStateException("AmbiEngine client config is not loaded");
        }
        return config.acousticParameters;
    }

    /**
     * Unlike acousticParameters, this reads config without a check, so config must already be
     * loaded.
     */
    public static double acousticParameter(String key) {
        return config.acousticParameter(key);
    }

    public static void setAcousticParameter(String key, double value) {
        config.setAcousticParameter(key, value);
    }

    public static boolean featureEnabled(String featureId) {
        return config.featureSettings.isEnabled(featureId);
    }

    public static FeatureGuard.Status featureStatus(String featureId) {
        return FEATURE_GUARD.get(featureId);
    }

    public static void setFeatureEnabled(String featureId, boolean enabled) {
        // The guard is updated alongside the setting. Debug logging is refreshed because the
        // acoustic debug feature also switches it.
        config.setFeatureEnabled(featureId, enabled);
        FEATURE_GUARD.configure(featureId, enabled);
        setDebugLogging();
    }

    public static boolean debugLoggingEnabled() {
        return config.debugLog;
    }

    public static void setDebugLoggingEnabled(boolean enabled) {
        config.setDebugLoggingEnabled(enabled);
        setDebugLogging();
    }

    public static void resetSettings() {
        // After restoring defaults, guards, debug logging and probe rules are rebuilt in the same
        // order as init.
        config.resetToDefaults();
        configureFeatureGuards();
        setDebugLogging();
        syncProbeRules();
    }

    /**
     * Play a one-shot audible preview of a feature. Maps the feature id to the
     * matching bundled sound and plays it.
     */
    public static boolean previewAudio(String featureId) {
        // Runs under the previewed feature's own guard, so a feature the guard blocks plays
        // nothing and this returns false.
        return runFeature(featureId, () -> {
            Identifier soundId;
            SoundSource source = SoundSource.AMBIENT;
            // Defaults shared by every branch; each branch sets the id, and some also override the
            // source or volume.
            float volume = 0.30f;
            float pitch = 1.0f;
            if ("ambicore:ui_click".equals(featureId)) {
                soundId = Identifier.fromNamespaceAndPath("ambicore", "ui_click");
                source = SoundSource.UI;
                volume = UI_CLICK_VOLUME;
            } else if ("ambicore:low_health_heartbeat".equals(featureId)
                    || "ambicore:drowning_heartbeat".equals(featureId)) {
                soundId = Identifier.fromNamespaceAndPath("ambicore", "heartbeat");
                volume = 0.45f;
            } else if ("ambicore:explosion_tinnitus".equals(featureId)) {
                soundId = Identifier.fromNamespaceAndPath("ambicore", "tinnitus");
                volume = 0.28f;
            } else if ("ambicore:underwater_immersion".equals(featureId)) {
                soundId = Identifier.fromNamespaceAndPath("ambicore", "underwater_pressure");
                volume = 0.45f;
            } else if ("ambicore:chat_notification".equals(featureId)) {
                soundId = Identifier.fromNamespaceAndPath("ambicore", "notify");
                volume = CHAT_NOTIFICATION_VOLUME;
            } else {
                // Unknown ids throw inside the guarded action instead of returning, so the guard
                // receives it as that feature id's failure.
                throw new IllegalArgumentException("feature has no audio preview: " + featureId);
            }
            // Non-looping, no delay, no attenuation, relative at 0,0,0, so it plays at the
            // listener whatever the player's position.
            Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(
                    soundId, source, volume, pitch, RandomSource.create(), false, 0,
                    SoundInstance.Attenuation.NONE, 0.0d, 0.0d, 0.0d, true));
        });
    }

    /**
     * Request a temporary acoustic modifier through the feature guard. Throws if the
     * modifier API is disabled or did not run.
     */
    public static TemporaryAcousticModifierRegistry.Handle requestAcousticModifier(
            String ownerId, String path, int priority, float gainMultiplier, float lowPassGain,
            float lowPassGainHF, int durationTicks) {
        // Checked up front, so a disabled API throws a clear exception instead of returning an
        // empty handle.
        if (!isFeatureEnabled("ambicore:acoustic_modifiers")) {
            throw new IllegalStateException("AmbiEngine acoustic modifier API is disabled");
        }
        // One-element array that carries the handle out of the lambda.
        final TemporaryAcousticModifierRegistry.Handle[] handle =
                new TemporaryAcousticModifierRegistry.Handle[1];
        boolean executed = runFeature(
                "ambicore:acoustic_modifiers",
                () -> handle[0] = ACOUSTIC_MODIFIERS.request(
                        ownerId, path, priority, gainMultiplier, lowPassGain, lowPassGainHF,
                        durationTicks));
        // Covers the case where the check above passed but the guard still did not run the action.
        if (!executed) {
            throw new IllegalStateException("AmbiEngine acoustic modifier API is unavailable");
        }
        return handle[0];
    }

    public static List<AcousticModifier> activeAcousticModifiers() {
        return ACOUSTIC_MODIFIERS.activeModifiers();
    }

    /**
     * Only positioned, non-UI sounds outside the ambicore namespace whose full namespace:path id
     * is listed in soundDelayEvents count; a null sound or an unloaded config gives false.
     */
    public static boolean isConfiguredDelayedSound(SoundInstance sound) {
        return sound != null
                && config != null
                && !sound.isRelative()
                && sound.getSource() != SoundSource.UI
                && !"ambicore".equals(sound.getIdentifier().getNamespace())
                && config.soundDelayEvents.contains(sound.getIdentifier().toString());
    }

    public static int soundDelayTicks(SoundInstance sound) {
        if (!isConfiguredDelayedSound(sound)) {
            return 0;
        }
        Player player = Minecraft.getInstance().player;
        if (player == null) {
            return 0;
        }
        // Straight-line distance to the player. A sound at offset (30, 0, 40) is 50 blocks away,
        // and that distance, with the configured minimum distance and maximum ticks, yields the
        // delay.
        double dx = sound.getX() - player.getX();
        double dy = sound.getY() - player.getY();
        double dz = sound.getZ() - player.getZ();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        return SoundDelayCalculator.delayTicks(
                distance,
                config.acousticParameters.soundDelayMinDistance,
                config.acousticParameters.soundDelayMaxTicks);
    }

    /** Whether this is a delayed vanilla thunder sound. */
    public static boolean isDistantThunder(SoundInstance sound) {
        // Thunder counts only if its id is also in the configured delay list, since the delay
        // check runs first.
        return isConfiguredDelayedSound(sound)
                && "minecraft:entity.lightning_bolt.thunder".equals(sound.getIdentifier().toString());
    }

    /** Whether tinnitus is currently active. */
    public static boolean isTinnitusActive() {
        return TINNITUS.isActive();
    }

    public static float distantThunderLowPass(SoundInstance sound) {
        Player player = Minecraft.getInstance().player;
        // Returns 1.0 when no player exists.
        if (player == null) {
            return 1.0f;
        }
        double dx = sound.getX() - player.getX();
        double dy = sound.getY() - player.getY();
        double dz = sound.getZ() - player.getZ();
        return SoundDelayCalculator.distantThunderLowPassHF(
                Math.sqrt(dx * dx + dy * dy + dz * dz),
                config.acousticParameters.soundDelayMinDistance);
    }

    /** Trigger tinnitus from the vanilla explosion/firework explosion sound requests. */
    public static void onSoundInstanceRequested(SoundInstance sound) {
        // Filters on the path alone before any other work; the prefix match accepts every path
        // starting with the firework blast prefix.
        String path = sound.getIdentifier().getPath();
        if (!"entity.generic.explode".equals(path)
                && !path.startsWith("entity.firework_rocket.blast")) {
            return;
        }
        Player player = Minecraft.getInstance().player;
        // Listener-relative, UI and the mod's own sounds are ignored.
        if (player == null
                || sound.isRelative()
                || sound.getSource() == SoundSource.UI
                || "ambicore".equals(sound.getIdentifier().getNamespace())) {
            return;
        }
        double dx = sound.getX() - player.getX();
        double dy = sound.getY() - player.getY();
        double dz = sound.getZ() - player.getZ();
        // The threshold is strict: with a distance setting of 8, an explosion 7.9 blocks away
        // triggers and one exactly 8 away does not.
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Only explosions within the configured distance cause tinnitus.
        if (distance >= config.acousticParameters.explosionTinnitusDistance) {
            return;
        }
        runFeature("ambicore:explosion_tinnitus", () -> {
            // The sound plays only when trigger returns true, which the state machine decides
            // using the duration and cooldown passed in.
            if (TINNITUS.trigger(
                    config.acousticParameters.tinnitusDurationTicks,
                    config.acousticParameters.tinnitusCooldownTicks)) {
                playTinnitus();
            }
        });
    }

    private static void playTinnitus() {
        // Same fixed volume as the tinnitus preview, played at the listener.
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(
                Identifier.fromNamespaceAndPath("ambicore", "tinnitus"),
                SoundSource.AMBIENT, 0.28f, 1f, RandomSource.create(), false, 0,
                SoundInstance.Attenuation.NONE, 0.0d, 0.0d, 0.0d, true));
    }

    /** The current per-extension volume (percent) for {@code namespace}. */
    public static float extensionVolumePercent(String namespace) {
        if (config == null) {
            throw new IllegalStateException("AmbiEngine client config is not loaded");
        }
        return config.extensionVolumePercent(namespace);
    }

    public static void setExtensionVolumePercent(String namespace, float percent) {
        if (config == null) {
            throw new IllegalStateException("AmbiEngine client config is not loaded");
        }
        config.setExtensionVolumePercent(namespace, percent);
    }

    private static void configureFeatureGuards() {
        // Applies each catalog feature's user setting to the guard; ids outside the catalog are
        // not touched here.
        for (FeatureDescriptor descriptor : FeatureCatalog.all()) {
            FEATURE_GUARD.configure(
                    descriptor.id,
                    config.featureSettings.isEnabled(descriptor.id));
        }
    }

    /**
     * Apply each extension namespace's user volume multiplier to its outputs before the
     * client runtime starts or stops sounds.
     */
    private static List<RuleOutput> applyExtensionVolumes(List<RuleOutput> outputs) {
        // Fetched once per call, so all outputs of one tick use the same mixer.
        ExtensionVolumeMixer mixer = config.extensionVolumeMixer();
        List<RuleOutput> scaled = new ArrayList<>(outputs.size());
        for (RuleOutput output : outputs) {
            String namespace = ExtensionVolumeMixer.namespaceOf(output.id);
            float volume = mixer.volumeFor(namespace);
            // Unity volume keeps the original object. Otherwise a copy scales both outputVolume
            // and targetVolume and keeps every other field; a multiplier of 0.5 turns 0.8 and 1.0
            // into 0.4 and 0.5.
            if (volume == 1f) {
                scaled.add(output);
                continue;
            }
            scaled.add(new RuleOutput(
                    output.id,
                    output.soundId,
                    output.wantsInstance,
                    output.active,
                    output.outputVolume * volume,
                    output.targetVolume * volume,
                    output.silenceReason,
                    output.group,
                    output.groupWinner));
        }
        return scaled;
    }

    /** Log per-feature execution telemetry (debug logging / acoustic-debug only). */
    private static void logFeatureTelemetry() {
        // One entry per feature with telemetry, combining its guard state with total time and its
        // call, failure and peak counts.
        for (Map.Entry<String, FeatureTelemetry.Snapshot> entry
                : FEATURE_TELEMETRY.snapshot().entrySet()) {
            FeatureGuard.Status status = FEATURE_GUARD.get(entry.getKey());
            FeatureTelemetry.Snapshot snapshot = entry.getValue();
            AmbiCoreDebugLog.featureTelemetry(
                    entry.getKey(),
                    status.state.name(),
                    snapshot.totalNanos,
                    "calls=" + snapshot.executions
                            + ";failures=" + snapshot.failures
                            + ";maxNanos=" + snapshot.maxNanos);
        }
    }

    private static void setDebugLogging() {
        // Either the debugLog setting or the acoustic debug feature turns the debug log on.
        AmbiCoreDebugLog.setEnabled(config.debugLog
                || config.featureSettings.isEnabled("ambicore:acoustic_debug"));
    }

    public static String acousticDebugRuleState() {
        // One pipe-separated entry per rule from the last tick's outputs. Order follows the
        // HashMap and is not stable, and the result is empty before any evaluation or after
        // teardown.
        StringBuilder state = new StringBuilder();
        for (RuleOutput output : CURRENT_OUTPUTS.values()) {
            if (state.length() > 0) {
                state.append('|');
            }
            state.append(output.id)
                    .append(":active=").append(output.active)
                    .append(",target=").append(output.targetVolume)
                    .append(",fader=").append(output.outputVolume)
                    .append(",group=").append(output.group == null ? "" : output.group)
                    .append(",groupWinner=").append(output.groupWinner)
                    .append(",state=").append(output.silenceReason);
        }
        return state.toString();
    }

    public static String acousticDebugGuardState() {
        // Lists every catalog feature as id=STATE in catalog order, separated by pipes.
        StringBuilder state = new StringBuilder();
        for (FeatureDescriptor descriptor : FeatureCatalog.all()) {
            if (state.length() > 0) {
                state.append('|');
            }
            state.append(descriptor.id)
                    .append('=')
                    .append(FEATURE_GUARD.get(descriptor.id).state.name());
        }
        return state.toString();
    }

    /**
     * Mode from the last update; a change zeroes the countdown so the new mode beats at once.
     */
    private static PlayerAudioEffects.Mode heartbeatMode = PlayerAudioEffects.Mode.NONE;

    /**
     * Ticks left to wait before the next beat; 0 means beat on the next tick with an active mode.
     */
    private static int heartbeatTicksRemaining;

    /**
     * Whether the previous tick saw a dead player; used to log the death breadcrumb once.
     */
    private static boolean playerWasDead;

    /**
     * Drive low-health and drowning heartbeat one-shots from the current player state.
     * The interval between beats follows the heartbeat pitch.
     */
    private static void updatePlayerAudio(Minecraft minecraft, Player player) {
        // The lambdas only set a flag, so runFeature acts as a gate check that also records
        // telemetry; each mode is allowed only if its action actually ran.
        boolean[] health = new boolean[1];
        boolean[] drowning = new boolean[1];
        boolean lowHealthEnabled = runFeature(
                "ambicore:low_health_heartbeat",
                () -> health[0] = true);
        boolean drowningEnabled = runFeature(
                "ambicore:drowning_heartbeat",
                () -> drowning[0] = true);
        PlayerAudioEffects.State state = PLAYER_AUDIO_EFFECTS.update(
                player.getHealth(),
                player.getAirSupply(),
                config.acousticParameters.healthThreshold,
                config.acousticParameters.drowningAirThreshold,
                lowHealthEnabled && health[0],
                drowningEnabled && drowning[0],
                player.isAlive());
        // On a mode switch, such as low health to drowning, the countdown is zeroed and the new
        // heartbeat plays this tick.
        if (state.mode != heartbeatMode) {
            heartbeatMode = state.mode;
            heartbeatTicksRemaining = 0;
        }
        if (state.mode == PlayerAudioEffects.Mode.NONE) {
            heartbeatTicksRemaining = 0;
            return;
        }
        // Counts down the interval set below. Pitch 1.0 sets 20, which takes the next 20 ticks to
        // reach zero, so the next beat plays 21 ticks after this one.
        if (heartbeatTicksRemaining > 0) {
            heartbeatTicksRemaining -= 1;
            return;
        }
        // Drowning beats are guarded by the drowning feature; any other active mode uses the
        // low-health feature.
        String featureId = state.mode == PlayerAudioEffects.Mode.DROWNING
                ? "ambicore:drowning_heartbeat"
                : "ambicore:low_health_heartbeat";
        runFeature(featureId, () -> {
            AudioBreadcrumbs.mark("heartbeat play mode=" + state.mode);
            // The instance is kept so stopHeartbeat can cut it off on a world change or leave.
            heartbeatSound = new SimpleSoundInstance(
                    Identifier.fromNamespaceAndPath("ambicore", "heartbeat"),
                    SoundSource.AMBIENT, state.volume * HEARTBEAT_VOLUME_MULTIPLIER, state.pitch, RandomSource.create(),
                    false, 0, SoundInstance.Attenuation.NONE, 0.0d, 0.0d, 0.0d, true);
            minecraft.getSoundManager().play(heartbeatSound);
        });
        // Higher pitch means faster beats, at least 6 ticks apart.
        heartbeatTicksRemaining = Math.max(6, Math.round(20.0f / state.pitch));
    }

    private static void stopHeartbeat(Minecraft minecraft) {
        // Only the most recent beat instance is tracked and stopped.
        if (heartbeatSound != null) {
            minecraft.getSoundManager().stop(heartbeatSound);
            heartbeatSound = null;
        }
    }

    /**
     * Manage the looping underwater-pressure sound while the player is submerged
     * (start it when submerged, stop it when they surface).
     */
    private static void updateUnderwaterPressureSound(Minecraft minecraft, Player player) {
        boolean[] submerged = new boolean[1];
        // The loop requires the feature to run and the player to be submerged; a skipped check
        // counts as not submerged.
        boolean executed = runFeature(
                "ambicore:underwater_immersion",
                () -> submerged[0] = AmbiAPI.isPlayerSubmerged(player));
        underwaterPressureActive = executed && submerged[0];
        if (!underwaterPressureActive) {
            stopUnderwaterPressureSound(minecraft);
            return;
        }
        // At most one loop exists; once playing it is left alone until the player surfaces.
        if (underwaterPressureSound != null) {
            return;
        }
        SoundEvent event = SoundEvent.createVariableRangeEvent(
                Identifier.fromNamespaceAndPath("ambicore", "underwater_pressure"));
        // This handle ties the instance's end to the shared flag and fixes its volume at 0.45,
        // instead of reading rule outputs.
        underwaterPressureSound = new AmbientLoopSound(event, player, new AmbientLoopSound.Handle() {
            @Override
            public boolean isFinished() {
                return !underwaterPressureActive;
            }

            @Override
            public float outputVolume() {
                return 0.45f;
            }
        });
        AudioBreadcrumbs.mark("underwater pressure loop starting");
        minecraft.getSoundManager().play(underwaterPressureSound);
    }

    private static void stopUnderwaterPressureSound(Minecraft minecraft) {
        // Cleared first so the handle reports finished even when no instance is held.
        underwaterPressureActive = false;
        if (underwaterPressureSound != null) {
            AudioBreadcrumbs.mark("underwater pressure loop stopping");
            underwaterPressureSound.stopAndSilence();
            minecraft.getSoundManager().stop(underwaterPressureSound);
            underwaterPressureSound = null;
        }
    }

    /** Play one UI click, alternating the two bundled variants across calls. */
    public static boolean playUiClick() {
        return runFeature("ambicore:ui_click", () -> {
            // The toggle flips only inside the guarded action, so clicks the guard skips do not
            // change which variant plays next.
            String soundName = nextUiClickUsesSecondSound
                    ? "ui_click2"
                    : "ui_click";
            nextUiClickUsesSecondSound = !nextUiClickUsesSecondSound;
            Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(
                    Identifier.fromNamespaceAndPath("ambicore", soundName),
                    SoundSource.UI, UI_CLICK_VOLUME, 1f, RandomSource.create(), false, 0,
                    SoundInstance.Attenuation.NONE, 0.0d, 0.0d, 0.0d, true));
        });
    }

    public static void onIncomingChat() {
        // Same notify sound as the durability alert, at pitch 1 and the chat volume.
        runFeature("ambicore:chat_notification", () -> playNotification(1f, CHAT_NOTIFICATION_VOLUME));
    }

    /**
     * Sample the durability of held and armour items and play a low notification note
     * when the durability alert state fires.
     */
    private static void updateDurabilityNotification(Player player) {
        // All sampling runs inside the guard, including the Mending lookup, which throws if the
        // level's enchantment registry lacks it.
        runFeature("ambicore:low_durability", () -> {
            List<DurabilityAlertState.Sample> samples = new ArrayList<>(6);
            Registry<Enchantment> enchantments =
                    player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            Holder<Enchantment> mending = enchantments.get(Enchantments.MENDING)
                    .orElseThrow(() -> new IllegalStateException("Mending enchantment is unavailable"));
            // Main hand, off hand, then each armour slot, keyed armor_ plus the slot's serialized
            // name.
            addDurabilitySample(samples, "mainhand", player.getMainHandItem(), mending);
            addDurabilitySample(samples, "offhand", player.getOffhandItem(), mending);
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (slot.isArmor()) {
                    addDurabilitySample(
                            samples,
                            "armor_" + slot.getSerializedName(),
                            player.getItemBySlot(slot),
                            mending);
                }
            }
            // A true result plays the notify sound at pitch 0.82 rather than the chat pitch of 1.
            if (DURABILITY_ALERT.update(
                    samples,
                    config.acousticParameters.durabilityWarningPercent,
                    config.acousticParameters.durabilityResetPercent)) {
                playNotification(0.82f, NOTIFICATION_VOLUME);
            }
        });
    }

    private static void addDurabilitySample(List<DurabilityAlertState.Sample> samples, String slot,
            ItemStack stack, Holder<Enchantment> mending) {
        // Empty, non-damageable and zero-max-damage items are skipped, which also keeps the
        // division below from dividing by zero.
        if (stack.isEmpty() || !stack.isDamageableItem() || stack.getMaxDamage() <= 0) {
            return;
        }
        boolean hasMending = EnchantmentHelper.getItemEnchantmentLevel(mending, stack) > 0;
        // Remaining durability in percent: max 250 with damage 200 gives 100 * 50 / 250 = 20.
        float durabilityPercent =
                100.0f * (stack.getMaxDamage() - stack.getDamageValue()) / stack.getMaxDamage();
        samples.add(new DurabilityAlertState.Sample(slot, stack, durabilityPercent, hasMending));
    }

    private static void playNotification(float pitch, float volume) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(
                Identifier.fromNamespaceAndPath("ambicore", "notify"),
                SoundSource.AMBIENT, volume, pitch, RandomSource.create(),
                false, 0, SoundInstance.Attenuation.NONE, 0.0d, 0.0d, 0.0d, true));
    }

    /**
     * Translate the {@code devProbe} config flag into AmbiEngine probe rules. When
     * enabled it sets up a known-good loop (to verify the sound pipeline) and a
     * deliberately-missing sound (to verify the missing-sound path); cleared otherwise.
     */
    private static void syncProbeRules() {
        // Always published, so an empty list clears the probes when devProbe is off.
        List<RuleSpec> probes = new ArrayList<RuleSpec>();
        if (config.devProbe) {
            // The known-good probe uses the vanilla underwater ambient loop's registry id.
            Identifier vanillaLoop = BuiltInRegistries.SOUND_EVENT.getKey(SoundEvents.AMBIENT_UNDERWATER_LOOP);
            // Both probes share an always-true condition, one-tick stability and the same volume
            // and fade rates, so they differ only in id and sound.
            probes.add(RuleSpec.builder("ambicore:dev_loop")
                    .sound(vanillaLoop.toString())
                    .stabilityTicks(1)
                    .volume(0.20f)
                    .fadePerTick(0.008f, 0.008f)
                    .when(context -> true)
                    .build());
            probes.add(RuleSpec.builder("ambicore:missing_probe")
                    .sound("ambicore:does_not_exist")
                    .stabilityTicks(1)
                    .volume(0.20f)
                    .fadePerTick(0.008f, 0.008f)
                    .when(context -> true)
                    .build());
        }
        AmbiAPI.setProbeRules(probes);
    }

    private static void reconcileSounds(Minecraft minecraft, Player player, List<RuleOutput> outputs) {
        // Ids seen this tick, including those wanting no instance; any active entry missing from
        // this set is stopped afterwards.
        Set<String> needed = new HashSet<String>();
        for (RuleOutput output : outputs) {
            needed.add(output.id);
            AmbientLoopSound sound = ACTIVE_SOUNDS.get(output.id);
            // A rule that wants no instance or has no sound loses any instance it had.
            if (!output.wantsInstance || output.soundId == null) {
                stopSound(minecraft, output.id, sound);
                continue;
            }
            // Existing instances keep running; their volume tracks CURRENT_OUTPUTS through the
            // handle instead of being replaced.
            if (sound == null) {
                Identifier id = parseId(output.soundId);
                WeighedSoundEvents events = minecraft.getSoundManager().getSoundEvent(id);
                SoundEvent soundEvent = BuiltInRegistries.SOUND_EVENT.getOptional(id).orElse(null);
                // Needs both a registered SoundEvent and a sound-manager entry with positive
                // weight. Otherwise nothing is created and the lookup is retried next tick, with
                // the warning logged only the first time per id.
                if (soundEvent == null || events == null || events.getWeight() <= 0) {
                    if (MISSING_SOUNDS.add(output.soundId)) {
                        LOGGER.warn("missing sound {}", output.soundId);
                    }
                    continue;
                }
                // The handle captures the id: it reports finished once the id leaves either map,
                // and reads its volume fresh from the current outputs, 0 if absent.
                sound = new AmbientLoopSound(soundEvent, player, new AmbientLoopSound.Handle() {
                    @Override
                    public boolean isFinished() {
                        return !ACTIVE_SOUNDS.containsKey(output.id) || !CURRENT_OUTPUTS.containsKey(output.id);
                    }

                    @Override
                    public float outputVolume() {
                        RuleOutput current = CURRENT_OUTPUTS.get(output.id);
                        return current == null ? 0.0f : current.outputVolume;
                    }
                });
                ACTIVE_SOUNDS.put(output.id, sound);
                minecraft.getSoundManager().play(sound);
            }
        }

        // Instances whose rules vanished from this tick's outputs are silenced, stopped and
        // removed.
        Iterator<Map.Entry<String, AmbientLoopSound>> iterator = ACTIVE_SOUNDS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AmbientLoopSound> entry = iterator.next();
            if (!needed.contains(entry.getKey())) {
                entry.getValue().stopAndSilence();
                minecraft.getSoundManager().stop(entry.getValue());
                iterator.remove();
            }
        }
    }

    private static Identifier parseId(String id) {
        // Requires exactly one colon with text on both sides: ambicore:heartbeat splits into two
        // parts, while :x, x: and a:b:c throw.
        int separator = id.indexOf(':');
        if (separator <= 0 || separator == id.length() - 1 || separator != id.lastIndexOf(':')) {
            throw new IllegalArgumentException("Invalid sound id: " + id);
        }
        return AmbiAPI.id(id.substring(0, separator), id.substring(separator + 1));
    }

    private static void stopSound(Minecraft minecraft, String id, AmbientLoopSound sound) {
        // Does nothing for a rule that never had an instance.
        if (sound == null) {
            return;
        }
        sound.stopAndSilence();
        minecraft.getSoundManager().stop(sound);
        ACTIVE_SOUNDS.remove(id);
    }

    private static void releaseAllSounds(Minecraft minecraft) {
        for (AmbientLoopSound sound : ACTIVE_SOUNDS.values()) {
            sound.stopAndSilence();
            minecraft.getSoundManager().stop(sound);
        }
        ACTIVE_SOUNDS.clear();
        // The outputs are cleared too, so any instance the sound manager still holds reads as
        // finished at volume 0.
        CURRENT_OUTPUTS.clear();
    }
}

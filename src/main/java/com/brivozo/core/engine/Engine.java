package com.brivozo.core.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The generic engine. {@link #tick(long, ContextView, boolean, int, GlobalKnobs, ConfigValues)}
 * advances it one step.
 *
 * <p><b>Generic by construction.</b> The engine reasons over {@link RuleSpec}s provided at runtime
 * — there are no hardcoded rules here. What this engine supplies is the machinery: stability
 * (hysteresis) so transient state changes don't churn audio, ducking, mutual exclusion so only one
 * rule per group is audible, an indoor baseline, and a music gate with a restore delay.
 *
 * <p>The engine uses no Minecraft types; it is driven entirely from a {@link ContextView}.
 *
 * <p><b>Abuse resistance.</b> A throwing condition or volume-scale sensor faults only its own rule
 * (reported once, silenced); the rest keep evaluating. One-shots re-schedule by consuming the
 * seeded RNG whether or not their condition holds.
 */
public final class Engine {

    /** Output volume at or below which a rule no longer wants a playing instance. */
    public static final float SILENCE = 0.0001f;
    /** Upper bound for per-rule gains. */
    public static final float MAX_RULE_GAIN = 3.0f;

    /**
     * Insertion-ordered: tick outputs follow this order, which syncRules sets to the order of the
     * spec list.
     */
    private final Map<String, RuntimeRule> rules = new LinkedHashMap<>();
    /**
     * Insertion-ordered, so one-shots draw from the shared RNG in a fixed order and a seed
     * reproduces the same schedule.
     */
    private final Map<String, OneShotState> oneShots = new LinkedHashMap<>();
    /**
     * One RNG is shared by all one-shots. Each span() draw consumes from it, so adding or removing
     * a one-shot shifts every later draw.
     */
    private final Random random;

    /**
     * Never null: a no-op listener stands in, so callbacks need no null checks.
     */
    private EngineListener listener = new EngineListener() {};

    private boolean suppressing;
    /**
     * -1 means no restore window is queued; otherwise this is the tick at which music may come
     * back.
     */
    private long restoreBlockedUntil = -1;

    public Engine(long oneShotSeed) { this.random = new Random(oneShotSeed); }

    public void setListener(EngineListener listener) {
        this.listener = listener == null ? new EngineListener() {} : listener;
    }

    // ---------------------------------------------------------------- bookkeeping

    /**
     * Install (or hot-reload) the full rule set, keyed by id so a hot swap preserves fade
     * position, stability and rising-edge timing of rules that survive the swap. Removed rules
     * vanish; new ones start silent. The whole list is validated before any state is touched, so
     * a bad call can never half-swap the set.
     */
    public void syncRules(List<RuleSpec> specs) {
        if (specs == null) throw new IllegalArgumentException("rules must not be null");
        Set<String> seen = new HashSet<>();
        for (RuleSpec spec : specs) {
            if (spec == null || !seen.add(spec.id)) throw new IllegalArgumentException("null or duplicate rule");
        }
        Map<String, RuntimeRule> next = new LinkedHashMap<>();
        for (RuleSpec spec : specs) {
            RuntimeRule existing = rules.get(spec.id);
            if (existing == null) {
                existing = new RuntimeRule(spec);
            } else {
                existing.spec = spec; // identity/state survive; the contract can change under them
            }
            next.put(spec.id, existing);
        }
        // Rebuilding from next drops removed ids and puts survivors into the new list order.
        rules.clear();
        rules.putAll(next);
    }

    /** Install (or hot-reload) the one-shot set, preserving the cadence state of survivors. */
    public void syncOneShots(List<OneShotSpec> specs) {
        if (specs == null) throw new IllegalArgumentException("one-shots must not be null");
        Set<String> seen = new HashSet<>();
        for (OneShotSpec spec : specs) {
            if (spec == null || !seen.add(spec.id)) throw new IllegalArgumentException("null or duplicate one-shot");
        }
        Map<String, OneShotState> next = new LinkedHashMap<>();
        for (OneShotSpec spec : specs) {
            OneShotState existing = oneShots.get(spec.id);
            if (existing == null) {
                existing = new OneShotState(spec);
            } else {
                existing.spec = spec;
            }
            next.put(spec.id, existing);
        }
        oneShots.clear();
        oneShots.putAll(next);
    }

    public void setRuleVolume(String ruleId, float volume) {
        RuntimeRule rule = rules.get(ruleId);
        // Unknown ids are ignored. NaN, infinite or non-positive volumes become 0, and gains are
        // capped at MAX_RULE_GAIN.
        if (rule != null) rule.configVolume = gainOrZero(volume);
    }

    public void setRuleEnabled(String ruleId, boolean enabled) {
        RuntimeRule rule = rules.get(ruleId);
        if (rule != null) rule.configEnabled = enabled;
    }

    public void setIntensity(String ruleId, float intensity) {
        RuntimeRule rule = rules.get(ruleId);
        // Intensity is clamped into 0..1; NaN, infinite or non-positive values become 0.
        if (rule != null) rule.intensity = unitOrZero(intensity);
    }

    /** Reset fades, stability and the music gate; faults are kept (a broken rule stays broken). */
    public void resetFades() {
        for (RuntimeRule rule : rules.values()) {
            rule.fader.reset();
            // Stability is forced off here without noteEdge, so no onDeactivated fires even for
            // rules that were active. One-shot schedules are left untouched.
            rule.stability.force(false);
            rule.activatedAtTick = 0;
        }
        suppressing = false;
        restoreBlockedUntil = -1;
    }

    // ---------------------------------------------------------------- the tick

    /**
     * Advance the engine one tick.
     *
     * <p>Outputs come back in {@code rules} registration order.
     *
     * @param tick              monotonic clock the music gate's restore delay is measured against
     * @param context           the player's current context view
     * @param evaluateRules     {@code false}: outputs still fade toward the current targets but no
     *                          condition is re-sampled, stability is frozen and no one-shot runs
     * @param stabilityElapsed  ticks since the previous evaluation (values below 1 count as 1)
     * @param global            global knobs
     * @param config            optional config overrides; may be null
     */
    public EvaluationResult tick(long tick, ContextView context, boolean evaluateRules, int stabilityElapsed,
                                 GlobalKnobs global, ConfigValues config) {
        if (context == null || global == null) throw new IllegalArgumentException("context and global knobs are required");
        List<RuntimeRule> all = new ArrayList<>(rules.values());
        int count = all.size();
        // A gap of 0 or less still advances stability by one tick.
        int elapsed = Math.max(1, stabilityElapsed);
        boolean[] configEnabled = new boolean[count];

        // 1. Stability: a rule's audibility changes only after its condition has held for the
        //    configured window. Frozen rules keep their stability bit untouched.
        for (int i = 0; i < count; i++) {
            RuntimeRule rule = all.get(i);
            // config may override the enabled flag; the rule's own flag is the fallback.
            configEnabled[i] = config == null ? rule.configEnabled : config.ruleEnabled(rule.spec.id, rule.configEnabled);
            if (rule.disabled || !configEnabled[i]) {
                if (evaluateRules) { // a disabled rule decays toward inactive
                    boolean was = rule.stability.stable();
                    rule.stability.observe(false, rule.spec.stabilityOnTicks, rule.spec.stabilityOffTicks, elapsed);
                    noteEdge(rule, was);
                }
                continue;
            }
            // Frozen: enabled rules keep their stability bit and activation tick.
            if (!evaluateRules) continue;
            boolean desired;
            try {
                desired = rule.spec.condition.test(context);
            } catch (RuntimeException error) {
                // The fault silences this rule from now on; the other rules in this loop still
                // evaluate.
                fault(rule, error);
                continue;
            }
            boolean was = rule.stability.stable();
            rule.stability.observe(desired, rule.spec.stabilityOnTicks, rule.spec.stabilityOffTicks, elapsed);
            // Only the rising edge stamps the activation tick, which better() uses to prefer the
            // newer of two equal-priority rules.
            if (!was && rule.stability.stable()) rule.activatedAtTick = tick;
            noteEdge(rule, was);
        }

        // 2. Mutual exclusion: among stable rules sharing a group, exactly one wins it
        //    (priority, then activation tick, then registration order — deterministic).
        Map<String, Integer> winners = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            RuntimeRule rule = all.get(i);
            // Only stable, enabled, unfaulted rules compete; ungrouped rules never enter winners.
            if (!rule.stability.stable() || !configEnabled[i] || rule.disabled) continue;
            String group = rule.spec.group;
            if (group == null || group.isEmpty()) continue;
            Integer current = winners.get(group);
            if (current == null || better(rule, all.get(current))) winners.put(group, i);
        }

        // 3. Ducking: each audible source ducks every other rule its targets match; the lowest
        //    factor wins.
        float[] factor = new float[count];
        Arrays.fill(factor, 1.0f);
        for (int i = 0; i < count; i++) {
            RuntimeRule source = all.get(i);
            // Only audible rules (ungrouped ones or their group's winner) duck others; group
            // losers duck nothing.
            if (!isAudibleCandidate(all, i, winners, configEnabled)) continue;
            for (int d = 0; d < source.spec.duckTargets.length; d++) {
                for (int j = 0; j < count; j++) {
                    // A rule never ducks itself, even when its own id matches one of its patterns.
                    if (i == j) continue;
                    if (PatternMatch.matches(source.spec.duckTargets[d], all.get(j).spec.id)
                            && source.spec.duckFactors[d] < factor[j]) {
                        factor[j] = source.spec.duckFactors[d];
                    }
                }
            }
        }

        // 4. Target volumes + fader stepping, per rule in registration order.
        List<RuleOutput> outputs = new ArrayList<>(count);
        boolean wantMute = false;
        for (int i = 0; i < count; i++) {
            RuntimeRule rule = all.get(i);
            boolean groupWinner = isAudibleCandidate(all, i, winners, configEnabled);
            // A rule's own indoorMultiplier replaces the global indoor factor; outdoors the factor
            // is 1.
            float indoor = context.isIndoor()
                    ? (rule.spec.indoorMultiplier == null ? global.indoorFactor : rule.spec.indoorMultiplier)
                    : 1.0f;
            // Config volume goes through gainOrZero, so it lands in 0..MAX_RULE_GAIN, as with
            // setRuleVolume.
            float configuredVolume = config == null ? rule.configVolume
                    : gainOrZero(config.volume(rule.spec.id, rule.configVolume));
            float target;
            String reason;
            // The checks run in this order, so the reason is the first that applies; a faulted
            // rule reports its fault even when it is also config-off.
            if (rule.disabled) {
                target = 0.0f; reason = "fault:" + rule.fault;
            } else if (!configEnabled[i]) {
                target = 0.0f; reason = "config-off";
            } else if (!rule.stability.stable()) {
                target = 0.0f; reason = "inactive";
            } else if (!groupWinner) {
                target = 0.0f; reason = "group-lost";
            } else if (rule.spec.soundId == null) {
                target = 0.0f; reason = "no-sound";
            } else {
                float scale = 1.0f;
                if (rule.spec.volumeScaleSensor != null) {
                    try {
                        scale = unitOrZero((float) context.score(rule.spec.volumeScaleSensor));
                    } catch (RuntimeException error) {
                        fault(rule, error);
                        target = 0.0f; reason = "fault:" + rule.fault;
                        // After a sensor fault the fader still steps toward 0 on this tick, so the
                        // output fades out instead of jumping.
                        outputs.add(new RuleOutput(rule.spec.id, rule.spec.soundId, false, false,
                                rule.fader.step(0.0f, rule.spec.fadeInPerTick, rule.spec.fadeOutPerTick), 0.0f, reason,
                                rule.spec.group, false));
                        continue;
                    }
                }
                // Example: base 1.0, master 1.0, config 1.0, indoor 0.3, intensity 1.0, duck 0.5
                // and scale 1.0 give 0.15. The fader bounds the target to 0..3.
                target = rule.spec.baseVolume * global.master * configuredVolume * indoor
                        * rule.intensity * factor[i] * scale;
                reason = "ok";
            }
            float output = rule.fader.step(target, rule.spec.fadeInPerTick, rule.spec.fadeOutPerTick);
            // An instance stays wanted while the faded volume is above SILENCE, so a rule that
            // lost its group or went inactive keeps playing through its fade-out.
            boolean wants = rule.spec.soundId != null && output > SILENCE;
            // Only audible rules mute music; a stable group loser with muteMusic does not.
            if (groupWinner && rule.spec.muteMusic && configEnabled[i]) wantMute = true;
            outputs.add(new RuleOutput(rule.spec.id, rule.spec.soundId, wants,
                    groupWinner && rule.stability.stable() && !rule.disabled && configEnabled[i],
                    output, target, reason, rule.spec.group, rule.spec.group != null
                    && !rule.spec.group.isEmpty() && groupWinner));
        }

        // 5. Music gate with hysteresis: suppressing starts immediately; restoring waits until the
        //    restore window elapses with no muting rule, and any muting rule cancels the window.
        if (wantMute) {
            restoreBlockedUntil = -1; // music rules cancel any queued restore
        } else if (suppressing && restoreBlockedUntil < 0) {
            // The window is queued once, on the first quiet tick after suppression; later quiet
            // ticks do not push it back. Example: delay 40 queued at tick 100 keeps music
            // suppressed through 139 and releases it at 140. A delay of 0 releases it on the same
            // tick.
            restoreBlockedUntil = tick + global.musicRestoreDelayTicks;
        }
        boolean musicSuppressed = wantMute
                || (restoreBlockedUntil >= 0 && tick < restoreBlockedUntil);
        // Clearing the expired window lets a later suppression queue a fresh one.
        if (!musicSuppressed && restoreBlockedUntil >= 0 && tick >= restoreBlockedUntil) {
            restoreBlockedUntil = -1;
        }
        // Edges compare against last tick's state, so each fires exactly once per transition.
        boolean rising = musicSuppressed && !suppressing;
        boolean falling = !musicSuppressed && suppressing;
        suppressing = musicSuppressed;

        // 6. One-shots: independent cadence + seeded spacing, scheduled whether or not their
        //    condition currently holds so conditions never change *when* others could fire.
        List<OneShotFire> fires = new ArrayList<>();
        // When frozen, one-shots neither fire nor draw from the RNG, and their nextTick stays put.
        if (evaluateRules) {
            for (OneShotState state : oneShots.values()) {
                if (state.disabled) continue;
                // A new one-shot's first check is scheduled one span ahead, not on the current
                // tick.
                if (state.nextTick < 0) state.nextTick = tick + span(state.spec);
                if (tick < state.nextTick) continue;
                try {
                    if (state.spec.condition.test(context)) {
                        fires.add(new OneShotFire(state.spec.id, state.spec.soundId, state.spec.volume));
                    }
                    state.nextTick = tick + span(state.spec); // always re-draw: cadence independent
                } catch (RuntimeException error) {
                    // The disabled flag lives in the state object, which syncOneShots keeps for
                    // surviving ids, so a failed one-shot stays off across reloads.
                    state.disabled = true;
                    listener.onRuleFault(state.spec.id, error);
                }
            }
        }

        return new EvaluationResult(outputs, fires, musicSuppressed, rising, falling);
    }

    private void fault(RuntimeRule rule, RuntimeException error) {
        rule.disabled = true;
        // Only the exception's simple class name is kept; it becomes the "fault:<type>" reason.
        rule.fault = error.getClass().getSimpleName();
        boolean was = rule.stability.stable();
        // Forcing inactive and then noting the edge sends onDeactivated only if the rule was
        // active.
        rule.stability.force(false);
        noteEdge(rule, was);
        // Reported once per rule; resetFades and syncRules keep this flag.
        if (!rule.faultReported) {
            rule.faultReported = true;
            listener.onRuleFault(rule.spec.id, error);
        }
    }

    private void noteEdge(RuntimeRule rule, boolean was) {
        boolean now = rule.stability.stable();
        if (!was && now) {
            listener.onActivated(rule.spec.id);
        } else if (was && !now) {
            listener.onDeactivated(rule.spec.id);
        }
    }

    private int span(OneShotSpec spec) {
        // Widened to long so max - min + 1 cannot overflow int. Example: min 20 and max 60 give
        // width 41 and a span of 20..60 inclusive.
        long width = (long) spec.maxIntervalTicks - spec.minIntervalTicks + 1;
        // Equal bounds return min without consuming the RNG.
        if (width <= 1) return spec.minIntervalTicks;
        return spec.minIntervalTicks + random.nextInt((int) width);
    }

    // ---------------------------------------------------------------- selection helpers

    /** Strict ordering: priority, then activation tick, then registration order. */
    private static boolean better(RuntimeRule candidate, RuntimeRule current) {
        if (candidate.spec.priority != current.spec.priority) {
            return candidate.spec.priority > current.spec.priority;
        }
        // Later wins on both tie-breaks: a rule that activated more recently takes over an
        // equal-priority group.
        if (candidate.activatedAtTick != current.activatedAtTick) {
            return candidate.activatedAtTick > current.activatedAtTick;
        }
        return candidate.spec.registrationOrder > current.spec.registrationOrder;
    }

    private static boolean isAudibleCandidate(List<RuntimeRule> all, int index,
                                              Map<String, Integer> winners, boolean[] configEnabled) {
        RuntimeRule rule = all.get(index);
        if (!rule.stability.stable() || !configEnabled[index] || rule.disabled) return false;
        String group = rule.spec.group;
        if (group == null || group.isEmpty()) return true;
        Integer winner = winners.get(group);
        // winner is an Integer; comparing it with == against the int index unboxes it, so values
        // are compared, not references.
        return winner != null && winner == index;
    }

    private static float unitOrZero(float value) {
        // NaN, infinities and values at or below 0 become 0; the rest are capped at 1.
        return Float.isNaN(value) || Float.isInfinite(value) || value <= 0 ? 0 : Math.min(1, value);
    }

    private static float gainOrZero(float value) {
        // Same as unitOrZero, but capped at MAX_RULE_GAIN so volumes can boost up to 3x.
        return Float.isNaN(value) || Float.isInfinite(value) || value <= 0
                ? 0 : Math.min(MAX_RULE_GAIN, value);
    }
}

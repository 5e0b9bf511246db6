package com.brivozo.core.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Result of one engine tick: per-rule outputs, one-shot fires, and the music gate. */
public final class EvaluationResult {
    /** Per-rule outputs in registration order (see {@code Engine#tick}). */
    public final List<RuleOutput> rules;
    /**
     * One-shots that fired this tick, in the engine's one-shot order; empty on ticks when rules
     * were frozen.
     */
    public final List<OneShotFire> oneShots;
    /** True while vanilla music should be suppressed, including the restore delay. */
    public final boolean suppressMusic;
    /** True exactly on the tick when {@code suppressMusic} turned on. */
    public final boolean musicRisingEdge;
    /** True exactly on the tick when {@code suppressMusic} turned off. */
    public final boolean musicFallingEdge;

    public EvaluationResult(List<RuleOutput> rules, List<OneShotFire> oneShots, boolean suppressMusic,
                            boolean musicRisingEdge, boolean musicFallingEdge) {
        // The lists are copied and then wrapped, so the engine can reuse its lists without
        // changing a returned result.
        this.rules = Collections.unmodifiableList(new ArrayList<>(rules));
        this.oneShots = Collections.unmodifiableList(new ArrayList<>(oneShots));
        this.suppressMusic = suppressMusic;
        this.musicRisingEdge = musicRisingEdge;
        this.musicFallingEdge = musicFallingEdge;
    }
}

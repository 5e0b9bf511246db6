package com.brivozo.core.engine;

/**
 * A randomized sparse one-shot: every {@code minIntervalTicks..maxIntervalTicks} ticks it is
 * checked and, when its condition holds, emits one play action. Intervals are clamped to at least
 * 1 and swapped if given in reverse order.
 */
public final class OneShotSpec {
    public final String id;
    public final String soundId;
    public final int minIntervalTicks;
    public final int maxIntervalTicks;
    public final float volume;
    public final RuleCondition condition;

    public OneShotSpec(String id, String soundId, int minIntervalTicks, int maxIntervalTicks,
                       float volume, RuleCondition condition) {
        if (!Ids.isValid(id) || !Ids.isValid(soundId)) throw new IllegalArgumentException("bad one-shot id");
        if (condition == null) throw new IllegalArgumentException("null condition");
        // Float.isFinite also rejects NaN and infinities.
        if (!Float.isFinite(volume) || volume < 0 || volume > 1) {
            throw new IllegalArgumentException("one-shot volume must be between 0 and 1");
        }
        // Clamping happens before the swap: 0 and 5 become 1 and 5; 10 and -3 become 1 and 10. A
        // minimum of 1 means a one-shot is never checked again on the tick it was scheduled.
        int min = Math.max(1, minIntervalTicks);
        int max = Math.max(1, maxIntervalTicks);
        if (max < min) { int t = min; min = max; max = t; }
        this.id = id;
        this.soundId = soundId;
        this.minIntervalTicks = min;
        this.maxIntervalTicks = max;
        this.volume = volume;
        this.condition = condition;
    }
}

package com.brivozo.core.engine;

/** Per-rule, per-tick target volume plus the rule's audio-plane intent. */
public final class RuleOutput {
    public final String id;
    /** The rule's sound. Null for a rule without a sound — the host starts nothing for those. */
    public final String soundId;
    /** True when the rule has a sound and its faded volume is above {@link Engine#SILENCE}. */
    public final boolean wantsInstance;
    /** True while the rule is stable, enabled, not faulted and audible within its group. */
    public final boolean active;
    /** Fader-smoothed volume to apply to a live sound instance this tick. */
    public final float outputVolume;
    /** Unsmoothed target (base * master * config * indoor * intensity * duck * scale). */
    public final float targetVolume;
    /** Why the target is what it is — "ok", "inactive", "group-lost", "config-off",
     *  "no-sound", "fault:<type>". */
    public final String silenceReason;
    /** The rule's mutual-exclusion group, or null. */
    public final String group;
    /** True when the rule has a group and currently wins it. */
    public final boolean groupWinner;

    /**
     * The short form leaves group null and groupWinner false, as for an ungrouped rule.
     */
    public RuleOutput(String id, String soundId, boolean wantsInstance, boolean active,
                      float outputVolume, float targetVolume, String silenceReason) {
        this(id, soundId, wantsInstance, active, outputVolume, targetVolume, silenceReason, null, false);
    }

    public RuleOutput(String id, String soundId, boolean wantsInstance, boolean active,
                      float outputVolume, float targetVolume, String silenceReason,
                      String group, boolean groupWinner) {
        // Fields are stored as given. active can be false while wantsInstance is still true,
        // during a fade-out after the rule stops being audible.
        this.id = id; this.soundId = soundId; this.wantsInstance = wantsInstance;
        this.active = active;
        this.outputVolume = outputVolume; this.targetVolume = targetVolume;
        this.silenceReason = silenceReason;
        this.group = group; this.groupWinner = groupWinner;
    }
}

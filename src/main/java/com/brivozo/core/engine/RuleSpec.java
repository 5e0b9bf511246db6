/*
 * Describes one sound rule as a set of final public fields that are filled only through the nested
 * builder. builder(id) starts a builder, the chained setters record values over the defaults, and
 * build() validates everything before the private constructor copies it across. Duck selectors and
 * their factors are gathered as two parallel lists, so the same index in each always comes from
 * one duck() call.
 */
package com.brivozo.core.engine;

import java.util.ArrayList;
import java.util.List;

// Immutable definition of one sound rule.
public final class RuleSpec {
    public final String id, soundId, group, volumeScaleSensor;
    public final int priority, stabilityOnTicks, stabilityOffTicks, registrationOrder;
    public final float baseVolume, fadeInPerTick, fadeOutPerTick;
    /**
     * Null when indoorMultiplier() was never called; otherwise a value checked to lie in 0 to 1.
     */
    public final Float indoorMultiplier;
    public final boolean muteMusic;
    /**
     * Parallel to duckFactors: entry i of each comes from the same duck() call, and each selector
     * is either a bare "*" or contains at most one '*'.
     */
    public final String[] duckTargets;
    public final float[] duckFactors;
    public final RuleCondition condition;

    private RuleSpec(Builder b) {
        id = b.id; soundId = b.soundId; priority = b.priority; group = b.group;
        stabilityOnTicks = b.stabilityOnTicks; stabilityOffTicks = b.stabilityOffTicks;
        baseVolume = b.baseVolume; fadeInPerTick = b.fadeInPerTick; fadeOutPerTick = b.fadeOutPerTick;
        indoorMultiplier = b.indoorMultiplier; volumeScaleSensor = b.volumeScaleSensor;
        // Both lists are copied into fresh arrays, so later duck() calls on the same builder leave
        // an already built spec unchanged.
        muteMusic = b.muteMusic; duckTargets = b.duckTargets.toArray(new String[b.duckTargets.size()]);
        duckFactors = new float[b.duckFactors.size()];
        for (int i = 0; i < duckFactors.length; i++) duckFactors[i] = b.duckFactors.get(i);
        condition = b.condition; registrationOrder = b.registrationOrder;
    }

    public static Builder builder(String id) { return new Builder(id); }

    public static final class Builder {
        private final String id; private String soundId; private int priority; private String group;
        /**
         * Both stability windows default to 100 ticks; registration order stays 0 unless order()
         * is called.
         */
        private int stabilityOnTicks = 100, stabilityOffTicks = 100, registrationOrder;
        /**
         * A fade step of .008 per tick is 1/125 of the full 0 to 1 range.
         */
        private float baseVolume = 1f, fadeInPerTick = .008f, fadeOutPerTick = .008f;
        private Float indoorMultiplier;
        private String volumeScaleSensor; private boolean muteMusic;
        private final List<String> duckTargets = new ArrayList<String>();
        private final List<Float> duckFactors = new ArrayList<Float>();
        /**
         * The default condition returns false for every context.
         */
        private RuleCondition condition = new RuleCondition() { public boolean test(ContextView c) { return false; } };

        private Builder(String id) { this.id = id; }
        public Builder sound(String v) { soundId = v; return this; }
        public Builder priority(int v) { priority = v; return this; }
        public Builder group(String v) { group = v; return this; }
        /**
         * Uses one value for both the on and off windows.
         */
        public Builder stabilityTicks(int v) { return stabilityTicks(v, v); }
        public Builder stabilityTicks(int on, int off) { stabilityOnTicks = on; stabilityOffTicks = off; return this; }
        public Builder volume(float v) { baseVolume = v; return this; }
        public Builder fadePerTick(float in, float out) { fadeInPerTick = in; fadeOutPerTick = out; return this; }
        public Builder indoorMultiplier(float v) { indoorMultiplier = v; return this; }
        public Builder volumeScaleSensor(String id) { volumeScaleSensor = id; return this; }
        public Builder muteMusic() { muteMusic = true; return this; }
        public Builder duck(String selector, float factor) { duckTargets.add(selector); duckFactors.add(factor); return this; }
        /**
         * Null is accepted here but makes build() throw.
         */
        public Builder when(RuleCondition value) { condition = value; return this; }
        public Builder order(int value) { registrationOrder = value; return this; }

        public RuleSpec build() {
            require(id, "rule id");
            // The sound id is optional; only a non-null one must pass Ids.isValid.
            if (soundId != null) require(soundId, "sound id");
            if (volumeScaleSensor != null) require(volumeScaleSensor, "volume sensor id");
            if (condition == null) throw new IllegalArgumentException("null condition");
            // Each window must be at least 1 tick.
            if (stabilityOnTicks < 1 || stabilityOffTicks < 1) throw new IllegalArgumentException("stability ticks must be positive");
            requireUnit(baseVolume, "volume"); requireUnit(fadeInPerTick, "fade-in"); requireUnit(fadeOutPerTick, "fade-out");
            if (indoorMultiplier != null) requireUnit(indoorMultiplier, "indoor multiplier");
            for (int i = 0; i < duckTargets.size(); i++) {
                String st = duckTargets.get(i);
                // Rejects null, empty, and any selector with two or more '*' characters, since
                // indexOf and lastIndexOf differ only when there are at least two.
                if (st == null || st.length() == 0 || st.indexOf('*') != st.lastIndexOf('*')) throw new IllegalArgumentException("bad duck target " + st);
                // The single wildcard is replaced by the letter a, so the rest of the selector can
                // be checked as an ordinary id; for example "mod:*" is validated as "mod:a".
                String concrete = st.replace("*", "a");
                // A bare "*" is accepted without the id check.
                if (!"*".equals(st) && !Ids.isValid(concrete)) throw new IllegalArgumentException("bad duck target " + st);
                requireUnit(duckFactors.get(i), "duck factor");
            }
            return new RuleSpec(this);
        }

        private static void require(String value, String label) {
            if (!Ids.isValid(value)) throw new IllegalArgumentException("bad " + label + " " + value);
        }

        private static void requireUnit(float value, String label) {
            // NaN fails every comparison, so it needs its own test; infinities are rejected here
            // before the range check.
            if (Float.isNaN(value) || Float.isInfinite(value) || value < 0f || value > 1f)
                throw new IllegalArgumentException(label + " must be between 0 and 1");
        }
    }
}

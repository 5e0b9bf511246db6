/*
 * Immutable holder for one declared config knob: its kind, key, numeric default, inclusive
 * min..max range and a separate boolean default.
 */
package com.brivozo.core.engine;

/** One config declaration. */
public final class ConfigEntry {
    public enum Kind { SLIDER, TOGGLE, VOLUME }
    public final Kind kind;
    public final String key;
    public final double def;
    public final double min;
    public final double max;
    /**
     * Toggles also store this boolean as 1 or 0 in def.
     */
    public final boolean defBool;

    public ConfigEntry(Kind kind, String key, double def, double min, double max, boolean defBool) {
        this.kind = kind; this.key = key; this.def = def; this.min = min; this.max = max;
        this.defBool = defBool;
    }
}

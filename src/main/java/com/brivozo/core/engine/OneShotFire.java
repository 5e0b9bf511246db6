package com.brivozo.core.engine;

/** A one-shot that cleared its conditions and delay for this tick. */
public final class OneShotFire {
    public final String id;
    public final String soundId;
    /**
     * Taken from the spec's volume, which the spec has already checked to be within 0..1.
     */
    public final float volume;
    public OneShotFire(String id, String soundId, float volume) {
        this.id = id; this.soundId = soundId; this.volume = volume;
    }
}

/*
 * Immutable result of combining the gain, low-pass, air absorption and delay values for a sound,
 * plus a list of applied modifier names.
 */
package com.brivozo.core.engine.acoustics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The engine's aggregate acoustic output. */
public final class ComposedAudio {
    public final float gainMultiplier;
    public final float lowPassGain;
    public final float lowPassGainHF;
    public final float airAbsorption;
    public final int delayTicks;
    public final String delayOwner;
    public final List<String> appliedModifiers;

    ComposedAudio(float gainMultiplier, float lowPassGain, float lowPassGainHF,
                  float airAbsorption, int delayTicks, String delayOwner,
                  List<String> appliedModifiers) {
        this.gainMultiplier = gainMultiplier;
        this.lowPassGain = lowPassGain;
        this.lowPassGainHF = lowPassGainHF;
        this.airAbsorption = airAbsorption;
        this.delayTicks = delayTicks;
        this.delayOwner = delayOwner;
        // The list is copied before it is wrapped, so later edits to the caller's list do not show
        // through; a null list throws from the ArrayList constructor.
        this.appliedModifiers = Collections.unmodifiableList(new ArrayList<>(appliedModifiers));
    }
}

/*
 * Holds one modifier's contribution to composition; every numeric input is clamped into
 * AcousticBounds ranges at construction, and non-finite floats are rejected.
 */
package com.brivozo.core.engine.acoustics;

import com.brivozo.core.engine.Ids;

/** Immutable acoustic contribution. */
public final class AcousticModifier {
    public final String id, owner;
    public final int priority;
    public final float gainMultiplier, lowPassGain, lowPassGainHF, airAbsorption;
    public final int delayTicks;

    public AcousticModifier(String id, String owner, int priority,
                            float gainMultiplier, float lowPassGain, float lowPassGainHF,
                            float airAbsorption, int delayTicks) {
        // The owner is validated by appending ":modifier" and checking the combined string with
        // Ids.isValid; a null owner fails before the concatenation.
        if (!Ids.isValid(id) || owner == null || !Ids.isValid(owner + ":modifier")) {
            throw new IllegalArgumentException("modifier id and owner must be valid namespaced ids");
        }
        this.id = id;
        this.owner = owner;
        this.priority = priority;
        this.gainMultiplier = AcousticBounds.gain(gainMultiplier);
        this.lowPassGain = AcousticBounds.gain(lowPassGain);
        this.lowPassGainHF = AcousticBounds.gain(lowPassGainHF);
        this.airAbsorption = AcousticBounds.airAbsorption(airAbsorption);
        this.delayTicks = AcousticBounds.delayTicks(delayTicks);
    }
}

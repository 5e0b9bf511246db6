/*
 * Combines a list of acoustic modifiers into one ComposedAudio for a given sound source. The
 * modifiers are copied and sorted by descending priority, with id as the tie-break. Each modifier
 * not exempted for that source multiplies into the gain and the two low-pass gains, adds to air
 * absorption, and may raise the delay, and its id is recorded in applied order. Inputs are not
 * mutated and no state is kept between calls.
 */
package com.brivozo.core.engine.acoustics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Pure deterministic composition with owner/context exemptions. */
public final class AcousticCompositor {
    public ComposedAudio compose(AudioSourceTraits source, List<AcousticModifier> modifiers) {
        if (source == null || modifiers == null) {
            throw new IllegalArgumentException("source traits and modifiers are required");
        }
        // Works on a copy so the caller's list keeps its order.
        List<AcousticModifier> ordered = new ArrayList<AcousticModifier>(modifiers);
        if (ordered.contains(null)) {
            throw new IllegalArgumentException("modifier list must not contain null");
        }
        Collections.sort(ordered, new Comparator<AcousticModifier>() {
            public int compare(AcousticModifier a, AcousticModifier b) {
                // Comparing b before a gives descending priority; equal priorities fall back to
                // ascending id, so the result does not depend on input order.
                int priority = Integer.compare(b.priority, a.priority);
                return priority != 0 ? priority : a.id.compareTo(b.id);
            }
        });
        // Starts from unity gains, no absorption and no delay; these are returned unchanged when
        // no modifier applies.
        float gain = 1f, low = 1f, high = 1f, absorption = 0f;
        int delay = 0;
        String delayOwner = null;
        List<String> applied = new ArrayList<String>();
        for (AcousticModifier modifier : ordered) {
            if (isExempt(modifier, source)) continue;
            // Each factor is already in 0 to 1, so the product can only shrink; .5 then .8 gives
            // .4.
            gain = AcousticBounds.gain(gain * modifier.gainMultiplier);
            low = AcousticBounds.gain(low * modifier.lowPassGain);
            high = AcousticBounds.gain(high * modifier.lowPassGainHF);
            // Absorption is summed and capped at 10 after each step, so 6 plus 7 yields 10.
            absorption = AcousticBounds.airAbsorption(absorption + modifier.airAbsorption);
            // The strict comparison keeps the owner of the first modifier in sorted order that
            // reaches the largest delay; delayOwner stays null when every delay is 0.
            if (modifier.delayTicks > delay) {
                delay = modifier.delayTicks;
                delayOwner = modifier.owner;
            }
            applied.add(modifier.id);
        }
        return new ComposedAudio(gain, low, high, absorption, delay, delayOwner, applied);
    }

    private static boolean isExempt(AcousticModifier modifier, AudioSourceTraits source) {
        // User-interface sources receive no modifiers at all.
        if (source.userInterface) return true;
        // A modifier whose owner is neither the built-in owner string nor the source's namespace
        // is skipped, so other owners' modifiers reach only sounds from their own namespace.
        if (!"ambicore".equals(modifier.owner) && !modifier.owner.equals(source.namespace)) return true;
        // Every modifier from another owner counts as spatial, as do the built-in ids listed
        // below.
        boolean spatial = isSpatialFeature(modifier.id) || !"ambicore".equals(modifier.owner);
        // Relative sources skip all spatial modifiers.
        if (source.relative && spatial) return true;
        // Engine-owned sources skip the self-affecting ids.
        if (source.engineOwned && isSelfAffectingFeature(modifier.id)) return true;
        // Gameplay-critical sources are never delayed by the built-in sound delay modifier.
        return source.gameplayCritical && "ambicore:sound_delay".equals(modifier.id);
    }

    private static boolean isSpatialFeature(String id) {
        return "ambicore:air_absorption".equals(id)
                || "ambicore:water_boundary".equals(id)
                || "ambicore:sound_delay".equals(id)
                || "ambicore:annoyance_suppression".equals(id)
                || "ambicore:explosion_tinnitus".equals(id)
                || "ambicore:structural_occlusion".equals(id)
                || "ambicore:structural_reverb".equals(id)
                || "ambicore:acoustic_modifiers".equals(id);
    }

    private static boolean isSelfAffectingFeature(String id) {
        return "ambicore:pause_muffle".equals(id)
                || "ambicore:underwater_immersion".equals(id)
                || "ambicore:water_boundary".equals(id)
                || "ambicore:focus_attenuation".equals(id)
                || "ambicore:air_absorption".equals(id)
                || "ambicore:annoyance_suppression".equals(id)
                || "ambicore:explosion_tinnitus".equals(id)
                || "ambicore:world_transitions".equals(id)
                || "ambicore:acoustic_modifiers".equals(id);
    }
}

/*
 * Tracks, for each slot, which item was last seen there and whether a low-durability warning is
 * latched. update reports true only when some slot newly falls to the warning level. Callers pass
 * every current slot sample on each call, and slots missing from a call are forgotten. The latch
 * uses hysteresis: once it fires, it stays set until the same item climbs back to the reset level,
 * so readings that wobble around the threshold do not repeat the alert.
 */
package com.brivozo.core.engine.acoustics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Slot-based latch that keeps low-durability feedback from repeating. */
public final class DurabilityAlertState {
    public static final class Sample {
        public final String slot;
        public final Object itemIdentity;
        public final float remainingPercent;
        public final boolean excluded;

        public Sample(String slot, Object itemIdentity, float remainingPercent,
                      boolean excluded) {
            // Rejects an empty slot, a null identity or a non-finite percentage, then stores the
            // percentage as returned by AcousticBounds.durabilityPercent.
            if (slot == null || slot.isEmpty() || itemIdentity == null
                    || Float.isNaN(remainingPercent) || Float.isInfinite(remainingPercent)) {
                throw new IllegalArgumentException("durability sample is invalid");
            }
            this.slot = slot;
            this.itemIdentity = itemIdentity;
            this.remainingPercent = AcousticBounds.durabilityPercent(remainingPercent);
            this.excluded = excluded;
        }
    }

    private final Map<String, Object> itemBySlot = new HashMap<>();
    private final Map<String, Boolean> warningLatched = new HashMap<>();

    public synchronized boolean update(List<Sample> samples, float warningPercent,
                                       float resetPercent) {
        if (samples == null) throw new IllegalArgumentException("durability samples are required");
        float warning = AcousticBounds.durabilityPercent(warningPercent);
        // The reset level is raised to at least the warning level, so the hysteresis band can
        // never be inverted.
        float reset = Math.max(warning, AcousticBounds.durabilityPercent(resetPercent));
        Set<String> observed = new HashSet<>();
        List<Sample> safeSamples = new ArrayList<>(samples.size());
        // Every sample is validated before any state changes, so a null or duplicate slot throws
        // and leaves both maps untouched.
        for (Sample sample : samples) {
            if (sample == null || !observed.add(sample.slot)) {
                throw new IllegalArgumentException("durability slots must be unique and non-null");
            }
            safeSamples.add(sample);
        }
        // Forgets slots that do not appear in this update.
        itemBySlot.keySet().retainAll(observed);
        warningLatched.keySet().retainAll(observed);
        boolean shouldAlert = false;
        for (Sample sample : safeSamples) {
            if (sample.excluded) {
                itemBySlot.remove(sample.slot);
                warningLatched.remove(sample.slot);
                continue;
            }
            Object previousItem = itemBySlot.put(sample.slot, sample.itemIdentity);
            // Identity is compared by reference, so an equal but distinct object counts as a new
            // item.
            boolean sameItem = previousItem == sample.itemIdentity;
            boolean latched = Boolean.TRUE.equals(warningLatched.get(sample.slot));
            if (!sameItem) {
                // A new item sets the latch from its current level without alerting, so switching
                // to an already worn item stays silent until it rises to reset and drops again.
                warningLatched.put(sample.slot, sample.remainingPercent <= warning);
                continue;
            }
            // Example with warning 10 and reset 20: readings 15, 9, 12, 20, 8 give no alert,
            // alert, nothing (still latched), unlatch, alert.
            if (latched) {
                if (sample.remainingPercent >= reset) warningLatched.put(sample.slot, false);
            } else if (sample.remainingPercent <= warning) {
                warningLatched.put(sample.slot, true);
                shouldAlert = true;
            } else {
                warningLatched.put(sample.slot, false);
            }
        }
        return shouldAlert;
    }

    public synchronized void reset() {
        itemBySlot.clear();
        warningLatched.clear();
    }
}

/*
 * Tracks how long each repetitive sound source has been observed near, and reports those that have
 * stayed near long enough to be suppressed. Each update call must carry a tick no earlier than the
 * previous one. For each source it resets the count, adds the gap since the source was last seen,
 * or restarts the count after a gap above 20 ticks, and it then drops sources unseen for more than
 * 20 ticks. Both public methods are synchronized on the instance, so update and reset cannot
 * interleave.
 */
package com.brivozo.core.engine.acoustics;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Hysteresis for remembered repetitive sound sources, keyed by opaque source ids.
 */
public final class AnnoyanceSuppressionState {
    /**
     * Suppression starts only once accumulated near time is strictly greater than this value.
     */
    public static final int SUPPRESSION_AFTER_TICKS = 100;
    public static final int SOURCE_GAP_RESET_TICKS = 20;

    private final Map<String, SourceState> sources = new HashMap<String, SourceState>();
    private long lastTick = -1L;

    /**
     * Records one observation per source (true while it counts as near) and returns the source ids
     * to suppress this tick; repeated near observations accumulate elapsed time.
     */
    public synchronized Set<String> update(long tick, Map<String, Boolean> observedSources) {
        // Equal ticks are allowed, and a repeated tick adds zero time.
        if (tick < 0L || tick < lastTick || observedSources == null) {
            throw new IllegalArgumentException("tick and observed sources are invalid");
        }
        lastTick = tick;
        Set<String> suppressed = new HashSet<String>();
        for (Map.Entry<String, Boolean> entry : observedSources.entrySet()) {
            String id = entry.getKey();
            if (id == null || id.length() == 0 || entry.getValue() == null) {
                throw new IllegalArgumentException("source observations must be complete");
            }
            SourceState state = sources.get(id);
            if (state == null) {
                state = new SourceState();
                sources.put(id, state);
            }
            // A not-near observation clears the count and the flag but keeps the source recorded
            // at this tick.
            if (!entry.getValue()) {
                state.elapsedNearTicks = 0L;
                state.suppressed = false;
                state.lastSeenTick = tick;
                continue;
            }
            // The first near observation only sets lastSeenTick, and time accrues from the next
            // one. With near reports every tick from 0, elapsed time reaches 101 at tick 101 and
            // the source is suppressed; reports every 20 ticks suppress it at tick 120, while a
            // 21-tick gap restarts the count.
            if (state.lastSeenTick >= 0L) {
                long delta = tick - state.lastSeenTick;
                if (delta > SOURCE_GAP_RESET_TICKS) {
                    state.elapsedNearTicks = 0L;
                    state.suppressed = false;
                } else {
                    // Saturating add keeps the accumulated time from overflowing.
                    state.elapsedNearTicks = saturatedAdd(state.elapsedNearTicks, delta);
                }
            }
            state.lastSeenTick = tick;
            state.suppressed = state.elapsedNearTicks > SUPPRESSION_AFTER_TICKS;
            if (state.suppressed) suppressed.add(id);
        }
        // Runs after recording, so sources seen this tick are never removed; a source last seen at
        // tick 10 is dropped at tick 31.
        pruneStaleSources(tick);
        return Collections.unmodifiableSet(suppressed);
    }

    public synchronized void reset() {
        sources.clear();
        lastTick = -1L;
    }

    private void pruneStaleSources(long tick) {
        Iterator<Map.Entry<String, SourceState>> iterator =
                sources.entrySet().iterator();
        while (iterator.hasNext()) {
            SourceState state = iterator.next().getValue();
            if (state.lastSeenTick >= 0L && tick - state.lastSeenTick > SOURCE_GAP_RESET_TICKS) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns Long.MAX_VALUE instead of wrapping when the sum would exceed it; the increment is
     * never negative here because ticks cannot go backwards.
     */
    private static long saturatedAdd(long current, long increment) {
        return Long.MAX_VALUE - current < increment ? Long.MAX_VALUE : current + increment;
    }

    private static final class SourceState {
        private long elapsedNearTicks;
        private long lastSeenTick = -1L;
        private boolean suppressed;
    }
}

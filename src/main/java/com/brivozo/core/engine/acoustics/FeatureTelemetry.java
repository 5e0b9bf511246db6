/*
 * Accumulates, per feature id, how many times it ran, how many runs failed, the total and the
 * largest elapsed nanoseconds, and hands out immutable copies of those figures. Mutable records
 * sit in an insertion-ordered map and are only touched under the instance lock, so record, get and
 * snapshot never see a half-updated entry. Counters and totals saturate at Long.MAX_VALUE instead
 * of wrapping.
 */
package com.brivozo.core.engine.acoustics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FeatureTelemetry {
    private final Map<String, MutableSnapshot> values = new LinkedHashMap<>();

    /**
     * The catalog lookup and the negative-time check both run before the map is touched, so an
     * exception leaves the stored figures unchanged. An entry is created on its first record,
     * which fixes its place in the map's order.
     */
    public synchronized void record(String featureId, long elapsedNanos, boolean failed) {
        FeatureCatalog.get(featureId);
        if (elapsedNanos < 0L) {
            throw new IllegalArgumentException("elapsed time must not be negative");
        }
        MutableSnapshot value = values.get(featureId);
        if (value == null) {
            value = new MutableSnapshot();
            values.put(featureId, value);
        }
        value.executions = increment(value.executions);
        value.totalNanos = addSaturated(value.totalNanos, elapsedNanos);
        value.maxNanos = Math.max(value.maxNanos, elapsedNanos);
        if (failed) {
            value.failures = increment(value.failures);
        }
    }

    public synchronized Snapshot get(String featureId) {
        FeatureCatalog.get(featureId);
        MutableSnapshot value = values.get(featureId);
        // An id that passes the catalog lookup but was never recorded yields an all-zero snapshot,
        // never null.
        return value == null ? new Snapshot(0L, 0L, 0L, 0L)
                : new Snapshot(value.executions, value.failures, value.totalNanos, value.maxNanos);
    }

    public synchronized Map<String, Snapshot> snapshot() {
        Map<String, Snapshot> result = new LinkedHashMap<>();
        // Only ids recorded at least once appear. The call to get re-enters the same lock and
        // repeats the catalog lookup for each id.
        for (String id : values.keySet()) {
            result.put(id, get(id));
        }
        return Collections.unmodifiableMap(result);
    }

    private static long increment(long value) {
        return value == Long.MAX_VALUE ? value : value + 1L;
    }

    private static long addSaturated(long left, long right) {
        // The right side is never negative and totals start at zero, so the subtraction cannot
        // overflow. For example, left = MAX_VALUE - 5 and right = 10 gives 5 < 10, so the result
        // is MAX_VALUE.
        return Long.MAX_VALUE - left < right ? Long.MAX_VALUE : left + right;
    }

    private static final class MutableSnapshot {
        private long executions;
        private long failures;
        private long totalNanos;
        private long maxNanos;
    }

    public static final class Snapshot {
        public final long executions;
        public final long failures;
        public final long totalNanos;
        public final long maxNanos;

        private Snapshot(long executions, long failures, long totalNanos, long maxNanos) {
            this.executions = executions;
            this.failures = failures;
            this.totalNanos = totalNanos;
            this.maxNanos = maxNanos;
        }
    }
}

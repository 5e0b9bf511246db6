/*
 * Counts session ticks; shouldEvaluate(n) is true whenever the count is a multiple of n, e.g. at
 * ticks 0, 20 and 40 for n = 20.
 */
package com.brivozo.core.engine;

/**
 * Session tick clock; wraps to zero after Long.MAX_VALUE.
 */
public final class SessionTickClock {
    private long tick;

    public long tick() { return tick; }

    public boolean shouldEvaluate(int interval) {
        if (interval < 1) throw new IllegalArgumentException("interval must be positive");
        return tick % interval == 0L;
    }

    public void advance() { tick = tick == Long.MAX_VALUE ? 0L : tick + 1L; }
    public void reset() { tick = 0L; }
}

package com.brivozo.core.engine;

// Distinct on/off windows prevent liminal flickering.
public final class StabilityBuffer {
    private boolean stable;
    private boolean pending;
    private long counter;

    /**
     * Advance the buffer by elapsedTicks client ticks with a single desired state. The stable state
     * flips only after the desired state has held for the matching on/off threshold.
     */
    public boolean observe(boolean desired, int thresholdOn, int thresholdOff, int elapsedTicks) {
        // Zero or negative elapsed counts as one tick, so every call makes progress.
        int elapsed = elapsedTicks < 1 ? 1 : elapsedTicks;
        if (desired == stable) { counter = 0; pending = desired; return stable; }
        // A change of desired state only arms pending and restarts the count. With thresholdOn 3
        // and one tick per call, stable turns true on the fourth consecutive true call.
        if (desired != pending) { pending = desired; counter = 0; return stable; }
        counter += elapsed;
        int threshold = desired ? thresholdOn : thresholdOff;
        if (threshold < 1) threshold = 1;
        if (counter >= threshold) { stable = desired; counter = 0; }
        return stable;
    }

    public void force(boolean value) { stable = pending = value; counter = 0; }
    public boolean stable() { return stable; }

    public int counter() {
        return counter > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) counter;
    }
}

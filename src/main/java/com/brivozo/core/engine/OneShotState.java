/*
 * Mutable scheduling state for one one-shot; a nextTick of -1 means it is unscheduled.
 */
package com.brivozo.core.engine;

/** Per-one-shot scheduler state. */
final class OneShotState {
    OneShotSpec spec;
    long nextTick = -1;
    boolean disabled;
    OneShotState(OneShotSpec spec) { this.spec = spec; }
}

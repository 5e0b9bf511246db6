/*
 * Pairs a RuleSpec with the changeable per-rule state that evaluation keeps across ticks, such as
 * stability, fading, enablement and fault tracking.
 */
package com.brivozo.core.engine;

// Mutable evaluator state for one rule.
final class RuntimeRule {
    RuleSpec spec;
    final StabilityBuffer stability = new StabilityBuffer();
    final Fader fader = new Fader();
    boolean configEnabled = true, disabled, faultReported;
    float configVolume = 1f, intensity = 1f;
    String fault = "";
    long activatedAtTick;

    RuntimeRule(RuleSpec spec) { this.spec = spec; }
}

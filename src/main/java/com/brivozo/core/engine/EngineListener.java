package com.brivozo.core.engine;

/** Notified on rule lifecycle events: faults and activation edges. */
public interface EngineListener {
    /**
     * Default no-ops let a listener override only the events it needs.
     */
    default void onRuleFault(String ruleId, RuntimeException error) {}
    default void onActivated(String ruleId) {}
    default void onDeactivated(String ruleId) {}
}

package com.brivozo.core.engine;

/**
 * A rule condition: a predicate over a {@link ContextView}.
 */
public interface RuleCondition {
    /**
     * The engine catches RuntimeExceptions thrown here and disables only the throwing rule or
     * one-shot.
     */
    boolean test(ContextView context);
}

/*
 * Predicate that extension rules test against the current ambience context.
 */
package com.brivozo.core.api;

public interface AmbiCondition {
    boolean test(AmbiContext context);
}

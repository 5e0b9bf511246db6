/*
 * Kinds of notification AmbiAPI passes to AmbiListener.
 */
package com.brivozo.core.api;

public enum AmbiEvent {
    RULE_ACTIVATED,
    RULE_DEACTIVATED,
    CONTEXT_UPDATED
}

/*
 * Receives rule activation changes and context updates; ruleId is empty for CONTEXT_UPDATED.
 */
package com.brivozo.core.api;

public interface AmbiListener {
    void onEvent(AmbiEvent event, String ruleId, AmbiContext context);
}

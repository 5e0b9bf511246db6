/*
 * Checks what listeners added with AmbiAPI.addListener hear. CONTEXT_UPDATED arrives on every tick
 * with an empty id and a context. RULE_ACTIVATED and RULE_DEACTIVATED arrive only once per change
 * in a rule's state, however many ticks it then stays on or off.
 */
package com.brivozo.core.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.core.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class RuleEventsTest {
    @Test
    void listenersHearEveryEvaluationAndEachActivationEdgeOnce() {
        Host.start();
        AtomicBoolean wanted = new AtomicBoolean();
        List<String> heard = new ArrayList<>();
        int[] updates = {0};
        AmbiAPI.addListener((event, id, context) -> {
            // Context updates are only counted, so heard holds just the rule changes, each with
            // whether a context came along.
            if (event == AmbiEvent.CONTEXT_UPDATED && id.isEmpty() && context != null) updates[0]++;
            else if (event != AmbiEvent.CONTEXT_UPDATED) heard.add(event + " " + id + " " + (context != null));
        });
        AmbiAPI.extension("events").rule(AmbiAPI.rule("events:flag").stabilityTicks(1)
                .when(context -> wanted.get()).build()).register();
        Host.join();
        Host.tick(12);
        // One context update per tick: 12 ticks give 12.
        assertEquals(12, updates[0]);
        assertEquals(List.of(), heard);
        assertFalse(AmbiAPI.isActive("events:flag"));

        wanted.set(true);
        // The condition holds for all 12 ticks, yet only a single activation is heard.
        Host.tick(12);
        assertEquals(List.of("RULE_ACTIVATED events:flag true"), heard);
        assertTrue(AmbiAPI.isActive("events:flag"));

        wanted.set(false);
        Host.tick(12);
        assertEquals(List.of("RULE_ACTIVATED events:flag true", "RULE_DEACTIVATED events:flag true"), heard);
        assertFalse(AmbiAPI.isActive("events:flag"));
        // An id that no extension registered reports inactive rather than throwing.
        assertFalse(AmbiAPI.isActive("events:unknown"));
    }
}

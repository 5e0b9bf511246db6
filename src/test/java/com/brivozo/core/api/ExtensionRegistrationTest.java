/*
 * Checks that an extension id registers only once. An extension requiring API level 4 still claims
 * its id but registers disabled: register() returns false, its rules never activate or play, and
 * its volume and rule switches throw IllegalStateException.
 */
package com.brivozo.core.api;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.core.Host;

import org.junit.jupiter.api.Test;

class ExtensionRegistrationTest {
    /**
     * Builds a rule that always holds with a one-tick stability window, so ten ticks after join
     * are enough for it to activate.
     */
    private static AmbiAPI.RuleBuilder always(String id) {
        return AmbiAPI.rule(id).sound("minecraft:ambient.cave").stabilityTicks(1).when(context -> true);
    }

    @Test
    void registersOnceAndAnExtensionNeedingANewerApiRegistersDisabled() {
        Host.start();
        assertTrue(AmbiAPI.extension("current").displayName("Current").rule(always("current:cave").build()).register());
        assertThrows(IllegalStateException.class, () -> AmbiAPI.extension("current").register());
        assertFalse(AmbiAPI.extension("future").requiresApi(4).rule(always("future:rain").sound("minecraft:weather.rain").build()).register());
        // The disabled extension still occupies its id, so a second attempt throws too.
        assertThrows(IllegalStateException.class, () -> AmbiAPI.extension("future").requiresApi(4).register());

        Host.join();
        Host.tick(10);
        assertTrue(AmbiAPI.isActive("current:cave"));
        assertFalse(AmbiAPI.isActive("future:rain"));
        assertTrue(Host.played("minecraft:weather.rain").isEmpty());
        assertThrows(IllegalStateException.class, () -> AmbiAPI.getExtensionVolumePercent("future"));
        assertThrows(IllegalStateException.class, () -> AmbiAPI.setExtensionRuleEnabled("future", "rain", false));
    }
}

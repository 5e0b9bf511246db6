/*
 * Checks that a one-shot whose condition holds fires within its 10 to 20 tick interval and again
 * over the next 25 ticks, at its 0.7 volume and at the listener. A one-shot whose condition is
 * always false never plays, despite its 1-tick interval.
 */
package com.brivozo.core.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.core.Host;
import com.brivozo.core.engine.OneShotSpec;

import org.junit.jupiter.api.Test;

class OneShotTest {
    @Test
    void aOneShotWhoseConditionHoldsPlaysWithinItsIntervalAndAgainLater() {
        Host.start();
        AmbiAPI.extension("shots").oneShot(new OneShotSpec("shots:drip", "minecraft:ambient.cave", 10, 20, 0.7f,
                context -> true)).oneShot(new OneShotSpec("shots:never", "minecraft:weather.rain", 1, 1, 1f,
                context -> false)).register();
        Host.join();
        // 25 ticks exceed the 20-tick upper bound, so at least one fire must have happened by now.
        Host.tick(25);
        int first = Host.played("minecraft:ambient.cave").size();
        assertTrue(first >= 1);
        assertEquals(0.7f, Host.played("minecraft:ambient.cave").get(0).getVolume());
        assertTrue(Host.atListener(Host.played("minecraft:ambient.cave").get(0)));
        Host.tick(25);
        assertTrue(Host.played("minecraft:ambient.cave").size() > first);
        assertEquals(0, Host.played("minecraft:weather.rain").size());
    }
}

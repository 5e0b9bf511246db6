/*
 * With the ambicore.devProbe property true, forty ticks in a world play the vanilla underwater
 * loop once and log the missing ambicore:does_not_exist sound only once. The stored devProbe
 * setting stays false throughout.
 */
package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class DevProbeTest {
    @Test
    void devProbePlaysVanillaUnderwaterLoopAndReportsTheMissingSoundOnce() throws Exception {
        System.setProperty("ambicore.devProbe", "true");
        ByteArrayOutputStream log = RuntimeFixture.captureLog();
        Host.start();
        Host.join();
        Host.tick(40);
        assertEquals(1, Host.playing("minecraft:ambient.underwater.loop").size());
        assertEquals(1, RuntimeFixture.count(log.toString(), "missing sound ambicore:does_not_exist"));
        assertFalse(RuntimeFixture.settings().get("devProbe").getAsBoolean());
    }
}

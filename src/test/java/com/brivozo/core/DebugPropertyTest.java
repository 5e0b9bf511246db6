/*
 * Sets brivozo.debug before the client starts and checks that thirty ticks with no world still
 * write tick reset events to the event log; the property is not cleared, so it stays set for the
 * rest of the JVM.
 */
package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class DebugPropertyTest {
    @Test
    void brivozoDebugPropertyKeepsTheEventLogOnWithEverySettingOff() throws Exception {
        System.setProperty("brivozo.debug", "true");
        Host.start();
        Host.tick(30);
        String log = Files.readString(Host.gameDirectory().resolve("logs/ambicore-events.csv"));
        assertTrue(log.contains("\"AmbiCoreClient.tick:reset\""), log);
    }
}

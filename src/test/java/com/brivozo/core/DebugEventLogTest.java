/*
 * With acoustic_debug on, 1230 ticks of a joined world write a CSV event log under logs. The log
 * has a header row, tick events tagged with the fabric loader, two pause_muffle telemetry rows and
 * 61 acoustic snapshots, matching one telemetry row every 1200 ticks and one snapshot every 20.
 */
package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class DebugEventLogTest {
    @Test
    void acousticDebugWritesEventsTelemetryEvery1200TicksAndSnapshotsEvery20() throws Exception {
        Host.start();
        RuntimeFixture.editSettings(json -> json.getAsJsonObject("features").addProperty("ambicore:acoustic_debug", true));
        Host.join();
        Host.tick(1230);
        String log = Files.readString(Host.gameDirectory().resolve("logs/ambicore-events.csv"));
        assertTrue(log.startsWith("sequence,relativeNanos,loader,event\n0,"), log.substring(0, 80));
        assertTrue(log.contains(",\"fabric\",\"AmbiCoreClient.tick:start\"\n"));
        assertEquals(2, RuntimeFixture.count(log, "\"feature;ambicore:pause_muffle;READY;"));
        assertEquals(61, RuntimeFixture.count(log, "\"acoustic_snapshot;efx="));
    }
}

/*
 * Appends timestamped events to a CSV file under the game directory's logs folder, only while
 * logging is enabled. The enabled flag starts from two system properties, and setEnabled ORs its
 * argument with them before opening or closing the writer. Each event call opens the file if
 * needed, then writes a row with a running sequence, nanoseconds since the file was opened, the
 * loader label and the event name, and flushes every 20 rows. Every method that touches the writer
 * or counters synchronizes on the class, so they share one lock.
 */
package com.brivozo.core;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Minimal CSV event stream for observing loader and feature events.
 *
 * <p>The logger is disabled by default so normal gameplay does not perform file I/O.
 * It can be enabled via {@code -Dbrivozo.debug=true} or {@code -Dambiengine.debug=true}
 * in the Minecraft JVM arguments.</p>
 */
public final class AmbiCoreDebugLog {
    private static final Logger LOGGER = LoggerFactory.getLogger(AmbiCore.MOD_ID);
    private static final int EVENT_FLUSH_INTERVAL = 20;

    private static volatile boolean enabled = Boolean.getBoolean("brivozo.debug")
            || Boolean.getBoolean("ambiengine.debug");
    /**
     * Null means no open file; sequence and pendingEvents are reset each time a file is opened.
     */
    private static BufferedWriter writer;
    private static long startNanos;
    private static long sequence;
    private static int pendingEvents;
    private static String loader = "UNKNOWN";

    private AmbiCoreDebugLog() {
    }

    public static synchronized void setLoader(String value) {
        loader = value;
    }

    public static synchronized void setEnabled(boolean value) {
        // A false argument cannot turn logging off while either system property is set.
        enabled = value || Boolean.getBoolean("brivozo.debug") || Boolean.getBoolean("ambiengine.debug");
        if (enabled) {
            open();
        } else {
            close();
        }
    }

    public static synchronized void open() {
        // Repeated calls keep the existing writer, and no file is created while disabled.
        if (!enabled || writer != null) {
            return;
        }
        Path path = Minecraft.getInstance().gameDirectory.toPath()
                .resolve("logs")
                .resolve("ambicore-events.csv");

        try {
            Files.createDirectories(path.getParent());
            // TRUNCATE_EXISTING makes every open start a fresh file, dropping rows from any
            // earlier open.
            writer = Files.newBufferedWriter(
                    path,
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING
            );
            startNanos = System.nanoTime();
            sequence = 0L;
            pendingEvents = 0;
            // The header is flushed at once, so the file has it even if no events follow.
            writer.write("sequence,relativeNanos,loader,event\n");
            writer.flush();
            LOGGER.info("AmbiEngine debug event log enabled at {}", path);
        } catch (IOException exception) {
            // The writer stays null, so event returns without writing and tries to open again on
            // its next call.
            LOGGER.error("Unable to open AmbiEngine debug event log at {}", path, exception);
        }
    }

    public static synchronized void event(String name) {
        if (!enabled) {
            return;
        }
        open();
        if (writer == null) {
            return;
        }

        try {
            // Sequence starts at 0, so the third row reads like 2,1500,"UNKNOWN","start".
            writer.write(sequence++ + "," + (System.nanoTime() - startNanos) + "," + csv(loader) + "," + csv(name) + "\n");
            pendingEvents++;
            // Up to 19 rows can sit in the buffer until the next flush or close.
            if (pendingEvents >= EVENT_FLUSH_INTERVAL) {
                writer.flush();
                pendingEvents = 0;
            }
        } catch (IOException exception) {
            LOGGER.error("Unable to write AmbiEngine debug event log", exception);
            // Logging stays enabled, so the next event reopens and truncates the file.
            close();
        }
    }

    public static synchronized void featureTelemetry(
            String featureId,
            String state,
            long elapsedNanos,
            String detail
    ) {
        // The fields are joined with semicolons into one event name, so they land in a single
        // quoted CSV cell.
        event("feature;" + featureId + ";" + state + ";" + elapsedNanos + ";" + detail);
    }

    public static synchronized void close() {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException exception) {
            LOGGER.error("Unable to close AmbiEngine debug event log", exception);
        } finally {
            // The writer is cleared even if close threw, so open can create a new one.
            writer = null;
        }
    }

    private static String csv(String value) {
        // Doubling inner quotes turns a"b into "a""b", and commas stay inside the quoted cell.
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}

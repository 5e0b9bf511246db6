package com.brivozo.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * On-disk audio checkpoints.
 *
 * <p>Written to {@code ambiengine-breadcrumbs.log} in the config directory via {@link Files#writeString}
 * with {@link StandardOpenOption#APPEND} for each call.</p>
 *
 * <p>The log is deleted and started over once it grows past ~256&nbsp;KiB.</p>
 */
public final class AudioBreadcrumbs {
    /**
     * Size is checked before each append, so the file can pass the cap by one line.
     */
    private static final long MAX_FILE_BYTES = 256L * 1024L;

    private static final Object LOCK = new Object();
    /**
     * Only the first write failure is logged. Later failures are silent.
     */
    private static final AtomicBoolean WRITE_FAILURE_REPORTED = new AtomicBoolean();
    private static final Logger LOGGER = LoggerFactory.getLogger("ambicore");
    private static Path file;

    private AudioBreadcrumbs() {
    }

    public static void mark(String message) {
        try {
            // Serializes the size check, delete and append across threads.
            synchronized (LOCK) {
                if (file == null) {
                    file = AmbiCore.configDirectory().resolve("ambiengine-breadcrumbs.log");
                }

                // Start over once the log grows past the cap.
                if (Files.exists(file) && Files.size(file) > MAX_FILE_BYTES) {
                    Files.deleteIfExists(file);
                }

                final String line = System.currentTimeMillis()
                        + " [" + Thread.currentThread().getName() + "] "
                        + message
                        + System.lineSeparator();
                Files.writeString(
                        file,
                        line,
                        StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE,
                        StandardOpenOption.APPEND);
            }
        } catch (IOException | RuntimeException ex) {
            if (WRITE_FAILURE_REPORTED.compareAndSet(false, true)) {
                LOGGER.warn("Could not write AmbiEngine audio breadcrumbs", ex);
            }
        }
    }
}

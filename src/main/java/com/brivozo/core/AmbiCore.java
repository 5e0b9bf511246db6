package com.brivozo.core;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Public entry point for AmbiEngine.
 *
 * <p>The core jar exposes a small coordinator API that add-on mods can call during
 * their own initialization.</p>
 */
public final class AmbiCore {
    public static final String MOD_ID = "ambicore";

    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    private static final AtomicBoolean INITIALIZED = new AtomicBoolean();
    private static final AtomicBoolean CLIENT_INITIALIZED = new AtomicBoolean();

    /**
     * Set just after INITIALIZED flips, so configDirectory() tests this field and not the flag.
     * Volatile, so another thread sees the assignment.
     */
    private static volatile Path configDirectory;

    private AmbiCore() {
    }

    /**
     * Initializes AmbiEngine for the current process.
     *
     * <p>This method is idempotent; only the first call has an effect.</p>
     *
     * @param configRoot platform config directory.
     */
    public static void init(Path configRoot) {
        // Checked before the flag, so a null call leaves init unrun and retryable.
        if (configRoot == null) {
            throw new IllegalArgumentException("configRoot must not be null");
        }

        // Only the first caller that flips the flag sets the directory, even under concurrent
        // calls; later calls with a different root are ignored.
        if (!INITIALIZED.compareAndSet(false, true)) {
            return;
        }

        configDirectory = configRoot.resolve("brivozo");
        LOGGER.info("AmbiEngine initialized");
    }

    /**
     * Initializes the client-facing part of AmbiEngine.
     */
    public static void initClient() {
        // A failure here leaves the client flag unset, so initClient can succeed after init runs.
        if (!INITIALIZED.get()) {
            throw new IllegalStateException("AmbiEngine.init(Path) must run before initClient()");
        }

        // Guarantees AmbiCoreClient.init runs at most once.
        if (CLIENT_INITIALIZED.compareAndSet(false, true)) {
            AmbiCoreClient.init();
        }
    }

    /**
     * Returns the shared AmbiEngine config directory.
     */
    public static Path configDirectory() {
        Path directory = configDirectory;
        if (directory == null) {
            throw new IllegalStateException("AmbiEngine.init() has not run");
        }

        return directory;
    }
}

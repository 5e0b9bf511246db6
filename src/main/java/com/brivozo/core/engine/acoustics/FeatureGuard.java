/*
 * Keeps a status record for each feature id and runs a feature action only when both the
 * configured setting and the current status allow it. Any RuntimeException from an action becomes
 * a lasting failed state instead of propagating. A record is created lazily the first time any
 * method touches an id, and only for ids FeatureCatalog knows, so snapshot lists features in
 * first-touch order. Failure is one-way: no method clears it. Every public method synchronizes on
 * the guard, so an action passed to execute runs while that lock is held.
 */
package com.brivozo.core.engine.acoustics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Isolates one feature action so its failure cannot reach caller code. */
public final class FeatureGuard {
    public enum State { DISABLED_BY_CONFIG, READY, UNAVAILABLE, FAILED }

    public static final class Execution {
        public final boolean executed;
        public final boolean stateChanged;
        public final RuntimeException failure;

        private Execution(boolean executed, boolean stateChanged, RuntimeException failure) {
            this.executed = executed;
            this.stateChanged = stateChanged;
            this.failure = failure;
        }
    }

    public static final class Status {
        public final State state;
        public final String reason;

        private Status(State state, String reason) {
            this.state = state;
            this.reason = reason;
        }
    }

    private static final class MutableStatus {
        private boolean configuredEnabled;
        /**
         * A fresh record is available but not enabled, so an untouched feature reports
         * DISABLED_BY_CONFIG.
         */
        private boolean available = true;
        private boolean failed;
        private String reason = "";
    }

    private final Map<String, MutableStatus> statuses = new LinkedHashMap<>();

    public synchronized void configure(String featureId, boolean enabled) {
        MutableStatus status = status(featureId);
        status.configuredEnabled = enabled;
    }

    public synchronized boolean markUnavailable(String featureId, String reason) {
        requireReason(reason);
        MutableStatus status = status(featureId);
        // Returns false when nothing changes. A feature that is already unavailable keeps its
        // first reason, and a failed feature is never downgraded.
        if (status.failed || !status.available) return false;
        status.available = false;
        status.reason = reason;
        return true;
    }

    public synchronized boolean markAvailable(String featureId) {
        MutableStatus status = status(featureId);
        // A failed feature cannot be made available again.
        if (status.failed || status.available) return false;
        status.available = true;
        status.reason = "";
        return true;
    }

    public synchronized boolean markFailed(String featureId, String reason) {
        requireReason(reason);
        MutableStatus status = status(featureId);
        // Only the first failure's reason is kept; later calls return false.
        if (status.failed) return false;
        status.failed = true;
        status.reason = reason;
        return true;
    }

    /** Runs only when both the saved setting and current availability allow it. */
    public synchronized Execution execute(String featureId, boolean configuredEnabled,
                                          Runnable action) {
        if (action == null) throw new IllegalArgumentException("feature action is required");
        // The setting is recorded even when the action is skipped, so get and snapshot reflect the
        // latest call.
        configure(featureId, configuredEnabled);
        if (!configuredEnabled || !canRun(featureId)) {
            return new Execution(false, false, null);
        }
        try {
            action.run();
            return new Execution(true, false, null);
        } catch (RuntimeException failure) {
            boolean changed = markFailed(featureId, failure.getClass().getSimpleName()
                    + ": " + safeMessage(failure));
            return new Execution(false, changed, failure);
        }
    }

    public synchronized boolean canRun(String featureId) {
        MutableStatus status = status(featureId);
        return status.configuredEnabled && status.available && !status.failed;
    }

    public synchronized Status get(String featureId) {
        MutableStatus status = status(featureId);
        return new Status(currentState(status), currentReason(status));
    }

    public synchronized Map<String, Status> snapshot() {
        Map<String, Status> statusesById = new LinkedHashMap<>();
        for (Map.Entry<String, MutableStatus> entry : statuses.entrySet()) {
            MutableStatus status = entry.getValue();
            statusesById.put(entry.getKey(), new Status(currentState(status), currentReason(status)));
        }
        return Collections.unmodifiableMap(statusesById);
    }

    private MutableStatus status(String featureId) {
        // Called only for its check, so an unknown id throws before a record can be created.
        FeatureCatalog.get(featureId);
        MutableStatus status = statuses.get(featureId);
        if (status == null) {
            status = new MutableStatus();
            statuses.put(featureId, status);
        }
        return status;
    }

    private static void requireReason(String reason) {
        if (reason == null || reason.trim().length() == 0) {
            throw new IllegalArgumentException("feature guard reason is required");
        }
    }

    private static State currentState(MutableStatus status) {
        // Failure outranks unavailability, which outranks the configured toggle.
        if (status.failed) return State.FAILED;
        if (!status.available) return State.UNAVAILABLE;
        return status.configuredEnabled ? State.READY : State.DISABLED_BY_CONFIG;
    }

    private static String currentReason(MutableStatus status) {
        // The stored reason is shown only for failed or unavailable features.
        if (status.failed || !status.available) return status.reason;
        return status.configuredEnabled ? "" : "disabled by config";
    }

    private static String safeMessage(RuntimeException failure) {
        String message = failure.getMessage();
        return message == null || message.length() == 0 ? "no message" : message;
    }
}

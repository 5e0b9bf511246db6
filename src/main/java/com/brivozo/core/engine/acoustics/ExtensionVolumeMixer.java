/*
 * Holds a volume multiplier for each namespace, built from a configuration map, and scales rule
 * volumes by it. The constructor validates each namespace and value and stores the bounded result
 * in an unmodifiable map that keeps the input's iteration order. A namespace with no entry
 * resolves to a neutral 1.0. namespaceOf extracts the namespace from an id, so a caller can find
 * the multiplier for a rule.
 */
package com.brivozo.core.engine.acoustics;

import com.brivozo.core.engine.Ids;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Calculates one independent volume multiplier for every extension namespace. */
public final class ExtensionVolumeMixer {
    private final Map<String, Float> volumes;

    public ExtensionVolumeMixer(Map<String, Float> configuredVolumes) {
        if (configuredVolumes == null) {
            throw new IllegalArgumentException("extension volumes are required");
        }
        Map<String, Float> resolved = new LinkedHashMap<>();
        for (Map.Entry<String, Float> entry : configuredVolumes.entrySet()) {
            requireNamespace(entry.getKey());
            if (entry.getValue() == null) {
                throw new IllegalArgumentException("extension volume must not be null");
            }
            // The stored multiplier is whatever AcousticBounds.extensionVolume returns, which may
            // differ from the configured value.
            resolved.put(entry.getKey(), AcousticBounds.extensionVolume(entry.getValue()));
        }
        volumes = Collections.unmodifiableMap(resolved);
    }

    public static ExtensionVolumeMixer defaults() {
        return new ExtensionVolumeMixer(Collections.emptyMap());
    }

    public float volumeFor(String namespace) {
        requireNamespace(namespace);
        Float value = volumes.get(namespace);
        return value == null ? 1.0f : value;
    }

    public float apply(String namespace, float ruleVolume) {
        if (Float.isNaN(ruleVolume) || Float.isInfinite(ruleVolume) || ruleVolume < 0.0f) {
            throw new IllegalArgumentException("rule volume must be finite and non-negative");
        }
        // Example: a rule volume of 0.8 with a stored multiplier of 0.5 gives 0.4, while an
        // unconfigured namespace returns 0.8 unchanged.
        return ruleVolume * volumeFor(namespace);
    }

    public Map<String, Float> values() {
        return volumes;
    }

    public static String namespaceOf(String namespacedId) {
        if (namespacedId == null) {
            throw new IllegalArgumentException("rule id is required");
        }
        int separator = namespacedId.indexOf(':');
        // indexOf gives -1 when there is no colon and 0 for a leading colon, so both are rejected;
        // 'mod:step' yields 'mod'.
        if (separator <= 0 || !Ids.isValid(namespacedId)) {
            throw new IllegalArgumentException("invalid namespaced id: " + namespacedId);
        }
        return namespacedId.substring(0, separator);
    }

    private static void requireNamespace(String namespace) {
        // A namespace is judged by whether it forms a valid id once a placeholder path is
        // appended.
        if (namespace == null || !Ids.isValid(namespace + ":x")) {
            throw new IllegalArgumentException("invalid extension namespace: " + namespace);
        }
    }
}

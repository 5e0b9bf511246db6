/*
 * Resolves one enabled flag for each catalog feature, taking the configured value when present and
 * the descriptor default otherwise. Keys outside the catalog are ignored and null values count as
 * absent, so the resulting map holds exactly the catalog's ids in catalog order.
 */
package com.brivozo.core.engine.acoustics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Resolves the catalog defaults and explicit overrides into immutable flags. */
public final class FeatureSettings {
    private final Map<String, Boolean> enabled;

    public FeatureSettings(Map<String, Boolean> configuredValues) {
        if (configuredValues == null) throw new IllegalArgumentException("configured feature values are required");
        Map<String, Boolean> resolved = new LinkedHashMap<>();
        for (FeatureDescriptor feature : FeatureCatalog.all()) {
            Boolean configured = configuredValues.get(feature.id);
            resolved.put(feature.id, configured == null ? feature.defaultEnabled : configured);
        }
        enabled = Collections.unmodifiableMap(resolved);
    }

    public static FeatureSettings defaults() {
        return new FeatureSettings(Collections.emptyMap());
    }

    public boolean isEnabled(String featureId) {
        Boolean value = enabled.get(featureId);
        // An unknown id throws instead of defaulting to false. Example: configuring only the chat
        // notification id as false disables that feature and leaves every other at its default.
        if (value == null) throw new IllegalArgumentException("unknown feature: " + featureId);
        return value;
    }

    public Map<String, Boolean> values() {
        return enabled;
    }
}

/*
 * Immutable metadata for one catalog feature, built through a package-private constructor that
 * FeatureCatalog uses. Every descriptor is a toggle on a 0 to 1 range, and its default value
 * mirrors defaultEnabled.
 */
package com.brivozo.core.engine.acoustics;

import com.brivozo.core.engine.Ids;

/** Localizable metadata for one AmbiCore feature. */
public final class FeatureDescriptor {
    public enum Control { TOGGLE }

    public final String id;
    public final String nameKey;
    public final String group;
    public final Control control;
    public final double minimum;
    public final double maximum;
    public final double defaultValue;
    public final boolean defaultEnabled;
    public final FeatureAvailability availability;
    public final String defaultReason;

    FeatureDescriptor(String id, String nameKey, String group, boolean defaultEnabled,
                      FeatureAvailability availability, String defaultReason) {
        // The id must pass Ids.isValid; the key, group and reason must be non-empty and
        // availability non-null, or construction throws IllegalArgumentException.
        if (!Ids.isValid(id)) throw new IllegalArgumentException("invalid feature id: " + id);
        if (nameKey == null || nameKey.length() == 0 || group == null || group.length() == 0) {
            throw new IllegalArgumentException("feature name key and group are required");
        }
        if (availability == null || defaultReason == null || defaultReason.length() == 0) {
            throw new IllegalArgumentException("feature availability and default reason are required");
        }
        this.id = id;
        this.nameKey = nameKey;
        this.group = group;
        this.control = Control.TOGGLE;
        this.minimum = 0.0;
        this.maximum = 1.0;
        // Example: defaultEnabled true gives a defaultValue of 1.0 and false gives 0.0, so the
        // numeric and boolean defaults always agree.
        this.defaultValue = defaultEnabled ? 1.0 : 0.0;
        this.defaultEnabled = defaultEnabled;
        this.availability = availability;
        this.defaultReason = defaultReason;
    }
}

/*
 * Collects config knob declarations for one namespace through a builder and freezes them into an
 * immutable spec. Each entry is checked as it is added: the key must be non-empty, all values
 * finite, and min <= def <= max. build() then checks the namespace with Ids.isValid and rejects
 * duplicate keys before copying the list.
 */
package com.brivozo.core.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The complete config surface of one pack: a namespace plus its declared sliders, toggles and
 * volumes. Every declared knob carries a default and a valid range; keys are unique.
 */
public final class ConfigSpec {

    public final String namespace;
    public final List<ConfigEntry> entries;

    private ConfigSpec(String namespace, List<ConfigEntry> entries) {
        this.namespace = namespace;
        // The list is copied before it is wrapped, so later calls on the builder cannot change a
        // spec that is already built.
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
    }

    public static Builder builder(String namespace) {
        return new Builder(namespace);
    }

    public static final class Builder {
        private final String namespace;
        private final List<ConfigEntry> entries = new ArrayList<>();

        private Builder(String namespace) { this.namespace = namespace; }

        public Builder slider(String key, double def, double min, double max) {
            add(new ConfigEntry(ConfigEntry.Kind.SLIDER, key, def, min, max, false));
            return this;
        }

        public Builder toggle(String key, boolean def) {
            // The default is stored as 1 or 0 inside range 0..1, so the shared range check always
            // passes; defBool keeps the boolean.
            add(new ConfigEntry(ConfigEntry.Kind.TOGGLE, key, def ? 1 : 0, 0, 1, def));
            return this;
        }

        public Builder volume(String key, float def) {
            // The range is fixed to 0..1, so a default such as 1.5 or -0.1 throws in add.
            add(new ConfigEntry(ConfigEntry.Kind.VOLUME, key, def, 0, 1, false));
            return this;
        }

        public ConfigSpec build() {
            // The namespace is tested as the id "namespace:spec"; a null namespace is passed on as
            // null rather than forming "null:spec".
            if (!Ids.isValid(namespace == null ? null : namespace + ":spec")) {
                throw new IllegalArgumentException("bad namespace " + namespace);
            }
            Set<String> keys = new HashSet<>();
            for (ConfigEntry entry : entries) {
                // Duplicate keys are caught only here, so add accepts a repeated key until build
                // is called.
                if (!keys.add(entry.key)) throw new IllegalArgumentException("duplicate config key " + entry.key);
            }
            return new ConfigSpec(namespace, entries);
        }

        private void add(ConfigEntry entry) {
            if (entry.key == null || entry.key.isEmpty()) {
                throw new IllegalArgumentException("config key must not be empty");
            }
            if (!Double.isFinite(entry.def) || !Double.isFinite(entry.min) || !Double.isFinite(entry.max)
                    || entry.min > entry.max || entry.def < entry.min || entry.def > entry.max) {
                throw new IllegalArgumentException("invalid config range for " + entry.key);
            }
            entries.add(entry);
        }
    }
}

/*
 * Defines a fixed set of feature ids and registers one FeatureDescriptor per id in a static
 * initializer. Each descriptor gets a localization key, a group, a default on/off value, an
 * availability status and a reason for that default. Registration order is kept and becomes the
 * order of all(), which FeatureSettings walks to resolve flags. get maps an id back to its
 * descriptor and throws for anything unregistered. The catalog cannot change after class
 * initialization.
 */
package com.brivozo.core.engine.acoustics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The closed, namespaced catalog of AmbiCore features. */
public final class FeatureCatalog {
    /**
     * All ids share one namespace. Each descriptor's name key is that namespace, then 'feature',
     * then the id's path, joined with dots.
     */
    public static final String PAUSE_MUFFLE = "ambicore:pause_muffle";
    public static final String UNDERWATER_IMMERSION = "ambicore:underwater_immersion";
    public static final String LOW_HEALTH_HEARTBEAT = "ambicore:low_health_heartbeat";
    public static final String DROWNING_HEARTBEAT = "ambicore:drowning_heartbeat";
    public static final String EXPLOSION_TINNITUS = "ambicore:explosion_tinnitus";
    public static final String UI_CLICK = "ambicore:ui_click";
    public static final String MENU_AMBIENCE = "ambicore:menu_ambience";
    public static final String ANNOYANCE_SUPPRESSION = "ambicore:annoyance_suppression";
    public static final String AIR_ABSORPTION = "ambicore:air_absorption";
    public static final String WATER_BOUNDARY = "ambicore:water_boundary";
    public static final String SOUND_DELAY = "ambicore:sound_delay";
    public static final String FOCUS_ATTENUATION = "ambicore:focus_attenuation";
    public static final String WORLD_TRANSITIONS = "ambicore:world_transitions";
    public static final String EXTENSION_MIXER = "ambicore:extension_mixer";
    public static final String ACOUSTIC_MODIFIERS = "ambicore:acoustic_modifiers";
    public static final String ACOUSTIC_DEBUG = "ambicore:acoustic_debug";
    public static final String CHAT_NOTIFICATION = "ambicore:chat_notification";
    /** Legacy config key. */
    public static final String LEGACY_CHAT_MENTION = "ambicore:chat_mention";
    /**
     * This is an alias of CHAT_NOTIFICATION rather than a separate id, so both constants reach the
     * same descriptor and setting. LEGACY_CHAT_MENTION is never registered, so get rejects it.
     */
    public static final String CHAT_MENTION = CHAT_NOTIFICATION;
    public static final String LOW_DURABILITY = "ambicore:low_durability";
    public static final String STRUCTURAL_OCCLUSION = "ambicore:structural_occlusion";
    public static final String STRUCTURAL_REVERB = "ambicore:structural_reverb";

    /**
     * Both views hold the same descriptors in registration order. DESCRIPTORS is a copied list,
     * and BY_ID wraps the map filled below.
     */
    private static final List<FeatureDescriptor> DESCRIPTORS;
    private static final Map<String, FeatureDescriptor> BY_ID;

    static {
        Map<String, FeatureDescriptor> map = new LinkedHashMap<>();
        // Availability and the default are set independently. Every entry below that is on by
        // default is AVAILABLE, but an AVAILABLE entry may still start off, as annoyance
        // suppression does.
        add(map, PAUSE_MUFFLE, "ambicore.feature.pause_muffle", "system", true,
                FeatureAvailability.AVAILABLE, "Enabled by the requested default profile.");
        add(map, UNDERWATER_IMMERSION, "ambicore.feature.underwater_immersion", "immersion", true,
                FeatureAvailability.AVAILABLE, "Enabled by the requested default profile.");
        add(map, LOW_HEALTH_HEARTBEAT, "ambicore.feature.low_health_heartbeat", "player", true,
                FeatureAvailability.AVAILABLE, "Enabled by the requested default profile.");
        add(map, DROWNING_HEARTBEAT, "ambicore.feature.drowning_heartbeat", "player", true,
                FeatureAvailability.AVAILABLE, "Enabled by the requested default profile; shares the heartbeat asset.");
        add(map, EXPLOSION_TINNITUS, "ambicore.feature.explosion_tinnitus", "player", true,
                FeatureAvailability.AVAILABLE, "Enabled at low volume by the requested default profile.");
        add(map, UI_CLICK, "ambicore.feature.ui_click", "interface", true,
                FeatureAvailability.AVAILABLE, "Enabled by the requested default profile.");
        add(map, MENU_AMBIENCE, "ambicore.feature.menu_ambience", "interface", false,
                FeatureAvailability.DEFERRED,
                "Deferred to avoid competing with title music.");
        add(map, ANNOYANCE_SUPPRESSION, "ambicore.feature.annoyance_suppression", "acoustics", false,
                FeatureAvailability.AVAILABLE,
                "Opt-in; attenuates known repetitive vanilla sources only after sustained proximity.");
        // The MEASUREMENT_REQUIRED entries start disabled. The status only records why; nothing in
        // the catalog stops a configured override from enabling them.
        add(map, AIR_ABSORPTION, "ambicore.feature.air_absorption", "acoustics", false,
                FeatureAvailability.MEASUREMENT_REQUIRED, "Enable only after cost measurement and listening tests.");
        add(map, WATER_BOUNDARY, "ambicore.feature.water_boundary", "acoustics", false,
                FeatureAvailability.MEASUREMENT_REQUIRED, "Enable only after cost measurement and listening tests.");
        add(map, SOUND_DELAY, "ambicore.feature.sound_delay", "acoustics", false,
                FeatureAvailability.MEASUREMENT_REQUIRED,
                "The approved event list and thresholds are implemented; enable only after listening and cost measurement.");
        add(map, FOCUS_ATTENUATION, "ambicore.feature.focus_attenuation", "system", true,
                FeatureAvailability.AVAILABLE, "Enabled by the requested default profile.");
        add(map, WORLD_TRANSITIONS, "ambicore.feature.world_transitions", "system", true,
                FeatureAvailability.AVAILABLE, "Enabled by the requested default profile.");
        // This entry is on by default, and ExtensionVolumeMixer.defaults resolves every namespace
        // to 1.0, which matches the stated reason.
        add(map, EXTENSION_MIXER, "ambicore.feature.extension_mixer", "extensions", true,
                FeatureAvailability.AVAILABLE, "Enabled at a neutral 100% for every namespace.");
        add(map, ACOUSTIC_MODIFIERS, "ambicore.feature.acoustic_modifiers", "extensions", true,
                FeatureAvailability.AVAILABLE, "The API is available but produces no effects until an extension requests one.");
        add(map, ACOUSTIC_DEBUG, "ambicore.feature.acoustic_debug", "debug", false,
                FeatureAvailability.DEFERRED,
                "Debug telemetry is opt-in and disabled by default.");
        add(map, CHAT_NOTIFICATION, "ambicore.feature.chat_notification", "notifications", true,
                FeatureAvailability.AVAILABLE,
                "Notifies for every incoming chat packet; excludes local UUID player-chat packets.");
        add(map, LOW_DURABILITY, "ambicore.feature.low_durability", "notifications", false,
                FeatureAvailability.DEFERRED, "Deferred to a later round.");
        // Both structural entries are EXPERIMENTAL and default to off.
        add(map, STRUCTURAL_OCCLUSION, "ambicore.feature.structural_occlusion", "acoustics", false,
                FeatureAvailability.EXPERIMENTAL, "Disabled until occlusion cost and stability are measured.");
        add(map, STRUCTURAL_REVERB, "ambicore.feature.structural_reverb", "acoustics", false,
                FeatureAvailability.EXPERIMENTAL,
                "Disabled unless occlusion is stable and its cost is measured.");
        // Wrapping the builder map is enough because no other reference to it leaves this
        // initializer.
        BY_ID = Collections.unmodifiableMap(map);
        DESCRIPTORS = Collections.unmodifiableList(new ArrayList<>(map.values()));
    }

    /**
     * The class exposes only static members, so it has no instances.
     */
    private FeatureCatalog() {
    }

    /**
     * Returns the shared unmodifiable list, so callers cannot add features or reorder them.
     */
    public static List<FeatureDescriptor> all() {
        return DESCRIPTORS;
    }

    /**
     * A null or unregistered id throws IllegalArgumentException; FeatureGuard relies on this to
     * reject ids outside the catalog.
     */
    public static FeatureDescriptor get(String id) {
        FeatureDescriptor descriptor = BY_ID.get(id);
        if (descriptor == null) throw new IllegalArgumentException("unknown feature: " + id);
        return descriptor;
    }

    /**
     * Map.put returns the replaced value, so a repeated id throws IllegalStateException during
     * static initialization and the class fails to load.
     */
    private static void add(Map<String, FeatureDescriptor> map, String id, String key,
                            String group, boolean defaultEnabled, FeatureAvailability availability,
                            String reason) {
        FeatureDescriptor previous = map.put(id, new FeatureDescriptor(
                id, key, group, defaultEnabled, availability, reason));
        if (previous != null) throw new IllegalStateException("duplicate feature descriptor: " + id);
    }
}

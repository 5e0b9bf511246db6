package com.brivozo.core.engine;

/** Read-only config access the engine uses. */
public interface ConfigValues {
    /**
     * Engine passes the rule's own current volume as the fallback.
     */
    double slider(String key, double def);
    boolean toggle(String key, boolean def);
    float volume(String key, float def);
    /**
     * Engine passes the rule's current enabled flag as packDef.
     */
    boolean ruleEnabled(String ruleId, boolean packDef);
}

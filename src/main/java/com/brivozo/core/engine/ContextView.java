package com.brivozo.core.engine;

/**
 * Read-only view {@link RuleCondition}s test against.
 */
public interface ContextView {

    // ---- spatial ----
    int x();
    int y();
    int z();

    // ---- lighting / weather / time ----
    int blockLight();
    /**
     * Of this view, Engine itself reads only isIndoor and score; the other queries exist for
     * conditions.
     */
    int skyLight();
    boolean canSeeSky();
    boolean isRaining();
    boolean isThundering();
    /** World's time of day. */
    long timeOfDay();
    /** Registry id of the player's current dimension (e.g. "minecraft:the_nether"). */
    String dimensionId();

    // ---- biome ----
    String biomeId();
    boolean biomeHasTag(String tag);

    // ---- water ----
    boolean isUnderwater();
    boolean isInWater();

    // ---- motion ----
    double playerSpeed();

    // ---- interior (used by the global indoor/outdoor baseline) ----
    boolean isIndoor();

    // ---- tension ----
    /** True when the player is in a deep cave. */
    boolean isDeepCave();

    /** The value of a pack-declared scalar sensor. */
    double score(String sensorId);
}

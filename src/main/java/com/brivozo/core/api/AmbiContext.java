/*
 * Read-only view of the listener's surroundings that conditions and listeners receive;
 * EngineContextBridge implements it by forwarding to the engine.
 */
package com.brivozo.core.api;

public interface AmbiContext {
    int x();
    int y();
    int z();
    int blockLight();
    int skyLight();
    boolean canSeeSky();
    boolean isRaining();
    boolean isThundering();
    boolean isUnderwater();
    boolean isInWater();
    long timeOfDay();
    String dimensionId();
    String biomeId();
    boolean biomeHasTag(String tagId);
    double playerSpeed();
    boolean isIndoor();
    boolean isDeepCave();
    double score(String sensorId);
}

/*
 * Adapts the engine's ContextView to the public AmbiContext by forwarding every method unchanged,
 * so extension conditions see only the public interface. RuleBuilder.when creates one for each
 * condition test, wrapping the view that the engine passes in. It holds no state beyond the
 * delegate and computes nothing itself, so each value, including the score for any sensor id, is
 * whatever the engine's view returns at the moment of the call.
 */
package com.brivozo.core.api;

import com.brivozo.core.engine.ContextView;

public final class EngineContextBridge implements AmbiContext {
    private final ContextView delegate;

    /**
     * The delegate is stored as given, without a null check.
     */
    public EngineContextBridge(ContextView delegate) {
        this.delegate = delegate;
    }

    @Override
    public int x() {
        return delegate.x();
    }

    @Override
    public int y() {
        return delegate.y();
    }

    @Override
    public int z() {
        return delegate.z();
    }

    @Override
    public int blockLight() {
        return delegate.blockLight();
    }

    @Override
    public int skyLight() {
        return delegate.skyLight();
    }

    @Override
    public boolean canSeeSky() {
        return delegate.canSeeSky();
    }

    @Override
    public boolean isRaining() {
        return delegate.isRaining();
    }

    @Override
    public boolean isThundering() {
        return delegate.isThundering();
    }

    @Override
    public boolean isUnderwater() {
        return delegate.isUnderwater();
    }

    @Override
    public boolean isInWater() {
        return delegate.isInWater();
    }

    @Override
    public long timeOfDay() {
        return delegate.timeOfDay();
    }

    @Override
    public String dimensionId() {
        return delegate.dimensionId();
    }

    @Override
    public String biomeId() {
        return delegate.biomeId();
    }

    @Override
    public boolean biomeHasTag(String tagId) {
        return delegate.biomeHasTag(tagId);
    }

    @Override
    public double playerSpeed() {
        return delegate.playerSpeed();
    }

    @Override
    public boolean isIndoor() {
        return delegate.isIndoor();
    }

    @Override
    public boolean isDeepCave() {
        return delegate.isDeepCave();
    }

    @Override
    public double score(String sensorId) {
        return delegate.score(sensorId);
    }
}

package com.brivozo.core;

/**
 * Per-channel EFX filter controls.
 */
public interface ChannelFilterAccess {
    /**
     * Reports whether EFX is available for this channel.
     */
    boolean ambiengine$hasEfx();

    /** Applies a low-pass filter. */
    void ambiengine$applyLowPass(float gain, float gainHF);

    /** Applies a low-pass filter together with an air absorption factor. */
    void ambiengine$applyAcoustics(float gain, float gainHF, float airAbsorption);

    /** Removes the filter. */
    void ambiengine$clearLowPass();
}

/*
 * Adds OpenAL EFX direct filtering to the game's audio channel. A low-pass filter is created for a
 * channel on first use, its gain and high-frequency gain are set on every call after bounding by
 * AcousticBounds, and it is attached to the channel's source along with an air absorption factor.
 * Clearing detaches the filter, resets air absorption and deletes the filter. The destroy hook
 * first marks the channel destroyed, so later apply calls return early, then clears the filter and
 * reports any failure instead of throwing.
 */
package com.brivozo.core.mixin;

import com.brivozo.core.AcousticSoundRuntime;
import com.brivozo.core.ChannelFilterAccess;
import com.brivozo.core.engine.acoustics.AcousticBounds;
import com.mojang.blaze3d.audio.Channel;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.EXTEfx;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Channel.class)
public abstract class AcousticChannelMixin implements ChannelFilterAccess {
    @Shadow @Final
    private int source;

    /**
     * 0 means no filter is allocated yet; a 0 from alGenFilters is treated as an allocation
     * failure.
     */
    @Unique private int ambiengine$filterId;
    /**
     * volatile so the flag set by the destroy hook is seen by apply calls made on other threads.
     */
    @Unique private volatile boolean ambiengine$destroyed;

    @Override
    public boolean ambiengine$hasEfx() {
        return AL.getCapabilities().ALC_EXT_EFX;
    }

    @Override
    public void ambiengine$applyLowPass(float gain, float gainHF) {
        // A plain low-pass is the full acoustic setup with zero air absorption.
        ambiengine$applyAcoustics(gain, gainHF, 0.0F);
    }

    @Override
    public void ambiengine$applyAcoustics(float gain, float gainHF, float airAbsorption) {
        if (ambiengine$destroyed) return;
        if (!ambiengine$hasEfx()) throw new IllegalStateException("OpenAL EFX is not supported");
        float boundedGain = AcousticBounds.gain(gain);
        float boundedGainHF = AcousticBounds.gain(gainHF);
        float boundedAirAbsorption = AcousticBounds.airAbsorption(airAbsorption);
        if (ambiengine$filterId == 0) {
            ambiengine$filterId = EXTEfx.alGenFilters();
            if (ambiengine$filterId == 0) {
                throw new IllegalStateException("OpenAL failed to allocate a low-pass filter");
            }
            // The filter type is set only once, at creation; later calls only update the two
            // gains.
            EXTEfx.alFilteri(ambiengine$filterId, EXTEfx.AL_FILTER_TYPE, EXTEfx.AL_FILTER_LOWPASS);
        }
        EXTEfx.alFilterf(ambiengine$filterId, EXTEfx.AL_LOWPASS_GAIN, boundedGain);
        EXTEfx.alFilterf(ambiengine$filterId, EXTEfx.AL_LOWPASS_GAINHF, boundedGainHF);
        AL10.alSourcei(source, EXTEfx.AL_DIRECT_FILTER, ambiengine$filterId);
        AL10.alSourcef(source, EXTEfx.AL_AIR_ABSORPTION_FACTOR, boundedAirAbsorption);
    }

    @Override
    public void ambiengine$clearLowPass() {
        int filterId = ambiengine$filterId;
        if (filterId == 0) return;
        // The field is reset before the AL calls, so even if detaching throws, the finally block
        // deletes the old filter and the next apply allocates a fresh one.
        ambiengine$filterId = 0;
        try {
            AL10.alSourcei(source, EXTEfx.AL_DIRECT_FILTER, EXTEfx.AL_FILTER_NULL);
            AL10.alSourcef(source, EXTEfx.AL_AIR_ABSORPTION_FACTOR, 0.0F);
        } finally {
            EXTEfx.alDeleteFilters(filterId);
        }
    }

    @Inject(method = "destroy", at = @At("HEAD"))
    private void ambiengine$clearFilterBeforeDestroy(CallbackInfo callbackInfo) {
        // Set before clearing so that an apply arriving during or after destroy returns early
        // instead of allocating a new filter on a dying source.
        ambiengine$destroyed = true;
        try {
            ambiengine$clearLowPass();
        } catch (RuntimeException | LinkageError ex) {
            AcousticSoundRuntime.reportChannelFailure(ex.toString());
        }
    }
}

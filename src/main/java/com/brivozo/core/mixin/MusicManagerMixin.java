/*
 * Cancels MusicManager.tick at its start whenever MusicGate.get() returns true, so none of that
 * tick's work, including starting a new track, runs while the gate is set.
 */
package com.brivozo.core.mixin;

import com.brivozo.core.MusicGate;

import net.minecraft.client.sounds.MusicManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps vanilla music from starting again while the music gate is suppressing it. */
@Mixin(MusicManager.class)
public abstract class MusicManagerMixin {
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void ambiengine$holdSuppressedMusic(CallbackInfo callbackInfo) {
        if (MusicGate.get()) callbackInfo.cancel();
    }
}

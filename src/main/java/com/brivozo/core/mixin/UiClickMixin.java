package com.brivozo.core.mixin;

import com.brivozo.core.AmbiCoreClient;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.sounds.SoundManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Replaces the widget's default down sound when the configured UI click was played. */
@Mixin(AbstractWidget.class)
public abstract class UiClickMixin {
    /**
     * Runs at the head of playDownSound, so the configured click is tried first. A true result
     * from playUiClick cancels the vanilla sound, and false lets the default down sound play as
     * usual.
     */
    @Inject(method = "playDownSound", at = @At("HEAD"), cancellable = true)
    private void ambiengine$playConfiguredClick(SoundManager soundManager, CallbackInfo callbackInfo) {
        if (AmbiCoreClient.playUiClick()) callbackInfo.cancel();
    }
}

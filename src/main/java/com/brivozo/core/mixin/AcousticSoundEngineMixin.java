/*
 * Hooks the sound engine so it passes its active channels to AcousticSoundRuntime each tick and
 * can postpone configured sounds. A postponed sound is recorded with an expiry tick in a static
 * identity map, handed to playDelayed, and its original play returns NOT_STARTED. When vanilla
 * replays it, play finds it in the map, removes it and lets it start unchanged. The tick hook
 * advances a shared counter and evicts expired entries, so a replay that never arrives does not
 * leave its entry behind.
 */
package com.brivozo.core.mixin;

import com.brivozo.core.AcousticSoundRuntime;
import com.brivozo.core.AmbiCoreClient;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SoundEngine.class)
public abstract class AcousticSoundEngineMixin {
    @Shadow @Final
    private Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel;

    /**
     * The identity map matches only the exact instance that was rescheduled, not an equal one; it
     * and the counter are static, so they are shared by every engine instance.
     */
    @Unique private static final Map<SoundInstance, Long> ambiengine$delayedInstances = new IdentityHashMap<>();
    @Unique private static long ambiengine$soundTick;

    @Shadow
    public abstract void playDelayed(SoundInstance sound, int delay);

    @Inject(method = "tick", at = @At("TAIL"))
    private void ambiengine$composeActiveSounds(boolean paused, CallbackInfo callbackInfo) {
        AcousticSoundRuntime.tick(instanceToChannel, paused);
        // The counter advances only on unpaused ticks, as vanilla's delayed-sound queue does, so
        // a pause does not expire an entry whose replay is still queued.
        if (!paused) ambiengine$soundTick += 1L;
        // Drop delayed entries whose replay window has passed.
        Iterator<Map.Entry<SoundInstance, Long>> iterator =
                ambiengine$delayedInstances.entrySet().iterator();
        while (iterator.hasNext()) {
            // Expired entries are evicted here; if a replay reaches play after this, it goes
            // through the delay check again like any new sound.
            if (iterator.next().getValue() <= ambiengine$soundTick) iterator.remove();
        }
    }

    /**
     * Reschedules configured sounds through playDelayed. When the delayed instance comes back
     * through play, it is found in the pending map and passes through unchanged.
     */
    @Inject(method = "play", at = @At("HEAD"), cancellable = true)
    private void ambiengine$delayApprovedDistantSounds(SoundInstance sound,
            CallbackInfoReturnable<SoundEngine.PlayResult> callbackInfo) {
        // A returning replay is still reported as requested, so the request hook runs for both the
        // original and the replayed play.
        if (ambiengine$delayedInstances.remove(sound) != null) {
            AmbiCoreClient.onSoundInstanceRequested(sound);
            return;
        }
        AmbiCoreClient.onSoundInstanceRequested(sound);
        if (!AmbiCoreClient.isConfiguredDelayedSound(sound)) return;
        // A one-element array lets the lambda report whether it scheduled the sound.
        boolean[] scheduled = new boolean[1];
        AmbiCoreClient.runFeature("ambicore:sound_delay", () -> {
            int delayTicks = AmbiCoreClient.soundDelayTicks(sound);
            if (delayTicks > 0) {
                // The expiry adds two ticks of margin: at counter 100 with a 20-tick delay the
                // entry expires at 122, and it is evicted once the counter reaches 122.
                ambiengine$delayedInstances.put(sound, ambiengine$soundTick + delayTicks + 2L);
                playDelayed(sound, delayTicks);
                scheduled[0] = true;
            }
        });
        // If the feature did not run the task or the delay was not positive, play continues
        // normally and the sound starts now.
        if (scheduled[0]) {
            callbackInfo.setReturnValue(SoundEngine.PlayResult.NOT_STARTED);
        }
    }
}

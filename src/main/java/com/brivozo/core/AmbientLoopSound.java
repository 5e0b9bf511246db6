/*
 * Plays a looping ambient sound with no distance falloff that follows the local player, taking its
 * volume each tick from a Handle. The volume is scaled down while the player is submerged. The
 * sound stops itself when the player is gone, the player's level differs from the one captured at
 * construction, or the handle reports finished. Callers can also end it early with stopAndSilence.
 */
package com.brivozo.core;

import com.brivozo.core.api.AmbiAPI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

final class AmbientLoopSound extends AbstractTickableSoundInstance {
    private static final float MIN_VOLUME = 0.0001F;
    private static final float UNDERWATER_BED_GAIN = 0.82F;

    private final Handle handle;
    private final Level boundLevel;

    AmbientLoopSound(SoundEvent event, Player player, Handle handle) {
        super(event, SoundSource.AMBIENT, SoundInstance.createUnseededRandom());
        this.handle = handle;
        this.boundLevel = player.level();
        this.looping = true;
        this.delay = 0;
        // Starts near-silent and relies on the first tick to set the real volume from the handle.
        this.volume = MIN_VOLUME;
        this.pitch = 1.0F;
        this.attenuation = SoundInstance.Attenuation.NONE;
        updatePosition(player);
    }

    @Override
    public boolean canStartSilent() {
        return true;
    }

    @Override
    public void tick() {
        final Minecraft mc = Minecraft.getInstance();
        final Player player = mc.player;

        if (player == null
                || player.level() == null
                || !player.level().isClientSide()
                || player.level() != this.boundLevel
                || this.handle.isFinished()) {
            this.stop();
            this.volume = 0.0F;
            return;
        }

        updatePosition(player);
        final float submersionGain = AmbiAPI.isPlayerSubmerged(player) ? UNDERWATER_BED_GAIN : 1.0F;
        // For example, outputVolume 0.5 while submerged gives 0.41, and outputVolume 0 is floored
        // to MIN_VOLUME instead of zero.
        this.volume = Math.max(MIN_VOLUME, this.handle.outputVolume() * submersionGain);
    }

    boolean isFinished() {
        return this.isStopped();
    }

    void stopAndSilence() {
        this.stop();
        this.volume = 0.0F;
    }

    private void updatePosition(Player player) {
        this.x = player.getX();
        this.y = player.getY();
        this.z = player.getZ();
    }

    interface Handle {
        boolean isFinished();

        float outputVolume();
    }
}

package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft's MusicManager: on each tick it starts a track when none is playing. */
public class MusicManager {
    private SoundInstance currentMusic;

    public void tick() {
        SoundManager soundManager = Minecraft.getInstance().getSoundManager();
        if (currentMusic != null && !soundManager.isActive(currentMusic)) currentMusic = null;
        // Starts at once every time; Minecraft waits a random delay between tracks and picks music
        // for the current situation.
        if (currentMusic == null) {
            // A track is a stream that plays until stopped, so it is started as a loop here.
            currentMusic = new SimpleSoundInstance(SoundEvents.MUSIC_GAME.location(), SoundSource.MUSIC, 1.0F, 1.0F,
                    RandomSource.create(), true, 0, SoundInstance.Attenuation.NONE, 0.0D, 0.0D, 0.0D, true);
            soundManager.play(currentMusic);
        }
    }

    public void stopPlaying() {
        if (currentMusic != null) {
            Minecraft.getInstance().getSoundManager().stop(currentMusic);
            currentMusic = null;
        }
    }
}

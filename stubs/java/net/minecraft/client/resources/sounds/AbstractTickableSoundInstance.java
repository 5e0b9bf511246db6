package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft's AbstractTickableSoundInstance: a sound the engine ticks until stopped. */
public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance {
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        super(event.location(), source, random);
    }

    public abstract void tick();

    public boolean isStopped() { return stopped; }

    /**
     * Minecraft's stop also clears looping; this one only sets the flag.
     */
    protected final void stop() { stopped = true; }
}

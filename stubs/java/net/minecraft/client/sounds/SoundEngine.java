package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Minecraft's SoundEngine: gives each started sound an OpenAL channel, ticks
 * tickable sounds, starts delayed ones when due and destroys the channels of stopped ones. No
 * audio is decoded, so a sound that does not loop counts as finished after {@link #SOUND_TICKS}.
 * It keeps every sound it started and stopped, for a run to read.
 */
public class SoundEngine {
    public static final int SOUND_TICKS = 20;
    private static final Logger LOGGER = LoggerFactory.getLogger("SoundEngine");

    public final List<SoundInstance> played = new ArrayList<>();
    public final List<SoundInstance> stopped = new ArrayList<>();
    private final SoundManager soundManager;
    private final ChannelAccess channelAccess = new ChannelAccess();
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new LinkedHashMap<>();
    private final Map<SoundInstance, Integer> queuedSounds = new HashMap<>();
    private final Map<SoundInstance, Integer> soundDeleteTime = new HashMap<>();
    private final List<AbstractTickableSoundInstance> tickingSounds = new ArrayList<>();
    private int tickCount;

    SoundEngine(SoundManager soundManager) { this.soundManager = soundManager; }

    public PlayResult play(SoundInstance sound) {
        if (soundManager.getSoundEvent(sound.getIdentifier()) == null) {
            // Warns every time; Minecraft warns once per unknown id.
            LOGGER.warn("Unable to play unknown soundEvent: {}", sound.getIdentifier());
            return PlayResult.NOT_STARTED;
        }
        // Starts at any volume; Minecraft skips a zero-volume sound unless canStartSilent, and
        // STARTED_SILENTLY never comes from this stub.
        instanceToChannel.put(sound, channelAccess.createHandle());
        if (!sound.isLooping()) soundDeleteTime.put(sound, tickCount + SOUND_TICKS);
        if (sound instanceof AbstractTickableSoundInstance tickable) tickingSounds.add(tickable);
        played.add(sound);
        return PlayResult.STARTED;
    }

    public void playDelayed(SoundInstance sound, int delay) {
        queuedSounds.put(sound, tickCount + delay);
    }

    public void tick(boolean paused) {
        if (!paused) tickInGameSound();
    }

    private void tickInGameSound() {
        tickCount++;
        for (AbstractTickableSoundInstance sound : new ArrayList<>(tickingSounds)) {
            sound.tick();
            if (sound.isStopped()) stop(sound);
        }
        for (SoundInstance sound : new ArrayList<>(instanceToChannel.keySet())) {
            Integer deleteAt = soundDeleteTime.get(sound);
            if (deleteAt != null && deleteAt <= tickCount) stop(sound);
        }
        for (Map.Entry<SoundInstance, Integer> entry : new ArrayList<>(queuedSounds.entrySet())) {
            if (entry.getValue() <= tickCount) {
                queuedSounds.remove(entry.getKey());
                play(entry.getKey());
            }
        }
    }

    /**
     * Drops the sound at once; Minecraft only halts the channel, leaving removal to a later tick.
     */
    public void stop(SoundInstance sound) {
        queuedSounds.remove(sound);
        tickingSounds.remove(sound);
        soundDeleteTime.remove(sound);
        ChannelAccess.ChannelHandle handle = instanceToChannel.remove(sound);
        if (handle != null) {
            handle.release();
            stopped.add(sound);
        }
    }

    /**
     * A null id stops nothing here; in Minecraft it stops the whole source, and a null source
     * searches all.
     */
    public void stop(Identifier id, SoundSource source) {
        for (SoundInstance sound : new ArrayList<>(instanceToChannel.keySet())) {
            if (sound.getIdentifier().equals(id) && sound.getSource() == source) stop(sound);
        }
    }

    public boolean isActive(SoundInstance sound) { return instanceToChannel.containsKey(sound); }

    /** The playing sounds and their channels, for a run to read. */
    public Map<SoundInstance, ChannelAccess.ChannelHandle> channels() {
        return Collections.unmodifiableMap(instanceToChannel);
    }

    public enum PlayResult { STARTED, STARTED_SILENTLY, NOT_STARTED }
}

package com.mojang.blaze3d.audio;

import java.lang.reflect.Field;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.EXTEfx;

/** Stand-in for Minecraft's audio Channel: one real OpenAL source. */
public class Channel {
    private final int source;

    private Channel(int source) { this.source = source; }

    /**
     * Unlike Minecraft's Channel, whose create returns null on an OpenAL error, this create opens
     * the loopback Library first and never checks.
     */
    public static Channel create() {
        Library.ensureOpen();
        return new Channel(AL10.alGenSources());
    }

    public void destroy() {
        AL10.alDeleteSources(source);
    }

    /**
     * For a run to read back: a parameter (such as {@code EXTEfx.AL_LOWPASS_GAINHF}) of the OpenAL
     * filter a mod attached to this source, or -1 with none. OpenAL Soft cannot be asked for a
     * source's filter, so the id is taken from the field that the mod's channel mixin adds.
     */
    public float filterValue(int parameter) {
        try {
            Field field = Channel.class.getDeclaredField("ambiengine$filterId");
            field.setAccessible(true);
            int filter = field.getInt(this);
            return filter == 0 ? -1.0F : EXTEfx.alGetFilterf(filter, parameter);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("no mixin has added a filter to this channel", exception);
        }
    }

    /** For a run to read back: the air absorption factor set on this source. */
    public float airAbsorption() {
        return AL10.alGetSourcef(source, EXTEfx.AL_AIR_ABSORPTION_FACTOR);
    }
}

package com.mojang.blaze3d.audio;

import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;
import org.lwjgl.openal.SOFTLoopback;

/**
 * Stand-in for Minecraft's audio library: opens one OpenAL Soft loopback device with a current
 * context, so sources and EFX filters are real without a sound card.
 */
public final class Library {
    private static boolean open;

    private Library() {}

    /**
     * Minecraft's Library opens an output device through instance init; this static call opens a
     * loopback device once and never closes it.
     */
    public static synchronized void ensureOpen() {
        if (open) return;
        long device = SOFTLoopback.alcLoopbackOpenDeviceSOFT((CharSequence) null);
        if (device == 0L) throw new IllegalStateException("OpenAL Soft loopback device could not be opened");
        ALCCapabilities alcCapabilities = ALC.createCapabilities(device);
        IntBuffer attributes = BufferUtils.createIntBuffer(7).put(new int[] {
                SOFTLoopback.ALC_FORMAT_CHANNELS_SOFT, SOFTLoopback.ALC_STEREO_SOFT,
                SOFTLoopback.ALC_FORMAT_TYPE_SOFT, SOFTLoopback.ALC_SHORT_SOFT,
                ALC10.ALC_FREQUENCY, 44100, 0});
        attributes.flip();
        long context = ALC10.alcCreateContext(device, attributes);
        if (context == 0L || !ALC10.alcMakeContextCurrent(context)) {
            throw new IllegalStateException("OpenAL context could not be made current");
        }
        AL.createCapabilities(alcCapabilities);
        open = true;
    }
}

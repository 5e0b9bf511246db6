/*
 * Checks the low-pass filters that the mod puts on OpenAL channels by reading filter values back
 * from each sound's channel. One shared client is started, and the settings file turns on four
 * effects and a 16-block tinnitus distance. Each test then joins a new world so that the file is
 * read again. Sounds are started as loops at chosen positions and the client is ticked; a read
 * value of -1 means the channel carries no filter.
 */
package com.brivozo.core;

import static com.brivozo.core.RuntimeFixture.loop;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.lwjgl.openal.EXTEfx.AL_LOWPASS_GAIN;
import static org.lwjgl.openal.EXTEfx.AL_LOWPASS_GAINHF;

import com.mojang.blaze3d.audio.Channel;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALCapabilities;
import org.lwjgl.openal.EXTEfx;

class AcousticFiltersTest {
    private static final String CAVE = "minecraft:ambient.cave";
    private static Minecraft minecraft;

    /**
     * Turns on the effects the tests below rely on and sets the explosion distance; these edits
     * take effect only at the next world join.
     */
    @BeforeAll
    static void enableOptInEffects() throws Exception {
        minecraft = Host.start();
        RuntimeFixture.editSettings(json -> {
            for (String id : new String[] {"air_absorption", "water_boundary", "structural_occlusion", "annoyance_suppression"}) {
                json.getAsJsonObject("features").addProperty("ambicore:" + id, true);
            }
            json.getAsJsonObject("acoustics").addProperty("explosionTinnitusDistance", 16);
        });
    }

    /** Joins a fresh world (the settings file is read again) and lets the fade-in finish. */
    private static Player joinWorld() {
        Player player = Host.join(0.5, 64, 0.5);
        // Ten ticks let the join fade finish, so later filter values are not read mid-fade.
        Host.tick(10);
        return player;
    }

    private static void assertFilter(SoundInstance sound, float gain, float gainHF) {
        assertEquals(gain, Host.filter(sound, AL_LOWPASS_GAIN), 1e-4, sound + " gain");
        assertEquals(gainHF, Host.filter(sound, AL_LOWPASS_GAINHF), 1e-4, sound + " gainHF");
    }

    /**
     * Reads the air absorption factor set on the sound's OpenAL source; the one-element array
     * carries the value out of the lambda.
     */
    private static float airAbsorption(SoundInstance sound) {
        float[] value = new float[1];
        minecraft.getSoundManager().engine().channels().get(sound).execute(channel -> value[0] = channel.airAbsorption());
        return value[0];
    }

    /**
     * Pausing sets gain 0.88 and gainHF 0.4 on every playing sound, resuming removes the filter,
     * and stopping a sound deletes its OpenAL filter.
     */
    @Test
    void pauseMufflesPlayingSoundsClearsOnResumeAndFreesFilterOfDestroyedChannel() throws Exception {
        joinWorld();
        SoundInstance kept = loop(CAVE, 0.5, 64, 0.5);
        SoundInstance ended = loop("minecraft:weather.rain", 0.5, 64, 0.5);
        Host.tick(1);
        assertEquals(-1.0F, Host.filter(kept, AL_LOWPASS_GAINHF));
        minecraft.paused = true;
        Host.tick(1);
        assertFilter(kept, 0.88F, 0.4F);
        assertFilter(ended, 0.88F, 0.4F);
        Channel[] channel = new Channel[1];
        minecraft.getSoundManager().engine().channels().get(ended).execute(open -> channel[0] = open);
        // The filter id lives in a field the mod adds to Channel, so it is read by reflection
        // before the sound is stopped.
        Field field = Channel.class.getDeclaredField("ambiengine$filterId");
        field.setAccessible(true);
        int filter = field.getInt(channel[0]);
        minecraft.getSoundManager().stop(ended);
        assertFalse(EXTEfx.alIsFilter(filter));
        minecraft.paused = false;
        Host.tick(1);
        assertEquals(-1.0F, Host.filter(kept, AL_LOWPASS_GAINHF));
    }

    /**
     * Worked cases after five ticks: the sound 30 blocks away gets no low-pass but an air
     * absorption of 0.15; stone at (0,65,2) lies between the player and the sound at z 4.5, giving
     * 0.9/0.65; the sound inside the water block at (0,64,-4) gives 0.72/0.16; the UI click gets
     * no filter.
     */
    @Test
    void spatialEffectsFollowDistanceBlocksWaterAndRepetition() {
        Player player = joinWorld();
        player.level().setBlock(new BlockPos(0, 65, 2), Blocks.STONE);
        player.level().setBlock(new BlockPos(0, 64, -4), Blocks.WATER);
        SoundInstance far = loop(CAVE, 30.5, 64, 0.5);
        SoundInstance walled = loop(CAVE, 0.5, 65.5, 4.5);
        SoundInstance wet = loop(CAVE, 0.5, 64.5, -3.5);
        SoundInstance portal = loop("minecraft:block.portal.ambient", 4.5, 64, 0.5);
        SoundInstance farPortal = loop("minecraft:block.portal.ambient", -11.5, 64, 0.5);
        SoundInstance ui = SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F);
        minecraft.getSoundManager().play(ui);
        Host.tick(5);
        assertFilter(far, 1.0F, 1.0F);
        assertEquals(0.15F, airAbsorption(far), 1e-4);
        assertFilter(walled, 0.9F, 0.65F);
        assertFilter(wet, 0.72F, 0.16F);
        assertEquals(-1.0F, Host.filter(ui, AL_LOWPASS_GAINHF));
        // The portal four blocks away starts unfiltered; after 100 more ticks of repetition only
        // its gain drops, to 0.7, while the same sound twelve blocks away stays at 1.0.
        assertFilter(portal, 1.0F, 1.0F);
        Host.tick(100);
        assertFilter(portal, 0.7F, 1.0F);
        assertFilter(farPortal, 1.0F, 1.0F);
    }

    /**
     * Eyes in water muffle the cave loop to 0.82/0.25 while the mod's own underwater pressure loop
     * stays unfiltered; losing focus or iconifying the window reaches 0.35/0.65 within twelve
     * ticks; a near explosion rings once and muffles at 0.82/0.25 until the filter is gone forty
     * ticks later.
     */
    @Test
    void listenerEffectsMuffleOtherSoundsButNotTheModsOwn() {
        Player player = joinWorld();
        SoundInstance cave = loop(CAVE, 0.5, 64, 0.5);
        BlockPos eyes = BlockPos.containing(0.5, player.getEyeY(), 0.5);
        player.level().setBlock(eyes, Blocks.WATER);
        Host.tick(6);
        assertFilter(cave, 0.82F, 0.25F);
        SoundInstance pressure = Host.playing("ambicore:underwater_pressure").get(0);
        assertEquals(-1.0F, Host.filter(pressure, AL_LOWPASS_GAINHF));
        player.level().setBlock(eyes, Blocks.AIR);
        Host.tick(1);
        assertEquals(-1.0F, Host.filter(cave, AL_LOWPASS_GAINHF));

        minecraft.windowActive = false;
        Host.tick(12);
        assertFilter(cave, 0.35F, 0.65F);
        minecraft.windowActive = true;
        Host.tick(12);
        assertEquals(-1.0F, Host.filter(cave, AL_LOWPASS_GAINHF));
        minecraft.getWindow().iconified = true;
        Host.tick(12);
        assertFilter(cave, 0.35F, 0.65F);
        minecraft.getWindow().iconified = false;
        Host.tick(12);

        loop("minecraft:entity.generic.explode", 2.5, 64, 0.5);
        Host.tick(2);
        assertEquals(1, Host.played("ambicore:tinnitus").size());
        assertFilter(cave, 0.82F, 0.25F);
        Host.tick(40);
        assertEquals(-1.0F, Host.filter(cave, AL_LOWPASS_GAINHF));
    }

    /**
     * Removing the OpenAL capabilities for one paused tick makes the filter upload fail, so the
     * channel shows no filter; the next tick, with capabilities restored, sends 0.88/0.4.
     */
    @Test
    void filterThatFailedOnOpenAlIsSentAgainOnTheNextTick() {
        joinWorld();
        SoundInstance cave = loop(CAVE, 0.5, 64, 0.5);
        Host.tick(1);
        ALCapabilities capabilities = AL.getCapabilities();
        minecraft.paused = true;
        // The capabilities are put back in finally, so a failure during the tick cannot leave
        // later tests without OpenAL.
        AL.setCurrentProcess(null);
        try {
            Host.tick(1);
        } finally {
            AL.setCurrentProcess(capabilities);
        }
        assertEquals(-1.0F, Host.filter(cave, AL_LOWPASS_GAINHF));
        Host.tick(1);
        // The unpause comes after the tick, so the filter checked below is the one sent while
        // still paused.
        minecraft.paused = false;
        assertFilter(cave, 0.88F, 0.4F);
    }
}

package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;
import org.lwjgl.openal.EXTEfx;

class ExplosionTinnitusTest {
    private static final String EXPLODE = "minecraft:entity.generic.explode";

    private static void join() {
        Host.start();
        AmbiCoreClient.setAcousticParameter("explosionTinnitusDistance", 16);
        Host.join();
        Host.tick(10);
    }

    private static SoundInstance play(String id, SoundSource source, double dx, boolean relative) {
        Player player = Minecraft.getInstance().player;
        SoundInstance sound = new SimpleSoundInstance(Identifier.parse(id), source, 4.0F, 1.0F, RandomSource.create(), false, 0,
                SoundInstance.Attenuation.LINEAR, player.getX() + dx, player.getY(), player.getZ(), relative);
        Minecraft.getInstance().getSoundManager().play(sound);
        return sound;
    }

    private static int rings() { return Host.played("ambicore:tinnitus").size(); }

    @Test
    void nearExplosionRingsOnceWithinItsCooldownAndMufflesOtherSoundsWhileItLasts() {
        join();
        int before = rings();
        play(EXPLODE, SoundSource.BLOCKS, 20, false);
        assertEquals(before, rings(), "beyond the configured distance");
        SoundInstance near = play(EXPLODE, SoundSource.BLOCKS, 3, false);
        assertEquals(before + 1, rings());
        Host.tick(1);
        assertEquals(0.25F, Host.filter(near, EXTEfx.AL_LOWPASS_GAINHF), 1e-4);

        Host.tick(29);
        SoundInstance again = play(EXPLODE, SoundSource.BLOCKS, 3, false);
        Host.tick(1);
        assertEquals(before + 1, rings(), "cooldown");
        assertEquals(0.25F, Host.filter(again, EXTEfx.AL_LOWPASS_GAINHF), 1e-4);
        Host.tick(12);
        assertEquals(-1.0F, Host.filter(again, EXTEfx.AL_LOWPASS_GAINHF), "cleared when the ringing ends");
    }

    @Test
    void relativeAndUiExplosionsDoNotRingButAFireworkBlastDoes() {
        join();
        int before = rings();
        play(EXPLODE, SoundSource.BLOCKS, 3, true);
        play(EXPLODE, SoundSource.UI, 3, false);
        assertEquals(before, rings());
        play("minecraft:entity.firework_rocket.blast", SoundSource.AMBIENT, 3, false);
        assertEquals(before + 1, rings());
    }
}

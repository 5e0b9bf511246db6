/*
 * Checks that a feature whose action throws is disabled and logged once, while the other features
 * keep working.
 */
package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.openal.EXTEfx.AL_LOWPASS_GAINHF;

import com.brivozo.core.api.AmbiAPI;
import com.terraformersmc.modmenu.ModMenu;

import java.io.ByteArrayOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;

import org.junit.jupiter.api.Test;

class FeatureGuardJobTest {
    @Test
    void featureWhoseActionThrowsIsDisabledAndLoggedOnceWhileOthersGoOn() {
        ByteArrayOutputStream log = RuntimeFixture.captureLog();
        Minecraft minecraft = Host.start();
        AmbiAPI.extension("guarded").register();
        Host.join();
        Host.tick(10);
        // A zero duration makes the guarded acoustic-modifier action throw.
        assertThrows(IllegalStateException.class, () -> AmbiAPI.requestAcousticModifier("guarded", "muffle", 0, 1.0F, 0.5F, 0.5F, 0));
        // The first call fails because of its zero duration and disables the feature; the same
        // request with a valid duration of 20 still throws, since the feature stays off.
        assertThrows(IllegalStateException.class, () -> AmbiAPI.requestAcousticModifier("guarded", "muffle", 0, 1.0F, 0.5F, 0.5F, 20));
        Host.tick(5);
        // Both failures together produce a single log line.
        assertEquals(1, RuntimeFixture.count(log.toString(), "feature ambicore:acoustic_modifiers failed and was disabled"));

        SoundInstance cave = RuntimeFixture.loop("minecraft:ambient.cave", 0.5, 64, 0.5);
        minecraft.paused = true;
        // Pause muffle still works after the failure: the tick taken while paused sets gainHF 0.4,
        // and unpausing without a tick leaves that filter in place to read.
        Host.tick(1);
        minecraft.paused = false;
        assertEquals(0.4F, Host.filter(cave, AL_LOWPASS_GAINHF), 1e-4);
        minecraft.getConnection().handleSystemChat(new ClientboundSystemChatPacket(Component.literal("hi"), false));
        assertEquals(1, Host.played("ambicore:notify").size());

        ModMenu.openConfigScreen("ambicore");
        minecraft.press("AmbiEngine Settings");
        minecraft.press("Extensions");
        // The disabled feature is shown as unavailable in the Extensions list.
        assertTrue(minecraft.describeScreen().contains("[Acoustic Modifiers (Unavailable)]"), minecraft.describeScreen());
    }
}

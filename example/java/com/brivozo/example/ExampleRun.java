/*
 * Starts a client in a game directory, registers an extension whose one rule plays rain while the
 * context reports rain, and then drives the client tick by tick in a raining overworld. The level
 * and player are set before any tick so that the rule's context has a world to read. After the run
 * it takes one paused tick to show the muffle filter and sends a chat packet to show the
 * notification sound. It then presses the hub key and ticks once more so that the open screen can
 * be described.
 */
package com.brivozo.example;

import com.brivozo.core.AmbiCoreKeys;
import com.brivozo.core.api.AmbiAPI;

import java.io.File;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.lwjgl.openal.EXTEfx;

/**
 * The start example: boots the stand-in client with the mod loaded, registers one extension the
 * way an add-on mod does from its initializer, joins a rainy world, runs the client for a while,
 * presses the hub key and prints what was played and what the open screen shows.
 */
public final class ExampleRun {
    private ExampleRun() {}

    public static void main(String[] args) {
        // The first argument picks the game directory; with none, a "run" folder relative to the
        // working directory is used.
        File gameDirectory = new File(args.length > 0 ? args[0] : "run");
        Minecraft minecraft = Minecraft.start(gameDirectory);
        // Reports whether starting the client alone already wrote the settings file under
        // config/brivozo.
        System.out.println("Settings file written: " + new File(gameDirectory, "config/brivozo/ambicore.json").isFile());

        // The rule plays the vanilla rain sound at volume 0.6 only while the context reports rain;
        // register() adds it to the rules evaluated on later ticks.
        AmbiAPI.extension("example")
                .displayName("Example Rain")
                .rule(AmbiAPI.rule("example:rain")
                        .sound("minecraft:weather.rain")
                        .stabilityTicks(1)
                        .volume(0.6f)
                        .fadePerTick(0.05f, 0.05f)
                        .when(context -> context.isRaining())
                        .build())
                .register();

        Level level = new Level(Level.OVERWORLD);
        level.raining = true;
        minecraft.level = level;
        minecraft.player = new Player(level, 0.5, 64, 0.5);
        // Forty ticks give the rule time to pass its one-tick stability check and start its sound
        // before the results are read.
        for (int tick = 0; tick < 40; tick++) minecraft.tick();

        System.out.println("Rule example:rain active: " + AmbiAPI.isActive("example:rain"));
        System.out.println("Playing:");
        for (SoundInstance sound : minecraft.getSoundManager().engine().channels().keySet()) {
            System.out.println("  " + sound);
        }

        // Pausing muffles every playing sound: the filter is read back from each OpenAL source.
        minecraft.paused = true;
        // One tick while paused is needed for the muffle to reach the channels before their
        // filters are read back.
        minecraft.tick();
        minecraft.getSoundManager().engine().channels().forEach((sound, handle) -> handle.execute(channel -> {
            System.out.println("Paused filter on " + sound.getIdentifier() + ": gainHF "
                    + channel.filterValue(EXTEfx.AL_LOWPASS_GAINHF));
        }));
        minecraft.paused = false;

        // The list is fetched before the chat packet and read after it, so its last entry is the
        // sound that the chat handling started.
        List<SoundInstance> played = minecraft.getSoundManager().engine().played;
        minecraft.getConnection().handleSystemChat(new ClientboundSystemChatPacket(Component.literal("Hello"), false));
        System.out.println("Played on chat: " + played.get(played.size() - 1).getIdentifier());

        // The key press is only acted on during the next tick, which opens the hub screen
        // described below.
        minecraft.pressKey(AmbiCoreKeys.DEFAULT_HUB_KEY);
        minecraft.tick();
        System.out.println(minecraft.describeScreen());
    }
}

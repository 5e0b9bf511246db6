/*
 * Keeps one client and one temporary game directory for the whole test JVM, so settings,
 * registered extensions and played-sound lists carry over from test to test. join replaces the
 * level and player, and tick drives the client. The query methods filter the sound engine's
 * played, stopped and currently playing sounds by full id, or read a channel's filter. start must
 * run before the query methods, which read the static client directly.
 */
package com.brivozo.core;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Test side of the stand-in host: starts the client with the mod loaded and reads what it did. */
public final class Host {
    private static Minecraft minecraft;
    private static Path gameDirectory;

    private Host() {}

    /** Starts the client once per test JVM, in a fresh game directory; the loader loads the mod. */
    public static Minecraft start() {
        // Only the first call creates the directory and starts the client; later calls return the
        // same client, so each test sees the state left by earlier ones.
        if (minecraft == null) {
            try {
                gameDirectory = Files.createTempDirectory("ambicore-game");
            } catch (IOException exception) {
                // The checked IOException is wrapped, so start can be called from any test without
                // a throws clause.
                throw new IllegalStateException(exception);
            }
            minecraft = Minecraft.start(gameDirectory.toFile());
        }
        return minecraft;
    }

    public static Path gameDirectory() { return gameDirectory; }

    /**
     * The settings file the mod reads; gameDirectory stays null until start has run.
     */
    public static Path configFile() { return gameDirectory.resolve("config/brivozo/ambicore.json"); }

    /** Joins a new overworld with the player standing at the given feet position. */
    public static Player join(double x, double y, double z) {
        // Calling start here lets a test join a world without starting the client itself.
        Minecraft client = start();
        Level level = new Level(Level.OVERWORLD);
        client.level = level;
        client.player = new Player(level, x, y, z);
        return client.player;
    }

    public static Player join() { return join(0.5, 64, 0.5); }

    /**
     * Clears the world and player so the client ticks with no world; start must have run first.
     */
    public static void leave() {
        minecraft.level = null;
        minecraft.player = null;
    }

    public static void tick(int count) {
        for (int i = 0; i < count; i++) minecraft.tick();
    }

    /** Every sound started so far with this id ({@code ns:path}). */
    public static List<SoundInstance> played(String id) {
        return matching(minecraft.getSoundManager().engine().played, id);
    }

    public static List<SoundInstance> stopped(String id) {
        return matching(minecraft.getSoundManager().engine().stopped, id);
    }

    public static List<SoundInstance> playing(String id) {
        // Copies the channel keys into a list so that matching reads them the same way as the
        // other two lists.
        return matching(new ArrayList<>(minecraft.getSoundManager().engine().channels().keySet()), id);
    }

    private static List<SoundInstance> matching(List<SoundInstance> sounds, String id) {
        List<SoundInstance> found = new ArrayList<>();
        // Compares the full "namespace:path" string, so "ambicore:notify" never matches a sound
        // from another namespace with the same path.
        for (SoundInstance sound : sounds) if (sound.getIdentifier().toString().equals(id)) found.add(sound);
        return found;
    }

    /** True when the sound is heard at the listener: relative to it, with no offset. */
    public static boolean atListener(SoundInstance sound) {
        // The zero checks are exact: any offset, however small, means the sound is placed in the
        // world.
        return sound.isRelative() && sound.getX() == 0 && sound.getY() == 0 && sound.getZ() == 0;
    }

    /** The filter parameter the mod set on this playing sound's channel, or -1 with no filter. */
    public static float filter(SoundInstance sound, int parameter) {
        // The one-element array carries the value out of the lambda; the sound must still be
        // playing, because its channel is looked up directly.
        float[] value = {-1.0F};
        minecraft.getSoundManager().engine().channels().get(sound).execute(channel -> value[0] = channel.filterValue(parameter));
        return value[0];
    }
}

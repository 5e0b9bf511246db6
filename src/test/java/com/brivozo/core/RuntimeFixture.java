/*
 * Static helpers for the runtime tests: they read and rewrite the settings file Host points at,
 * hand sounds straight to the client's sound manager as game code would, and redirect System.err
 * so log text can be counted.
 */
package com.brivozo.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/** Settings file edits, looping sounds and log capture for the runtime job tests. */
final class RuntimeFixture {
    private RuntimeFixture() {}

    static JsonObject settings() throws IOException {
        return JsonParser.parseString(Files.readString(Host.configFile())).getAsJsonObject();
    }

    /**
     * Reads the whole file, lets the caller change the tree in place and writes it back as compact
     * JSON; nothing here tells the client to reload it.
     */
    static void editSettings(Consumer<JsonObject> change) throws IOException {
        JsonObject json = settings();
        change.accept(json);
        Files.writeString(Host.configFile(), json.toString());
    }

    /** Starts a looping vanilla ambient sound at a position. */
    static SoundInstance loop(String id, double x, double y, double z) {
        // Looping, no start delay, linear attenuation, and a world position rather than a
        // listener-relative one.
        SoundInstance sound = new SimpleSoundInstance(Identifier.parse(id), SoundSource.AMBIENT, 1.0F, 1.0F,
                RandomSource.create(), true, 0, SoundInstance.Attenuation.LINEAR, x, y, z, false);
        Minecraft.getInstance().getSoundManager().play(sound);
        return sound;
    }

    /** Plays a one-off sound dx blocks east of the player, as the game requests a world sound. */
    static SoundInstance play(String id, SoundSource source, double dx, boolean relative) {
        Player player = Minecraft.getInstance().player;
        // Needs a player in the world; y and z follow the player, and relative is passed through
        // so tests can send listener-relative sounds.
        SoundInstance sound = new SimpleSoundInstance(Identifier.parse(id), source, 1.0F, 1.0F, RandomSource.create(),
                false, 0, SoundInstance.Attenuation.LINEAR, player.getX() + dx, player.getY(), player.getZ(), relative);
        Minecraft.getInstance().getSoundManager().play(sound);
        return sound;
    }

    /** The mod logs through SLF4J's simple logger, which writes to the current System.err. */
    static ByteArrayOutputStream captureLog() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err stays pointed at this buffer after the call; nothing here restores it.
        System.setErr(new PrintStream(log, true));
        return log;
    }

    static int count(String text, String part) {
        // Split with limit -1 keeps trailing empty parts, so a match at the end counts: "a,b,"
        // with "," splits into a, b and an empty string, giving 2; matches never overlap, so "aaa"
        // with "aa" gives 1.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}

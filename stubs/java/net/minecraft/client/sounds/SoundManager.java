package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

/**
 * Stand-in for Minecraft's SoundManager: sound events come from every
 * {@code assets/<namespace>/sounds.json} on the class path; playing goes to the engine.
 */
public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine(this);
    private final Map<String, Map<String, WeighedSoundEvents>> events = new HashMap<>();

    public SoundEngine.PlayResult play(SoundInstance sound) { return soundEngine.play(sound); }

    public void playDelayed(SoundInstance sound, int delay) { soundEngine.playDelayed(sound, delay); }

    public void stop(SoundInstance sound) { soundEngine.stop(sound); }

    public void stop(Identifier id, SoundSource source) { soundEngine.stop(id, source); }

    public boolean isActive(SoundInstance sound) { return soundEngine.isActive(sound); }

    public void tick(boolean paused) { soundEngine.tick(paused); }

    public SoundEngine engine() { return soundEngine; }

    public WeighedSoundEvents getSoundEvent(Identifier id) {
        return events.computeIfAbsent(id.getNamespace(), SoundManager::load).get(id.getPath());
    }

    private static Map<String, WeighedSoundEvents> load(String namespace) {
        Map<String, WeighedSoundEvents> loaded = new HashMap<>();
        try {
            Enumeration<URL> files = SoundManager.class.getClassLoader().getResources("assets/" + namespace + "/sounds.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        int weight = 0;
                        for (JsonElement sound : entry.getValue().getAsJsonObject().getAsJsonArray("sounds")) {
                            JsonObject object = sound.isJsonObject() ? sound.getAsJsonObject() : null;
                            weight += object != null && object.has("weight") ? object.get("weight").getAsInt() : 1;
                        }
                        // A later sounds.json replaces an event's weight outright; Minecraft adds
                        // its sounds to the event unless that entry sets replace.
                        loaded.put(entry.getKey(), new WeighedSoundEvents(weight));
                    }
                }
            }
        } catch (Exception exception) {
            // Any bad file fails the whole load here; Minecraft logs an invalid sounds.json and
            // goes on with the others.
            throw new IllegalStateException("could not read sounds.json of " + namespace, exception);
        }
        return loaded;
    }
}

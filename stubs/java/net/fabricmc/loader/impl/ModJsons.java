/** Stand-in for the Fabric loader's mod discovery: reads every fabric.mod.json on the class path. */
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/** Uses only Gson, so the agent can call it before any host class may be loaded. */
final class ModJsons {
    private ModJsons() {
    }

    /** One JSON object per fabric.mod.json resource, in class path order. */
    static List<JsonObject> read(ClassLoader loader) {
        List<JsonObject> mods = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader.getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try (InputStream in = url.openStream();
                        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                } catch (RuntimeException e) {
                    throw new IllegalStateException("Invalid mod file " + url + ": " + e.getMessage(), e);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read fabric.mod.json files", e);
        }
        return mods;
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A mod's mixin config names: strings, or objects with `config` (server-only ones skipped). */
    static List<String> mixinConfigs(JsonObject mod) {
        List<String> configs = new ArrayList<>();
        JsonArray mixins = mod.has("mixins") ? mod.getAsJsonArray("mixins") : new JsonArray();
        for (JsonElement entry : mixins) {
            if (entry.isJsonPrimitive()) {
                configs.add(entry.getAsString());
            } else if (!"server".equals(string(entry.getAsJsonObject(), "environment"))) {
                configs.add(string(entry.getAsJsonObject(), "config"));
            }
        }
        return configs;
    }

    /** The class names of one kind of entrypoint: plain strings, or objects with `value`. */
    static List<String> entrypoints(JsonObject mod, String kind) {
        List<String> classNames = new ArrayList<>();
        JsonObject all = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
        JsonArray entries = all.has(kind) ? all.getAsJsonArray(kind) : new JsonArray();
        for (JsonElement entry : entries) {
            // An object's adapter key is ignored and every entry is created the same way, whereas
            // Fabric uses that key to pick the language adapter.
            classNames.add(entry.isJsonPrimitive()
                    ? entry.getAsString() : string(entry.getAsJsonObject(), "value"));
        }
        return classNames;
    }
}

package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's Component: literal text, or a translation key resolved from every
 * {@code assets/<namespace>/lang/en_us.json} on the class path, with {@code %s} arguments.
 */
public final class Component {
    private static Map<String, String> language;

    private final String text;
    private final String key;
    private final Object[] args;

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) { return new Component(text, null, new Object[0]); }

    public static Component translatable(String key, Object... args) { return new Component(null, key, args); }

    public String getString() {
        if (key == null) return text;
        String pattern = language().get(key);
        // A key with no translation shows as itself, as in the game.
        if (pattern == null) return key;
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            resolved[i] = args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]);
        }
        // Uses String.format, so any Java format works and too few args throw; Minecraft's parser
        // takes only %s, indexed %1$s and %%.
        return String.format(pattern, resolved);
    }

    @Override public String toString() { return getString(); }

    private static synchronized Map<String, String> language() {
        if (language != null) return language;
        language = new HashMap<>();
        try {
            Enumeration<URL> roots = Component.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                // Only directories are read, so lang files inside jars are skipped; Minecraft
                // reads them from every loaded resource pack, jars included.
                if (!"file".equals(root.getProtocol())) continue;
                File[] namespaces = new File(root.toURI()).listFiles();
                if (namespaces == null) continue;
                for (File namespace : namespaces) {
                    File lang = new File(namespace, "lang/en_us.json");
                    if (!lang.isFile()) continue;
                    try (InputStream in = lang.toURI().toURL().openStream()) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        json.entrySet().forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            }
        } catch (Exception exception) {
            throw new IllegalStateException("could not read the language files", exception);
        }
        return language;
    }
}

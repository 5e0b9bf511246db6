package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in for Minecraft's Registry: ids mapped to values and their holders. */
public class Registry<T> {
    private final Map<Identifier, Holder<T>> byId = new LinkedHashMap<>();

    public static <T, V extends T> V register(Registry<T> registry, Identifier id, V value) {
        // A second value under an id replaces the first here; Minecraft's registry throws on a
        // duplicate key.
        registry.byId.put(id, new Holder<>(value));
        return value;
    }

    public Holder<T> holder(Identifier id, T value) {
        return byId.computeIfAbsent(id, ignored -> new Holder<>(value));
    }

    public Identifier getKey(T value) {
        for (Map.Entry<Identifier, Holder<T>> entry : byId.entrySet()) {
            if (entry.getValue().value() == value) return entry.getKey();
        }
        return null;
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id)).map(Holder::value);
    }

    public Optional<Holder<T>> get(ResourceKey<T> key) {
        return Optional.ofNullable(byId.get(key.location()));
    }
}

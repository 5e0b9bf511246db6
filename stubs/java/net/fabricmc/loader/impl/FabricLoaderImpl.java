/** Stand-in for the Fabric loader: finds the mods on the class path and runs their entrypoints. */
package net.fabricmc.loader.impl;

import com.google.gson.JsonObject;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private static final Logger LOGGER = LoggerFactory.getLogger("FabricLoader");
    private static final Map<String, ModMenuApi> MOD_MENU_ENTRYPOINTS = new LinkedHashMap<>();

    private Path gameDir;
    private Path configDir;

    private FabricLoaderImpl() {
    }

    /** Starts the mods once per JVM: later calls do nothing. */
    public static synchronized void launch(Path gameDir) {
        if (INSTANCE.gameDir != null) return;
        Path dir = gameDir.toAbsolutePath().normalize();
        Path config = dir.resolve("config");
        try {
            Files.createDirectories(config);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create " + config, e);
        }
        INSTANCE.gameDir = dir;
        INSTANCE.configDir = config;

        ClassLoader loader = FabricLoaderImpl.class.getClassLoader();
        Map<String, JsonObject> mods = new LinkedHashMap<>();
        // Only ids are compared: depends and breaks entries are never checked here, whereas
        // Fabric's loader refuses to start when they are not met.
        for (JsonObject mod : ModJsons.read(loader)) {
            String id = ModJsons.string(mod, "id");
            if (mods.putIfAbsent(id, mod) != null) {
                LOGGER.warn("Mod {} is on the class path twice; the first one is used", id);
            }
        }
        List<String> names = new ArrayList<>();
        mods.forEach((id, mod) -> names.add(id + " " + ModJsons.string(mod, "version")));
        LOGGER.info("Loading {} mod{}: {}",
                mods.size(), mods.size() == 1 ? "" : "s", String.join(", ", names));

        for (JsonObject mod : mods.values()) {
            for (String className : ModJsons.entrypoints(mod, "main")) {
                create(loader, className, ModInitializer.class).onInitialize();
            }
        }
        for (JsonObject mod : mods.values()) {
            for (String className : ModJsons.entrypoints(mod, "client")) {
                create(loader, className, ClientModInitializer.class).onInitializeClient();
            }
        }
        mods.forEach((id, mod) -> {
            for (String className : ModJsons.entrypoints(mod, "modmenu")) {
                MOD_MENU_ENTRYPOINTS.putIfAbsent(id, create(loader, className, ModMenuApi.class));
            }
        });
    }

    /** The mod's `modmenu` entrypoint, or null when it has none. */
    public static synchronized ModMenuApi getModMenuEntrypoint(String modId) {
        return MOD_MENU_ENTRYPOINTS.get(modId);
    }

    private static <T> T create(ClassLoader loader, String className, Class<T> type) {
        try {
            // Only a class with a public no-argument constructor works here; Fabric's default
            // language adapter also accepts Class::member references to a static field or method.
            Class<?> entrypoint = Class.forName(className, true, loader);
            return type.cast(entrypoint.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException(
                    "Cannot create entrypoint " + className + " as " + type.getSimpleName(), e);
        }
    }

    @Override
    public Path getConfigDir() {
        return requireLaunched(configDir);
    }

    @Override
    public Path getGameDir() {
        return requireLaunched(gameDir);
    }

    private static Path requireLaunched(Path dir) {
        if (dir == null) throw new IllegalStateException("FabricLoaderImpl.launch has not run yet");
        return dir;
    }
}

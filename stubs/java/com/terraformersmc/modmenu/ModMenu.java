/** Stand-in for Mod Menu: opens a mod's config screen as its list entry's button would. */
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod Menu's own class has getConfigScreen, which returns a config screen without showing it; this
 * one also shows it.
 */
public final class ModMenu {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModMenu");

    private ModMenu() {
    }

    /** Opens the mod's config screen over the current one and returns it, or null when the mod has none. */
    public static Screen openConfigScreen(String modId) {
        ModMenuApi api = FabricLoaderImpl.getModMenuEntrypoint(modId);
        if (api == null) {
            LOGGER.info("Mod {} has no modmenu entrypoint", modId);
            return null;
        }
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = api.getModConfigScreenFactory().create(minecraft.gui.screen());
        if (screen == null) {
            LOGGER.info("Mod {} has no config screen", modId);
            return null;
        }
        minecraft.setScreenAndShow(screen);
        return screen;
    }
}

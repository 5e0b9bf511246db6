/*
 * Gives Mod Menu this mod's config screen, which AmbiAPI.createExtensionsScreen builds from the
 * parent screen Mod Menu passes in.
 */
package com.brivozo.core.fabric;

import com.brivozo.core.api.AmbiAPI;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class AmbiCoreModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return AmbiAPI::createExtensionsScreen;
    }
}

/*
 * Registers the keybinding that opens the extensions hub and handles its presses. consumeHubKey
 * drains all queued presses. Each one calls openHubFromKey, which passes HubKeyPolicy whether a
 * player exists and whether a screen is showing, then shows the screen built by AmbiAPI when
 * allowed.
 */
package com.brivozo.core;

import com.brivozo.core.api.AmbiAPI;
import com.brivozo.core.menu.HubKeyPolicy;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class AmbiCoreKeys {
    public static final int DEFAULT_HUB_KEY = 12;
    public static final String HUB_KEY_TRANSLATION = "key.ambicore.open_hub";

    public static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath(AmbiCore.MOD_ID, "general")
    );
    public static final KeyMapping OPEN_HUB = new KeyMapping(
            HUB_KEY_TRANSLATION,
            InputConstants.Type.KEYBOARD,
            DEFAULT_HUB_KEY,
            CATEGORY
    );

    private AmbiCoreKeys() {
    }

    public static void consumeHubKey() {
        // Several presses queued since the last poll each make their own attempt to open.
        while (OPEN_HUB.consumeClick()) {
            openHubFromKey();
        }
    }

    public static void openHubFromKey() {
        Minecraft client = Minecraft.getInstance();
        if (HubKeyPolicy.mayOpen(client.player != null, client.gui.screen() != null)) {
            client.setScreenAndShow(AmbiAPI.createExtensionsScreen(null));
        }
    }
}

/*
 * Registers extensions through the public builder, opens the hub from the mod menu and reads the
 * button labels on each page.
 */
package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.core.api.AmbiAPI;
import com.terraformersmc.modmenu.ModMenu;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class ExtensionsHubTest {
    private static List<String> labels(Minecraft minecraft) {
        return minecraft.gui.screen().widgets().stream().map(widget -> widget.getMessage().getString()).collect(Collectors.toList());
    }

    @Test
    void hubListsExtensionsByNameInPagesAndOpensTheirScreensOrSaysWhyNot() {
        Minecraft minecraft = Host.start();
        // The five extensions cover each hub case: a working screen, a factory that throws, a
        // factory that returns null, no screen at all, and a required API one version newer.
        AmbiAPI.extension("zeta").displayName("Zeta Sounds").configScreen(parent -> new Screen(Component.literal("Zeta Options")) { }).register();
        AmbiAPI.extension("alpha").displayName("Alpha").configScreen(parent -> { throw new IllegalStateException("broken"); }).register();
        AmbiAPI.extension("beta").configScreen(parent -> null).register();
        AmbiAPI.extension("mid").displayName("Mid").register();
        AmbiAPI.extension("future").displayName("Future").requiresApi(AmbiAPI.API_VERSION + 1).configScreen(parent -> null).register();

        ModMenu.openConfigScreen("ambicore");
        // Buttons are sorted by display name ignoring case, with the namespace "beta" used where
        // no name is given, so it sits between "Alpha" and "Future". Four fit on a page, and
        // entries with no screen or needing a newer API are marked Unavailable and disabled.
        assertEquals(List.of("AmbiEngine Settings", "Alpha", "beta", "Future - Unavailable", "Mid - Unavailable", "Previous", "Next", "Done"),
                labels(minecraft));
        assertFalse(minecraft.widget("Future").active || minecraft.widget("Mid").active);
        minecraft.press("Alpha");
        // A throwing factory and a null result both leave the hub showing the same message, naming
        // the namespace.
        assertTrue(minecraft.describeScreen().contains("text: Could not open alpha settings; see log"));
        minecraft.press("beta");
        assertTrue(minecraft.describeScreen().contains("text: Could not open beta settings; see log"));

        // The second page holds the fifth entry, Zeta, whose screen opens with its own title.
        minecraft.press("Next");
        assertEquals(List.of("AmbiEngine Settings", "Zeta Sounds", "Previous", "Next", "Done"), labels(minecraft));
        minecraft.press("Zeta Sounds");
        assertEquals("Zeta Options", minecraft.gui.screen().getTitle().getString());

        // The top button of the hub opens the mod's own settings screen.
        ModMenu.openConfigScreen("ambicore");
        minecraft.press("AmbiEngine Settings");
        assertEquals("AmbiEngine Settings", minecraft.gui.screen().getTitle().getString());
    }
}

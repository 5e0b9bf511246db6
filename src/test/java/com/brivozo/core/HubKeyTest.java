/*
 * Presses the default hub key in three situations and reads the screen after each: before a world
 * is joined nothing opens, in a world with no screen up the AmbiEngine hub opens and says no
 * extensions are registered, and a further press while the hub is shown leaves it in place.
 */
package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

class HubKeyTest {
    @Test
    void hubKeyOpensTheHubOnlyInAWorldWithNoScreenOpen() {
        Minecraft minecraft = Host.start();
        minecraft.pressKey(AmbiCoreKeys.DEFAULT_HUB_KEY);
        Host.tick(1);
        assertNull(minecraft.gui.screen());

        Host.join();
        minecraft.pressKey(AmbiCoreKeys.DEFAULT_HUB_KEY);
        Host.tick(1);
        String hub = minecraft.describeScreen();
        assertTrue(hub.startsWith("Screen: AmbiEngine\n  text: AmbiEngine\n") && hub.contains("text: No extensions are registered"), hub);

        Screen open = minecraft.gui.screen();
        minecraft.pressKey(AmbiCoreKeys.DEFAULT_HUB_KEY);
        Host.tick(1);
        // assertSame checks identity, so a press that closed the hub and opened a new one would
        // fail here too.
        assertSame(open, minecraft.gui.screen());
    }
}

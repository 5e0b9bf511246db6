/*
 * Opens a new extensions screen and presses Done each time, counting which click sounds play.
 * While ui_click is on, presses alternate ui_click and ui_click2 and the vanilla click never
 * plays; switched off, the vanilla click plays, and after switching back the next press plays
 * ui_click2, so the alternation carries over the toggle.
 */
package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivozo.core.api.AmbiAPI;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class UiClickTest {
    private static void pressDone() {
        Minecraft.getInstance().setScreenAndShow(AmbiAPI.createExtensionsScreen(null));
        Minecraft.getInstance().press("Done");
    }

    @Test
    void widgetPressesAlternateTheTwoClicksInPlaceOfTheVanillaOneWhileSwitchedOn() {
        Host.start();
        pressDone();
        pressDone();
        pressDone();
        assertEquals(2, Host.played("ambicore:ui_click").size());
        assertEquals(1, Host.played("ambicore:ui_click2").size());
        assertEquals(0, Host.played("minecraft:ui.button.click").size());

        AmbiCoreClient.setFeatureEnabled("ambicore:ui_click", false);
        pressDone();
        assertEquals(1, Host.played("minecraft:ui.button.click").size());
        assertEquals(2, Host.played("ambicore:ui_click").size());
        AmbiCoreClient.setFeatureEnabled("ambicore:ui_click", true);
        pressDone();
        assertEquals(2, Host.played("ambicore:ui_click2").size());
    }
}

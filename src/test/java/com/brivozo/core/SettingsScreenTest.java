/*
 * Drives the settings screen reached through Mod Menu by pressing widgets by their labels, and
 * checks both the shown labels and the saved settings file after each change. All tests share one
 * client started once, with a Rain Pack extension registered so that its volume slider exists.
 */
package com.brivozo.core;

import static com.brivozo.core.RuntimeFixture.settings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.core.api.AmbiAPI;
import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.ModMenu;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SettingsScreenTest {
    private static Minecraft minecraft;

    @BeforeAll
    static void start() {
        minecraft = Host.start();
        AmbiAPI.extension("rainpack").displayName("Rain Pack").register();
    }

    private static void openSettings(String... presses) {
        ModMenu.openConfigScreen("ambicore");
        minecraft.press("AmbiEngine Settings");
        for (String label : presses) minecraft.press(label);
    }

    private static boolean shows(String text) {
        return minecraft.describeScreen().contains(text);
    }

    private static boolean feature(String id) throws Exception {
        return settings().getAsJsonObject("features").get(id).getAsBoolean();
    }

    private static double acoustic(String key) throws Exception {
        return settings().getAsJsonObject("acoustics").get(key).getAsDouble();
    }

    private static MouseButtonEvent middleOf(AbstractWidget slider) {
        // Left-button event at the slider's horizontal midpoint, one pixel below its top edge.
        return new MouseButtonEvent(slider.getX() + slider.getWidth() / 2.0, slider.getY() + 1, 0);
    }

    @Test
    void sectionsToggleFeaturesAndDebugLoggingWithSavesAndPlayPreviews() throws Exception {
        openSettings();
        assertTrue(shows("text: System") && shows("[System] at 65,34 (inactive)"), minecraft.describeScreen());
        // Labels show the current state, so pressing Pause Muffle: On turns it off and saves false
        // at once.
        minecraft.press("Pause Muffle: On");
        assertTrue(shows("[Pause Muffle: Off]"));
        assertFalse(feature("ambicore:pause_muffle"));
        minecraft.press("Pause Muffle: Off");
        assertTrue(feature("ambicore:pause_muffle"));

        minecraft.press("Immersion");
        // Previewing plays ambicore:underwater_pressure at 0.45; switching the feature off
        // disables the preview button, and pressing it then plays nothing more.
        minecraft.press("Preview: Underwater Immersion");
        assertEquals(0.45F, Host.played("ambicore:underwater_pressure").get(0).getVolume());
        minecraft.press("Underwater Immersion: On");
        assertFalse(minecraft.widget("Preview: Underwater Immersion").active);
        minecraft.press("Preview: Underwater Immersion");
        assertEquals(1, Host.played("ambicore:underwater_pressure").size());
        minecraft.press("Underwater Immersion: Off");
        assertTrue(minecraft.widget("Preview: Underwater Immersion").active);

        minecraft.press("Advanced");
        minecraft.press("Show Advanced Settings");
        // Turning debug logging on saves debugLog as true and creates logs/ambicore-events.csv in
        // the game directory.
        minecraft.press("Debug Logging: Off");
        assertTrue(shows("[Debug Logging: On]") && settings().get("debugLog").getAsBoolean());
        assertTrue(Files.isRegularFile(Host.gameDirectory().resolve("logs/ambicore-events.csv")));
        minecraft.press("Debug Logging: On");
        assertFalse(settings().get("debugLog").getAsBoolean());
    }

    @Test
    void slidersSaveOnReleaseOrArrowKeyOnly() throws Exception {
        openSettings("Advanced", "Show Advanced Settings", "Next", "Next");
        AbstractWidget distance = minecraft.widget("Tinnitus Explosion Distance: 0.00");
        // An arrow key moves the slider one step, 0 to 4, and saves at once.
        distance.keyPressed(new KeyEvent(InputConstants.KEY_RIGHT, 0, 0));
        assertTrue(shows("[Tinnitus Explosion Distance: 4.00]"));
        assertEquals(4.0, acoustic("explosionTinnitusDistance"));
        // Dragging to the middle shows 512 but leaves the file at 4; only the release writes 512.
        distance.mouseDragged(middleOf(distance), 0, 0);
        assertTrue(shows("[Tinnitus Explosion Distance: 512.00]"));
        assertEquals(4.0, acoustic("explosionTinnitusDistance"));
        distance.onRelease(middleOf(distance));
        assertEquals(512.0, acoustic("explosionTinnitusDistance"));

        minecraft.press("Extensions");
        minecraft.press("Next");
        AbstractWidget volume = minecraft.widget("Rain Pack Volume: 100%");
        // On the extension slider the middle is 50%, and after release the value reaches both the
        // API and extensionVolumes in the file.
        volume.mouseDragged(middleOf(volume), 0, 0);
        volume.onRelease(middleOf(volume));
        assertTrue(shows("[Rain Pack Volume: 50%]"));
        assertEquals(50.0F, AmbiAPI.getExtensionVolumePercent("rainpack"));
        assertEquals(50.0, settings().getAsJsonObject("extensionVolumes").get("rainpack").getAsDouble());
    }

    @Test
    void resetAsksFirstThenRestoresDefaults() throws Exception {
        openSettings("Pause Muffle: On");
        Screen settingsScreen = minecraft.gui.screen();
        // Reset asks first; Cancel returns to the very same screen instance with Pause Muffle
        // still off.
        minecraft.press("Reset");
        assertTrue(shows("text: Reset all AmbiEngine settings to their defaults?"));
        minecraft.press("Cancel");
        assertSame(settingsScreen, minecraft.gui.screen());
        assertFalse(feature("ambicore:pause_muffle"));
        minecraft.press("Reset");
        // The second Reset is the confirm button, which turns Pause Muffle back on in both the
        // label and the file.
        minecraft.press("Reset");
        assertTrue(shows("[Pause Muffle: On]") && feature("ambicore:pause_muffle"));
    }

    @Test
    void failedSaveShowsAnErrorLineAndKeepsTheSetting() throws Exception {
        Path file = Host.configFile();
        Path aside = file.resolveSibling("aside.json");
        // A directory at the file's path makes the save fail; the finally block puts the file back
        // even when an assertion fails.
        Files.move(file, aside);
        Files.createDirectory(file);
        try {
            openSettings("Pause Muffle: On");
            assertTrue(shows("text: Could not save settings") && shows("[Pause Muffle: On]"));
        } finally {
            Files.delete(file);
            Files.move(aside, file);
        }
        // With the file back, the same press saves off and the error line is gone; the last press
        // turns it on again.
        minecraft.press("Pause Muffle: On");
        assertFalse(shows("Could not save settings") || feature("ambicore:pause_muffle"));
        minecraft.press("Pause Muffle: Off");
    }
}

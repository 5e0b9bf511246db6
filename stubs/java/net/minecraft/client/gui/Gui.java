package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;

/** Stand-in for Minecraft's Gui: the open screen and the received chat lines. */
public class Gui {
    public final List<String> chat = new ArrayList<>();
    Screen screen;

    public Screen screen() { return screen; }

    public void setScreen(Screen screen) { this.screen = screen; }
}

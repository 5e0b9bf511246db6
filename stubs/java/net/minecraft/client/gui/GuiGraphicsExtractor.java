package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's GuiGraphicsExtractor: keeps the text lines a screen draws. Colours are
 * ARGB, and text whose alpha byte is zero is not drawn, so it is not kept either.
 */
public class GuiGraphicsExtractor {
    public final List<String> lines = new ArrayList<>();

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        if ((color >>> 24) != 0) lines.add(text.getString());
    }
}

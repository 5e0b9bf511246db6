package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's Window: only whether it is minimised. */
public class Window {
    /**
     * Minecraft's Window keeps such state private.
     */
    public boolean iconified;

    public boolean isIconified() { return iconified; }
}

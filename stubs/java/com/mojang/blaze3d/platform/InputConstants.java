package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's InputConstants: key types and the arrow key codes. */
public final class InputConstants {
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;

    private InputConstants() {}

    /**
     * Minecraft's Type has KEYSYM and SCANCODE, not KEYBOARD.
     */
    public enum Type { KEYBOARD, MOUSE }
}

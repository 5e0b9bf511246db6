package net.minecraft.client.input;

/** Stand-in for Minecraft's KeyEvent: a key press. */
public record KeyEvent(int key, int scancode, int modifiers) {
}

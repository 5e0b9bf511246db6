package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's KeyMapping: a named key that counts its presses until consumed. */
public class KeyMapping {
    private final int key;
    private int clickCount;

    /**
     * Name, type and category are dropped here; Minecraft's KeyMapping keeps them, for instance to
     * list the key in the controls screen.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.key = key;
    }

    public int getKey() { return key; }

    /** The host's input: one press of this key. */
    public void click() { clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }
}

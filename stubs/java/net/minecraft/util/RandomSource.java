package net.minecraft.util;

import java.util.Random;

/** Stand-in for Minecraft's RandomSource. */
public final class RandomSource {
    private final Random random;

    private RandomSource(Random random) { this.random = random; }

    public static RandomSource create() { return new RandomSource(new Random()); }

    public float nextFloat() { return random.nextFloat(); }
}

package net.minecraft.world.level.biome;

/** Stand-in for Minecraft's Biome: only its identity is used. */
public class Biome {
}

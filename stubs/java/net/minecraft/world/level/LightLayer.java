package net.minecraft.world.level;

/** Stand-in for Minecraft's LightLayer. */
public enum LightLayer { SKY, BLOCK }

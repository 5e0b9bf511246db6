package net.minecraft.world.level.material;

/** Stand-in for Minecraft's Fluid: the type behind fluid tags. */
public class Fluid {
}

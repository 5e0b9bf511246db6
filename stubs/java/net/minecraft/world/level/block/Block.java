package net.minecraft.world.level.block;

/** Stand-in for Minecraft's Block: the type behind block tags. */
public class Block {
}

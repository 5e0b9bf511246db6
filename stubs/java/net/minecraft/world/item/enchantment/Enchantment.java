package net.minecraft.world.item.enchantment;

/** Stand-in for Minecraft's Enchantment: only its identity is used. */
public class Enchantment {
}

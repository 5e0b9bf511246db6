package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft's FluidState: the fluid tags at a position. */
public record FluidState(Set<TagKey<Fluid>> tags) {
    public static final FluidState EMPTY = new FluidState(Set.of());

    public boolean is(TagKey<Fluid> tag) { return tags.contains(tag); }

    public boolean isEmpty() { return tags.isEmpty(); }
}

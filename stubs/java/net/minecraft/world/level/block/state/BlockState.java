package net.minecraft.world.level.block.state;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

/** Stand-in for Minecraft's BlockState: a block's name, tags, shape flags and fluid. */
public record BlockState(String name, Set<TagKey<Block>> tags, boolean canOcclude, boolean hasCollision, FluidState fluid) {
    public boolean isAir() { return "air".equals(name); }
    public boolean is(TagKey<Block> tag) { return tags.contains(tag); }
    public FluidState getFluidState() { return fluid; }
}

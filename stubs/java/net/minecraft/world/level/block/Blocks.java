package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** Stand-in for Minecraft's Blocks: the few block kinds a host scene is built from. */
public final class Blocks {
    public static final BlockState AIR = new BlockState("air", Set.of(), false, false, FluidState.EMPTY);
    public static final BlockState STONE = new BlockState("stone", Set.of(), true, true, FluidState.EMPTY);
    public static final BlockState GLASS = new BlockState("glass", Set.of(), false, true, FluidState.EMPTY);
    public static final BlockState OAK_LOG = new BlockState("oak_log", Set.of(BlockTags.LOGS), true, true, FluidState.EMPTY);
    /**
     * Leaves and ladders have no collision here, unlike Minecraft, which gives both a collision
     * shape, so clip passes through them.
     */
    public static final BlockState OAK_LEAVES = new BlockState("oak_leaves", Set.of(BlockTags.LEAVES), false, true, FluidState.EMPTY);
    public static final BlockState LADDER = new BlockState("ladder", Set.of(BlockTags.CLIMBABLE), false, true, FluidState.EMPTY);
    public static final BlockState WATER = new BlockState("water", Set.of(), false, false, new FluidState(Set.of(FluidTags.WATER)));

    private Blocks() {}
}

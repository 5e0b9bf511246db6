package net.minecraft.world.level.levelgen;

/** Stand-in for Minecraft's Heightmap: the heightmap kinds. */
public final class Heightmap {
    private Heightmap() {}

    /**
     * Minecraft also has ocean-floor and worldgen kinds.
     */
    public enum Types { MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES, WORLD_SURFACE }
}

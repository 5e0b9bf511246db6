package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's client Level: blocks set by the host side (air elsewhere), time,
 * weather, one biome, light and a square of loaded columns around the origin. Sky light is 15
 * where no occluding block stands above, else 0, unless the host side sets it.
 */
public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(ResourceKey.createRegistryKey(Identifier.parse("dimension")), Identifier.parse("overworld"));
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    public long gameTime;
    public long dayTime;
    public boolean raining;
    public boolean thundering;
    public boolean clientSide = true;
    /** Columns with |x| and |z| up to this radius are loaded. */
    public int loadedRadius = 256;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, Integer> blockLight = new HashMap<>();
    private final Map<BlockPos, Integer> skyLight = new HashMap<>();
    private Holder<Biome> biome;

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        registryAccess.lookupOrThrow(Registries.ENCHANTMENT).holder(Enchantments.MENDING.location(), new Enchantment());
        setBiome(Identifier.parse("plains"));
    }

    /** Sets the biome everywhere, with the given biome tags. */
    @SafeVarargs
    public final void setBiome(Identifier id, TagKey<Biome>... tags) {
        biome = registryAccess.lookupOrThrow(Registries.BIOME).holder(id, new Biome());
        for (TagKey<Biome> tag : tags) biome.tags.add(tag);
    }

    public void setBlock(BlockPos pos, BlockState state) { blocks.put(stored(pos), state); }

    public void setBrightness(LightLayer layer, BlockPos pos, int value) {
        (layer == LightLayer.SKY ? skyLight : blockLight).put(stored(pos), value);
    }

    /** A copy to keep as a map key, since the caller's position may be a mutable one. */
    private static BlockPos stored(BlockPos pos) { return new BlockPos(pos.getX(), pos.getY(), pos.getZ()); }

    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    public boolean isClientSide() { return clientSide; }
    public long getGameTime() { return gameTime; }
    public long getOverworldClockTime() { return dayTime; }
    public boolean isRaining() { return raining; }
    public boolean isThundering() { return thundering; }
    public ResourceKey<Level> dimension() { return dimension; }
    public RegistryAccess registryAccess() { return registryAccess; }
    /**
     * The position is ignored, so one biome covers the whole level.
     */
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR); }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    public boolean hasChunkAt(int x, int z) { return Math.abs(x) <= loadedRadius && Math.abs(z) <= loadedRadius; }

    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) return blockLight.getOrDefault(pos, 0);
        Integer set = skyLight.get(pos);
        if (set != null) return set;
        // Without a set value, any occluding block above gives 0 and none gives 15, unlike
        // Minecraft, whose sky light can take values in between as it spreads from neighbouring
        // positions.
        for (int y = pos.getY() + 1; y < MAX_Y; y++) {
            if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).canOcclude()) return 0;
        }
        return 15;
    }

    /** The position above the highest block in the column that the heightmap counts. */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        int top = MIN_Y;
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos at = entry.getKey();
            BlockState state = entry.getValue();
            // Every non-air block counts, and leaves are left out only for the no-leaves type,
            // unlike Minecraft, whose motion-blocking heightmaps also skip blocks that neither
            // block motion nor hold fluid.
            boolean counted = !state.isAir() && (type != Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                    || !state.is(BlockTags.LEAVES));
            if (counted && at.getX() == pos.getX() && at.getZ() == pos.getZ()) top = Math.max(top, at.getY() + 1);
        }
        return new BlockPos(pos.getX(), top, pos.getZ());
    }

    /** Walks the ray in small steps and reports a block hit on the first colliding block. */
    public HitResult clip(ClipContext context) {
        Vec3 from = context.from();
        Vec3 to = context.to();
        double length = Math.sqrt(Math.pow(to.x - from.x, 2) + Math.pow(to.y - from.y, 2) + Math.pow(to.z - from.z, 2));
        // Sampling every 0.05 blocks can miss a block that the ray only grazes, unlike Minecraft,
        // which steps exactly from block to block.
        int steps = Math.max(1, (int) Math.ceil(length / 0.05D));
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            BlockPos pos = BlockPos.containing(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t, from.z + (to.z - from.z) * t);
            BlockState state = getBlockState(pos);
            // The Block mode is ignored and SOURCE_ONLY acts like ANY, unlike Minecraft, which
            // picks the block shape by mode and counts only source fluids for SOURCE_ONLY.
            boolean fluidHit = context.fluid() != ClipContext.Fluid.NONE && !state.getFluidState().isEmpty();
            if (state.hasCollision() || fluidHit) return new HitResult(HitResult.Type.BLOCK);
        }
        return new HitResult(HitResult.Type.MISS);
    }
}

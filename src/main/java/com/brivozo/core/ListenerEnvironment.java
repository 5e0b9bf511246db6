/*
 * Works out where the listening player is, whether under water, open to the sky at eye level, in a
 * deep cave, or indoors, and keeps the answers in static fields that the accessors return. refresh
 * does work at most once per player tick. It feeds the water check every tick but repeats the
 * block scans only every SCAN_INTERVAL_TICKS ticks. Open-sky answers are memoized per block
 * position and thrown away whenever the level or game time changes.
 */
package com.brivozo.core;

import com.brivozo.core.engine.acoustics.WaterImmersionGate;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ListenerEnvironment {

    /**
     * The upward scan checks the start block plus 48 above it, so 49 blocks in all.
     */
    private static final int ROOF_SCAN_LIMIT = 48;
    private static final int SCAN_INTERVAL_TICKS = 5;
    private static final int WALL_PROBE_DISTANCE = 2;
    private static final int WALLS_FOR_INDOOR = 3;
    /**
     * Eyes must sit more than this many blocks below the heightmap surface to count as a deep
     * cave.
     */
    private static final int DEEP_CAVE_MARGIN = 16;
    /**
     * Leaves anywhere in the 5x5x5 cube around a log make that log count as a tree trunk rather
     * than a roof.
     */
    private static final int TREE_LEAF_RADIUS = 2;

    private static final WaterImmersionGate IMMERSION_GATE = new WaterImmersionGate();
    /**
     * Keys are BlockPos.asLong values, valid only for skyCacheLevel at skyCacheGameTime.
     */
    private static final Map<Long, Boolean> OPEN_SKY_CACHE = new HashMap<>();
    private static Level skyCacheLevel;
    private static long skyCacheGameTime = Long.MIN_VALUE;

    private static Level cachedLevel;
    private static Player cachedPlayer;
    private static long cachedGameTime = Long.MIN_VALUE;
    private static int cachedPlayerTick = Integer.MIN_VALUE;
    /**
     * Starting at minus the interval makes the first refresh scan at once: at tick 0, 0 - (-5) =
     * 5, which is not below 5.
     */
    private static int lastScanTick = -SCAN_INTERVAL_TICKS;

    private static boolean submerged;
    /**
     * Starts true, so before any scan callers see open sky rather than cover.
     */
    private static boolean openAtEyes = true;
    private static boolean deepCave;
    private static boolean indoor;

    private ListenerEnvironment() {
    }

    public static void refresh(Level level, Player player) {
        long gameTime = level.getGameTime();
        if (cachedLevel != level || cachedPlayer != player || cachedGameTime != gameTime) {
            // A new level or player restarts the scan schedule and immersion gate so no earlier
            // player's state carries over. A game-time change alone only moves the markers.
            if (cachedLevel != level || cachedPlayer != player) {
                lastScanTick = -SCAN_INTERVAL_TICKS;
                cachedPlayerTick = Integer.MIN_VALUE;
                IMMERSION_GATE.reset();
                submerged = false;
            }
            cachedLevel = level;
            cachedPlayer = player;
            cachedGameTime = gameTime;
        }

        ensureSkyCache(level);

        // Repeat calls within the same player tick return here; MIN_VALUE marks that no tick has
        // been handled yet.
        if (player.tickCount == cachedPlayerTick && cachedPlayerTick != Integer.MIN_VALUE) {
            return;
        }
        cachedPlayerTick = player.tickCount;

        // The immersion gate is fed on every new player tick, not only on scan ticks.
        submerged = IMMERSION_GATE.tick(player.isEyeInFluid(FluidTags.WATER));

        // Skips until the interval passes: with the last scan at 10, tick 12 gives 2 and skips,
        // while tick 15 scans. If tickCount drops below lastScanTick, the scan runs at once
        // instead of waiting.
        if (cachedPlayerTick - lastScanTick < SCAN_INTERVAL_TICKS && cachedPlayerTick >= lastScanTick) {
            return;
        }
        lastScanTick = cachedPlayerTick;

        BlockPos eyes = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
        openAtEyes = isOpenToSky(level, eyes);
        // Order matters here: deepCave needs openAtEyes, and indoor needs both results.
        deepCave = detectDeepCave(level, eyes, openAtEyes);
        indoor = detectIndoor(level, eyes, openAtEyes, deepCave);
    }

    public static void reset() {
        cachedLevel = null;
        cachedPlayer = null;
        cachedGameTime = Long.MIN_VALUE;
        cachedPlayerTick = Integer.MIN_VALUE;
        lastScanTick = -SCAN_INTERVAL_TICKS;
        skyCacheLevel = null;
        skyCacheGameTime = Long.MIN_VALUE;
        OPEN_SKY_CACHE.clear();
        IMMERSION_GATE.reset();
        submerged = false;
        openAtEyes = true;
        deepCave = false;
        indoor = false;
    }

    public static boolean submerged() {
        return submerged;
    }

    public static boolean openAtEyes() {
        return openAtEyes;
    }

    public static boolean indoor() {
        return indoor;
    }

    public static boolean deepCave() {
        return deepCave;
    }

    /**
     * The scan starts at origin itself. The first roof block above it makes the position covered.
     * Reaching the limit, or an unloaded chunk column, leaves it open. Each answer is cached for
     * the current tick.
     */
    public static boolean isOpenToSky(Level level, BlockPos origin) {
        ensureSkyCache(level);
        long key = origin.asLong();
        Boolean cached = OPEN_SKY_CACHE.get(key);
        if (cached != null) {
            return cached;
        }

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        boolean open = true;
        for (int offset = 0; offset <= ROOF_SCAN_LIMIT; offset++) {
            cursor.set(origin.getX(), origin.getY() + offset, origin.getZ());
            if (!level.hasChunkAt(cursor.getX(), cursor.getZ())) {
                break;
            }
            if (isRoofBlock(level, cursor, level.getBlockState(cursor))) {
                open = false;
                break;
            }
        }
        OPEN_SKY_CACHE.put(key, open);
        return open;
    }

    private static void ensureSkyCache(Level level) {
        long gameTime = level.getGameTime();
        if (skyCacheLevel != level || skyCacheGameTime != gameTime) {
            OPEN_SKY_CACHE.clear();
            skyCacheLevel = level;
            skyCacheGameTime = gameTime;
        }
    }

    /**
     * Only occluding blocks count. Air, leaves and climbable blocks never do, and logs next to
     * leaves are treated as trees.
     */
    private static boolean isRoofBlock(Level level, BlockPos pos, BlockState state) {
        if (state.isAir() || state.is(BlockTags.LEAVES) || state.is(BlockTags.CLIMBABLE)) {
            return false;
        }
        if (!state.canOcclude()) {
            return false;
        }
        if (state.is(BlockTags.LOGS) && hasLeavesNearby(level, pos)) {
            return false;
        }
        return true;
    }

    private static boolean hasLeavesNearby(Level level, BlockPos pos) {
        for (BlockPos nearby : BlockPos.betweenClosed(
                pos.offset(-TREE_LEAF_RADIUS, -TREE_LEAF_RADIUS, -TREE_LEAF_RADIUS),
                pos.offset(TREE_LEAF_RADIUS, TREE_LEAF_RADIUS, TREE_LEAF_RADIUS))) {
            // Unloaded positions are skipped, not treated as leaves.
            if (!level.hasChunkAt(nearby.getX(), nearby.getZ())) {
                continue;
            }
            if (level.getBlockState(nearby).is(BlockTags.LEAVES)) {
                return true;
            }
        }
        return false;
    }

    private static boolean detectDeepCave(Level level, BlockPos eyes, boolean open) {
        if (open) {
            return false;
        }
        // For example, with the surface at 64 and eyes at 40, 40 < 48 holds, so zero sky light
        // makes this a deep cave.
        int surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, eyes).getY();
        return level.getBrightness(LightLayer.SKY, eyes) == 0
                && eyes.getY() < surface - DEEP_CAVE_MARGIN;
    }

    /**
     * Probes two blocks out in each of the four horizontal directions. A probe is a wall if it is
     * a roof block or is itself covered, and three of the four must be walls. Unloaded probes
     * never count, so fewer loaded neighbours make indoor harder to reach.
     */
    private static boolean detectIndoor(Level level, BlockPos eyes, boolean open, boolean cave) {
        if (open || cave) {
            return false;
        }
        int walls = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos probe = eyes.relative(direction, WALL_PROBE_DISTANCE);
            if (!level.hasChunkAt(probe.getX(), probe.getZ())) {
                continue;
            }
            if (isRoofBlock(level, probe, level.getBlockState(probe)) || !isOpenToSky(level, probe)) {
                walls++;
            }
        }
        return walls >= WALLS_FOR_INDOOR;
    }
}

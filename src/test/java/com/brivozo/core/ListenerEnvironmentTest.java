/*
 * Lays out blocks in an in-memory overworld and checks what ListenerEnvironment reports: open sky
 * per column, cover at the eyes, indoor, deep cave and submerged. Its static state is reset before
 * each test, and scan() places a new Player at 0,64,0 on a new game tick.
 */
package com.brivozo.core;

import static com.brivozo.core.ListenerEnvironment.isOpenToSky;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ListenerEnvironmentTest {
    private final Level level = new Level(Level.OVERWORLD);

    @BeforeEach
    void resetListener() {
        ListenerEnvironment.reset();
    }

    private void set(int x, int y, int z, BlockState state) {
        level.setBlock(new BlockPos(x, y, z), state);
    }

    /** A fresh player standing at 0,64,0 (eyes in block 0,65,0) on a new game tick. */
    private void scan() {
        level.gameTime++;
        ListenerEnvironment.refresh(level, new Player(level, .5, 64, .5));
    }

    @Test
    void openSkyLooks48BlocksUpPastGlassTreeTrunksAndUnloadedColumns() {
        set(0, 64, 0, Blocks.STONE);
        set(1, 112, 0, Blocks.STONE);
        set(2, 113, 0, Blocks.STONE);
        set(3, 70, 0, Blocks.GLASS);
        set(6, 70, 0, Blocks.OAK_LOG);
        set(9, 70, 0, Blocks.OAK_LOG);
        set(9, 72, 2, Blocks.OAK_LEAVES);
        set(300, 70, 0, Blocks.STONE);
        // Reach covers the queried y itself up to y + 48: stone at 64 or at 112 (64 + 48) closes a
        // column, stone at 113 leaves column 2 open, and an empty Level is open.
        assertFalse(isOpenToSky(level, new BlockPos(0, 64, 0)));
        assertTrue(isOpenToSky(new Level(Level.OVERWORLD), new BlockPos(0, 64, 0)));
        assertFalse(isOpenToSky(level, new BlockPos(1, 64, 0)));
        assertTrue(isOpenToSky(level, new BlockPos(2, 64, 0)));
        // Glass lets the sky through, a lone oak log at column 6 closes its column, and the log at
        // column 9 with leaves two blocks up and two along z is passed over.
        assertTrue(isOpenToSky(level, new BlockPos(3, 64, 0)));
        assertFalse(isOpenToSky(level, new BlockPos(6, 64, 0)));
        assertTrue(isOpenToSky(level, new BlockPos(9, 64, 0)));
        // Column 300 holds stone at y 70 yet still reads as open.
        assertTrue(isOpenToSky(level, new BlockPos(300, 64, 0)));
        set(2, 100, 0, Blocks.STONE);
        // Stone at y 100 now lies within reach of column 2, and the column is asked again on a new
        // tick.
        level.gameTime++;
        assertFalse(isOpenToSky(level, new BlockPos(2, 64, 0)));
    }

    @Test
    void roofedListenerIsIndoorWithThreeCoveredOrWalledSides() {
        set(0, 68, 0, Blocks.STONE);
        set(0, 65, -2, Blocks.STONE);
        set(2, 65, 0, Blocks.STONE);
        // Roof 3 above the eye block plus walls 2 away on the -z and +x sides: the eyes are
        // covered, but two sides fall short of indoor.
        scan();
        assertFalse(ListenerEnvironment.openAtEyes());
        assertFalse(ListenerEnvironment.indoor());
        set(-2, 67, 0, Blocks.STONE);
        scan();
        assertTrue(ListenerEnvironment.indoor());
        assertFalse(ListenerEnvironment.deepCave());
    }

    @Test
    void deepCaveNeedsSixteenBlocksBelowTheSurfaceAndNoSkyLightAndIsNeverIndoor() {
        set(0, 65, -2, Blocks.STONE);
        set(2, 65, 0, Blocks.STONE);
        set(0, 65, 2, Blocks.STONE);
        set(0, 80, 0, Blocks.STONE);
        scan();
        assertFalse(ListenerEnvironment.deepCave());
        assertTrue(ListenerEnvironment.indoor());
        set(0, 81, 0, Blocks.STONE);
        // Cover now reaches y 81, 16 above the eye block at 65: deep cave, and indoor turns false.
        scan();
        assertTrue(ListenerEnvironment.deepCave());
        assertFalse(ListenerEnvironment.indoor());
        // Sky light 4 at the eyes alone removes deep cave, with the blocks unchanged.
        level.setBrightness(LightLayer.SKY, new BlockPos(0, 65, 0), 4);
        scan();
        assertFalse(ListenerEnvironment.deepCave());
    }

    @Test
    void scansEveryFifthPlayerTickWhileImmersionUpdatesEveryTick() {
        Player player = new Player(level, .5, 64, .5);
        set(0, 65, 0, Blocks.WATER);
        // Water fills the eye block from tick 0, and submerged turns true on the fifth refresh;
        // the roof placed at tick 1 is first seen by the scan at tick 5.
        for (int tick = 0; tick < 10; tick++) {
            if (tick == 1) set(0, 70, 0, Blocks.STONE);
            player.tickCount = tick;
            level.gameTime = tick;
            ListenerEnvironment.refresh(level, player);
            assertEquals(tick >= 4, ListenerEnvironment.submerged(), "submerged at " + tick);
            assertEquals(tick < 5, ListenerEnvironment.openAtEyes(), "open at " + tick);
        }
        set(0, 70, 0, Blocks.AIR);
        player.tickCount = 2;
        level.gameTime++;
        ListenerEnvironment.refresh(level, player);
        assertTrue(ListenerEnvironment.openAtEyes());
        // A new Player reads as not submerged although water still fills the eye block.
        scan();
        assertFalse(ListenerEnvironment.submerged());
    }
}

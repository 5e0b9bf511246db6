/*
 * Puts water or air in the player's eye block and ticks the client to check the underwater
 * pressure loop: when it starts, its volume, and that surfacing or dying stops it, with dying also
 * ending the heartbeats.
 */
package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class UnderwaterPressureTest {
    private static final String LOOP = "ambicore:underwater_pressure";

    private static BlockPos eyes(Player player) {
        return BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
    }

    @Test
    void pressureLoopStartsAfterFiveTicksWithEyesUnderWaterAndStopsOnSurfacing() {
        Player player = Host.join();
        Host.tick(2);
        int before = Host.played(LOOP).size();
        player.level().setBlock(eyes(player), Blocks.WATER);
        Host.tick(4);
        // Four ticks with the eyes under water start nothing; the fifth starts the loop.
        assertEquals(before, Host.played(LOOP).size());
        Host.tick(1);
        assertEquals(1, Host.playing(LOOP).size());
        Host.tick(1);
        // One tick after it starts, the volume is 0.45 × 0.82 ≈ 0.369.
        assertEquals(0.45F * 0.82F, Host.playing(LOOP).get(0).getVolume(), 1e-4);

        player.level().setBlock(eyes(player), Blocks.AIR);
        Host.tick(1);
        assertEquals(0, Host.playing(LOOP).size());
        // Surfacing stops the loop within one tick without starting another.
        assertEquals(before + 1, Host.played(LOOP).size());
    }

    @Test
    void dyingUnderWaterStopsTheLoopAndTheBeatsAndClearsTheLowHealthLatch() {
        Player player = Host.join();
        player.level().setBlock(eyes(player), Blocks.WATER);
        player.health = 3;
        Host.tick(6);
        assertEquals(1, Host.playing(LOOP).size());

        player.health = 0;
        Host.tick(1);
        assertEquals(0, Host.playing(LOOP).size());
        int beats = Host.played("ambicore:heartbeat").size();
        Host.tick(30);
        assertEquals(0, Host.playing(LOOP).size());
        player.health = 7;
        player.level().setBlock(eyes(player), Blocks.AIR);
        Host.tick(30);
        // Health 7 is above the default healthThreshold of 6, so once death has cleared the latch
        // no heartbeat follows.
        assertEquals(beats, Host.played("ambicore:heartbeat").size(), "7 is above the threshold once the latch is cleared");
    }
}

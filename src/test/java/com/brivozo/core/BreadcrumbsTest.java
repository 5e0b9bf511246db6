/*
 * Checks the breadcrumb log that the mod writes under config/brivozo. It expects a heartbeat mark
 * when health falls to 4, start and stop marks for the underwater pressure loop, and a single
 * death mark across five ticks at zero health.
 */
package com.brivozo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class BreadcrumbsTest {
    @Test
    void heartbeatPressureLoopAndDeathAreMarkedInALogThatRestartsPast256KiB() throws Exception {
        Host.start();
        Player player = Host.join();
        Host.tick(2);
        Path log = Host.gameDirectory().resolve("config/brivozo/ambiengine-breadcrumbs.log");
        // A file one byte over 256 KiB makes the next mark restart the log, so afterwards the log
        // holds only that single heartbeat line.
        Files.write(log, new byte[256 * 1024 + 1]);
        player.health = 4;
        Host.tick(1);
        assertTrue(Files.readString(log).matches("\\d+ \\[main\\] heartbeat play mode=LOW_HEALTH\\R"));

        player.health = 20;
        BlockPos eyes = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
        player.level().setBlock(eyes, Blocks.WATER);
        Host.tick(6);
        player.level().setBlock(eyes, Blocks.AIR);
        Host.tick(1);
        player.health = 0;
        Host.tick(5);
        String marks = Files.readString(log);
        assertTrue(marks.contains("] underwater pressure loop starting") && marks.contains("] underwater pressure loop stopping"), marks);
        // Five ticks at zero health must still write the death mark once, not once per tick.
        assertEquals(1, RuntimeFixture.count(marks, "] player not alive: stopping heartbeat and pressure loop"));
    }
}

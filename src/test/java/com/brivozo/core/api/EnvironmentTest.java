/*
 * Drives the environment queries end to end through the test host. A probe rule's condition
 * records every AmbiContext reading as one string and returns false, and direct AmbiAPI checks
 * cover indoor, open sky, deep cave, submersion and night. The world is shaped between Host.join
 * and Host.tick, so the single recorded line reflects the roof, biome, light, weather, time and
 * motion set just before that tick.
 */
package com.brivozo.core.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.core.Host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class EnvironmentTest {
    @Test
    void queriesAndTheRuleContextDescribeThePlayersSurroundings() {
        Host.start();
        List<String> seen = new ArrayList<>();
        // The condition returns false, so the rule never activates and only records. With
        // stabilityTicks(1), one tick yields exactly one line.
        AmbiAPI.extension("env").rule(AmbiAPI.rule("env:probe").stabilityTicks(1).when(c -> {
            seen.add(c.x() + "," + c.y() + "," + c.z() + " light=" + c.blockLight() + "/" + c.skyLight()
                    + " sky=" + c.canSeeSky() + " rain=" + c.isRaining() + "/" + c.isThundering() + " time=" + c.timeOfDay()
                    + " " + c.dimensionId() + " " + c.biomeId() + " tag=" + c.biomeHasTag("minecraft:is_forest")
                    + c.biomeHasTag("minecraft:is_forest:x") + " speed=" + c.playerSpeed() + " indoor=" + c.isIndoor()
                    + " cave=" + c.isDeepCave() + " water=" + c.isInWater() + "/" + c.isUnderwater());
            return false;
        }).build()).register();

        // Block coordinates are floored, so joining at 3.5, 64, -2.5 reads back as 3,64,-3, the
        // block whose light is set below.
        Player player = Host.join(3.5, 64, -2.5);
        Level level = player.level();
        // A 13 by 13 stone roof four blocks above the player makes the context indoor, with no sky
        // view and sky light 0.
        for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) level.setBlock(new BlockPos(x, 68, z), Blocks.STONE);
        level.setBiome(Identifier.parse("forest"), TagKey.create(Registries.BIOME, Identifier.parse("is_forest")));
        level.setBrightness(LightLayer.BLOCK, new BlockPos(3, 64, -3), 12);
        level.raining = true;
        // One tick later the context reports 14000, which night() still counts as night.
        level.dayTime = 13999;
        // Only horizontal motion counts toward speed: the square root of 0.3 squared plus 0.4
        // squared gives 0.5, and the -2 vertical part is ignored.
        player.deltaMovement = new Vec3(0.3, -2, 0.4);
        Host.tick(1);
        // The second tag carries an extra colon and reads false, so it does not match the forest
        // tag.
        assertEquals(List.of("3,64,-3 light=12/0 sky=false rain=true/false time=14000 minecraft:overworld "
                + "minecraft:forest tag=truefalse speed=0.5 indoor=true cave=false water=false/false"), seen);
        assertTrue(AmbiAPI.isPlayerIndoor(player));
        assertFalse(AmbiAPI.isOpenToSky(level, new BlockPos(3, 65, -3)));
        // x = 20 lies outside the roof, so that column sees the sky.
        assertTrue(AmbiAPI.isOpenToSky(level, new BlockPos(20, 65, 0)));
        assertTrue(AmbiWindows.night(level.dayTime));

        player = Host.join(0.5, 64, 0.5);
        // A single block 36 above the player is enough for a deep cave, yet it does not make the
        // player indoor.
        player.level().setBlock(new BlockPos(0, 100, 0), Blocks.STONE);
        assertTrue(AmbiAPI.isPlayerInDeepCave(player));
        assertFalse(AmbiAPI.isPlayerIndoor(player));

        player = Host.join(0.5, 64, 0.5);
        player.level().setBlock(new BlockPos(0, 65, 0), Blocks.WATER);
        // Submersion must hold across ticks: with water at head height, the first four checks, one
        // per tickCount, stay false and the fifth turns true.
        for (int i = 0; i < 4; i++, player.tickCount++) assertFalse(AmbiAPI.isPlayerSubmerged(player));
        assertTrue(AmbiAPI.isPlayerSubmerged(player));

        // A time past one full day still counts as night, while a negative time and 23000 do not.
        assertTrue(AmbiWindows.night(37_000));
        assertFalse(AmbiWindows.night(-1_000));
        assertFalse(AmbiWindows.night(23_000));
    }
}

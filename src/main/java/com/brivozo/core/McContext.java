/*
 * Gives a per-query view of one player's surroundings behind the AmbiContext and ContextView
 * interfaces. The constructor captures the feet and eye positions, the biome holder and the sensor
 * score map. It also refreshes ListenerEnvironment and copies its indoor and deep-cave flags.
 * Light, weather, time and sky answers are read from the level on each call. Light uses the feet
 * block, while sky visibility uses the eye block.
 */
package com.brivozo.core;

import com.brivozo.core.api.AmbiAPI;
import com.brivozo.core.api.AmbiContext;
import com.brivozo.core.engine.ContextView;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;

final class McContext implements AmbiContext, ContextView {

    private final Level level;
    private final Player player;
    private final BlockPos position;
    private final BlockPos eyePosition;
    private final Holder<Biome> biome;
    private final Map<String, Double> scores;
    private final boolean deepCave;
    private final boolean indoor;

    McContext(Level level, Player player, Map<String, Double> scores) {
        this.level = level;
        this.player = player;
        this.position = player.blockPosition();
        this.eyePosition = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
        this.biome = level.getBiome(position);
        this.scores = scores;

        // The refresh must run before the two reads, or they would return whatever the last
        // refresh, possibly for another player, left behind.
        ListenerEnvironment.refresh(level, player);
        this.deepCave = ListenerEnvironment.deepCave();
        this.indoor = ListenerEnvironment.indoor();
    }

    @Override public int x() { return position.getX(); }
    @Override public int y() { return position.getY(); }
    @Override public int z() { return position.getZ(); }

    @Override
    public int blockLight() {
        return level.getBrightness(LightLayer.BLOCK, position);
    }

    @Override
    public int skyLight() {
        return level.getBrightness(LightLayer.SKY, position);
    }

    @Override
    public boolean canSeeSky() {
        return AmbiAPI.isOpenToSky(level, eyePosition);
    }

    @Override public boolean isRaining() { return level.isRaining(); }
    @Override public boolean isThundering() { return level.isThundering(); }
    @Override public boolean isUnderwater() { return AmbiAPI.isPlayerSubmerged(player); }
    @Override public boolean isInWater() { return player.isInWater(); }
    @Override public long timeOfDay() { return level.getOverworldClockTime(); }

    @Override
    public String dimensionId() {
        return level.dimension().identifier().toString();
    }

    @Override
    public String biomeId() {
        Identifier id = level.registryAccess().lookupOrThrow(Registries.BIOME).getKey(biome.value());
        // A biome with no registry key yields an empty string instead of null.
        return id == null ? "" : id.toString();
    }

    @Override
    public boolean biomeHasTag(String tagId) {
        // Accepts only "namespace:path" with exactly one colon and text on both sides. For
        // example, ":forest" fails at separator 0 and "a:b:c" fails the lastIndexOf check. A null
        // tagId gives -1 and returns before length is read.
        int separator = tagId == null ? -1 : tagId.indexOf(':');
        if (separator <= 0 || separator == tagId.length() - 1 || separator != tagId.lastIndexOf(':')) {
            return false;
        }
        TagKey<Biome> tag = TagKey.create(
                Registries.BIOME,
                AmbiAPI.id(tagId.substring(0, separator), tagId.substring(separator + 1)));
        return biome.is(tag);
    }

    @Override
    public double playerSpeed() {
        // Only horizontal motion counts: a dx of 0.3 and a dz of 0.4 give 0.5, whatever the
        // vertical speed.
        double dx = player.getDeltaMovement().x;
        double dz = player.getDeltaMovement().z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    @Override public boolean isIndoor() { return indoor; }
    @Override public boolean isDeepCave() { return deepCave; }

    @Override
    public double score(String sensorId) {
        Double score = scores.get(sensorId);
        // A sensor with no entry scores 0.0.
        return score == null ? 0.0D : score;
    }
}

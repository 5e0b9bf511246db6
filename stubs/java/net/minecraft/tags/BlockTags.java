package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** Stand-in for Minecraft's BlockTags: the block tags the mod reads. */
public final class BlockTags {
    public static final TagKey<Block> LEAVES = TagKey.create(Registries.BLOCK, Identifier.parse("leaves"));
    public static final TagKey<Block> LOGS = TagKey.create(Registries.BLOCK, Identifier.parse("logs"));
    public static final TagKey<Block> CLIMBABLE = TagKey.create(Registries.BLOCK, Identifier.parse("climbable"));

    private BlockTags() {}
}

// Stand-in for Minecraft: the block tags the mod uses, with their vanilla members among the stand-in's blocks; not the real game.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockTags {
    public static final TagKey<Block> BEDS = create("beds");
    public static final TagKey<Block> INFINIBURN_OVERWORLD = create("infiniburn_overworld");
    public static final TagKey<Block> LEAVES = create("leaves");

    private static Map<TagKey<Block>, Set<Block>> members;

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }

    public static synchronized boolean contains(TagKey<Block> tag, Block block) {
        if (members == null) {
            // The stand-in has no bed blocks, so BEDS has no members.
            members = Map.of(
                    BEDS, Set.of(),
                    INFINIBURN_OVERWORLD, Set.of(Blocks.NETHERRACK, Blocks.MAGMA_BLOCK),
                    LEAVES, Set.of(Blocks.OAK_LEAVES, Blocks.SPRUCE_LEAVES, Blocks.JUNGLE_LEAVES));
        }
        Set<Block> set = members.get(tag);
        return set != null && set.contains(block);
    }
}

// Stand-in for Minecraft: leaves the listed blocks out when placing; not the real game.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockIgnoreProcessor extends StructureProcessor {
    private final List<Block> toIgnore;

    public BlockIgnoreProcessor(List<Block> toIgnore) {
        this.toIgnore = List.copyOf(toIgnore);
    }

    @Override public BlockState process(BlockState state, RandomSource random) {
        return toIgnore.contains(state.getBlock()) ? null : state;
    }
}

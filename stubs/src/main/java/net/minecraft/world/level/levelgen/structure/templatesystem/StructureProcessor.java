// Stand-in for Minecraft: rewrites (or drops, with null) each template block as it is placed; not the real game.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public abstract class StructureProcessor {
    public abstract BlockState process(BlockState state, RandomSource random);
}

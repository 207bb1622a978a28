// Stand-in for Minecraft: turns jigsaw blocks into their final state (the stand-in has no jigsaw blocks); not the real game.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class JigsawReplacementProcessor extends StructureProcessor {
    public static final JigsawReplacementProcessor INSTANCE = new JigsawReplacementProcessor();

    private JigsawReplacementProcessor() {
    }

    @Override public BlockState process(BlockState state, RandomSource random) { return state; }
}

// Stand-in for Minecraft: applies the first matching rule to each placed block; not the real game.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class RuleProcessor extends StructureProcessor {
    private final List<ProcessorRule> rules;

    public RuleProcessor(List<? extends ProcessorRule> rules) {
        this.rules = List.copyOf(rules);
    }

    @Override public BlockState process(BlockState state, RandomSource random) {
        for (ProcessorRule r : rules) if (r.test(state, random)) return r.getOutputState();
        return state;
    }
}

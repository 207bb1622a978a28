// Stand-in for Minecraft: "if the block passes this test (and the location test), write this state"; not the real game.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class ProcessorRule {
    private final RuleTest inputPredicate;
    private final RuleTest locPredicate;
    private final BlockState outputState;

    public ProcessorRule(RuleTest inputPredicate, RuleTest locPredicate, BlockState outputState) {
        this.inputPredicate = inputPredicate;
        this.locPredicate = locPredicate;
        this.outputState = outputState;
    }

    public boolean test(BlockState state, RandomSource random) {
        return inputPredicate.test(state, random) && locPredicate.test(state, random);
    }

    public BlockState getOutputState() { return outputState; }
}

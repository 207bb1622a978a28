// Stand-in for Minecraft: a flat world's layers, one block state per y from the bottom; not the real game.
package net.minecraft.world.level.levelgen.flat;

import java.util.List;
import net.minecraft.world.level.block.state.BlockState;

public class FlatLevelGeneratorSettings {
    private final List<BlockState> layers;

    public FlatLevelGeneratorSettings(List<BlockState> layers) {
        this.layers = List.copyOf(layers);
    }

    public List<BlockState> getLayers() { return layers; }
}

// Stand-in for Minecraft: the flat generator (a stack of layers; empty = void world); not the real game.
package net.minecraft.world.level.levelgen;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

/**
 * Lays each non-air layer across the chunk from the level's lowest y. Unlike Minecraft, this stub
 * updates no heightmaps and does not stop layers at the level's height.
 */
public class FlatLevelSource extends ChunkGenerator {
    private final FlatLevelGeneratorSettings settings;

    public FlatLevelSource(FlatLevelGeneratorSettings settings) {
        this.settings = settings;
    }

    public FlatLevelGeneratorSettings settings() { return settings; }

    @Override public void fillChunk(LevelChunk chunk) {
        List<BlockState> layers = settings.getLayers();
        if (layers.isEmpty()) return;
        int minY = chunk.getLevel().getMinBuildHeight();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int i = 0; i < layers.size(); i++) {
            BlockState s = layers.get(i);
            if (s.isAir()) continue;
            for (int dx = 0; dx < 16; dx++)
                for (int dz = 0; dz < 16; dz++)
                    chunk.setBlockState(p.set(chunk.getPos().getMinBlockX() + dx, minY + i, chunk.getPos().getMinBlockZ() + dz), s, false);
        }
    }
}

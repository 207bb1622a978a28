// Stand-in for Minecraft: a loaded chunk; its blocks live in the level's block map; not the real game.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    public Level getLevel() { return level; }

    @Override public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }

    /** Stores the state; returns the previous state, or null when nothing changed. */
    @Override public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = level.getBlockState(pos);
        if (old == state) return null;
        level.setBlock(pos, state, isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0);
        return old;
    }
}

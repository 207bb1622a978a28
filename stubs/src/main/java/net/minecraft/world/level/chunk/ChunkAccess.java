// Stand-in for Minecraft: a chunk column of a level; not the real game.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;

    protected ChunkAccess(ChunkPos pos) {
        this.chunkPos = pos;
    }

    public ChunkPos getPos() { return chunkPos; }

    public abstract BlockState getBlockState(BlockPos pos);

    public abstract BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving);
}

// Stand-in for Minecraft: what fills a new chunk before it loads; not the real game.
package net.minecraft.world.level.chunk;

public abstract class ChunkGenerator {
    /** Fills a newly created chunk (called by the level before ChunkEvent.Load). */
    public void fillChunk(LevelChunk chunk) {
    }
}

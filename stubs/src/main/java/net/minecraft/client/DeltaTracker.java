// Stand-in for Minecraft: the partial-tick source for rendering; frames are drawn at tick boundaries; not the real game.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = ignored -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}

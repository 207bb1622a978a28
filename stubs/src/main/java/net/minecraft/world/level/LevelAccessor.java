// Stand-in for Minecraft: what events hand out as "a level"; not the real game.
package net.minecraft.world.level;

public interface LevelAccessor {
    boolean isClientSide();
}

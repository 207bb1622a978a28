// Stand-in for Minecraft: the face a lever or button is attached to; not the real game.
package net.minecraft.world.level.block.state.properties;

public enum AttachFace {
    FLOOR, WALL, CEILING;

    @Override public String toString() { return name().toLowerCase(java.util.Locale.ROOT); }
}

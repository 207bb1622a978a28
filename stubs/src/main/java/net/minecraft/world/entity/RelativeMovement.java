// Stand-in for Minecraft: which teleport coordinates are relative; not the real game.
package net.minecraft.world.entity;

public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT
}

// Stand-in for Minecraft: which arm is the main one; not the real game.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT
}

// Stand-in for Minecraft: why a mob was spawned; not the real game.
package net.minecraft.world.entity;

public enum MobSpawnType {
    EVENT, MOB_SUMMONED, STRUCTURE
}

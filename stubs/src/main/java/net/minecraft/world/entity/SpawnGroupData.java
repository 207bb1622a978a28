// Stand-in for Minecraft: data shared by a group of spawned mobs; not the real game.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}

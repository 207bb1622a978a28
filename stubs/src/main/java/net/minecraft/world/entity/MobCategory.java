// Stand-in for Minecraft: the spawn category of an entity type; not the real game.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, MISC
}

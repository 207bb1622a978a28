// Stand-in for Minecraft: UseAnim, the animation shown while an item is used; not the real game.
package net.minecraft.world.item;

public enum UseAnim {
    NONE, BOW
}

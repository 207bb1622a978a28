// Stand-in for Minecraft: ItemDisplayContext, where an item model is drawn; not the real game.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    GROUND
}

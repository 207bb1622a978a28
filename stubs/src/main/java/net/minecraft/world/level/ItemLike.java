// Stand-in for Minecraft: anything that names an item (items, blocks); not the real game.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}

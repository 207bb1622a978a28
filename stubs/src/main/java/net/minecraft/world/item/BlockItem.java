// Stand-in for Minecraft: BlockItem, the item form of a block; not the real game.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() { return block; }

    /** A block's item is named by its block's key (block.<namespace>.<id>). */
    @Override
    public String getDescriptionId() { return block.getDescriptionId(); }
}

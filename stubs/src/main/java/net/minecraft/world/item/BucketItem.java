// Stand-in for Minecraft: BucketItem, a vanilla item kind the mod tests for; not the real game.
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem(Properties properties) {
        super(properties);
    }
}

// Stand-in for Minecraft: HoeItem, a vanilla item kind the mod tests for; not the real game.
package net.minecraft.world.item;

public class HoeItem extends Item {
    public HoeItem(Properties properties) {
        super(properties);
    }
}

// Stand-in for Minecraft: ShovelItem, a vanilla item kind the mod tests for; not the real game.
package net.minecraft.world.item;

public class ShovelItem extends Item {
    public ShovelItem(Properties properties) {
        super(properties);
    }
}

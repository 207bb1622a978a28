// Stand-in for Minecraft: FlintAndSteelItem, a vanilla item kind the mod tests for; not the real game.
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Properties properties) {
        super(properties);
    }
}

// Stand-in for Minecraft: the player's own inventory menu, open whenever no other container is; not the real game.
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
}

// Stand-in for Minecraft: an open container menu; the stand-in has no slots to sync, so broadcasting is accepted; not the real game.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public void broadcastChanges() {}
}

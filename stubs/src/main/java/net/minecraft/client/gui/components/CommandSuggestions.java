// Stand-in for Minecraft: the command suggestion popup of the chat screen; it suggests nothing; not the real game.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public class CommandSuggestions {
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }
}

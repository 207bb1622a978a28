/*
 * Shows one tile per entry in CFHudState.modeIds and turns a click into either a join request or a
 * refusal message. The mode lists in CFHudState are read in parallel by index: ids, names, counts,
 * blurbs and playable flags. render and mouseClicked compute the same tile rectangles, so a layout
 * change must be made in both. A click on a locked tile writes into the shared adminResult string,
 * which render draws as the refusal line. A click on a playable tile sends GameModeJoinPayload
 * with the mode id and closes the screen.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.network.GameModeJoinPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The mode picker. Each mode in {@link CFHudState#modeIds} is a tile; clicking
 * a playable one asks the server to join it. Modes that are not playable are
 * drawn greyed out and marked as locked.
 */
public class GameModeScreen extends Screen {
    private static final int TILE = 54;
    private static final int GAP = 8;

    public GameModeScreen() {
        super(Component.literal("Select a mode"));
        // The refusal line starts empty, not with the operator panel's last result.
        CFHudState.adminResult = "";
    }

    private static List<String> ids() { return CFHudState.modeIds; }

    /**
     * At least one column is used, so an empty mode list still gives a narrow panel rather than a
     * zero-width one.
     */
    private int columns() { return Math.max(1, ids().size()); }

    /**
     * Each tile has a gap on both sides; with 3 modes the width is 3*54 + 4*8 = 194 px.
     */
    private int panelW() { return columns() * TILE + (columns() + 1) * GAP; }

    private int left() { return (this.width - panelW()) / 2; }

    private int top() { return this.height / 2 - 70; }

    private boolean playable(int i) {
        // If the playable list is shorter than the mode list, the remaining modes stay locked;
        // only the value 1 counts as playable.
        return i < CFHudState.modePlayable.size() && CFHudState.modePlayable.get(i) == 1;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Base rendering runs first, so the panel and tiles are drawn over it.
        super.render(g, mouseX, mouseY, partial);
        int x = left();
        int y = top();
        int w = panelW();
        g.fill(x, y, x + w, y + 150, 0xF0121216);

        String title = "Select a mode";
        g.drawString(this.font, UiFonts.of(title), x + (w - this.font.width(title)) / 2, y + 12, 0xFF7FE8FF);

        int hovered = -1;
        for (int i = 0; i < ids().size(); i++) {
            // Tile i starts one gap in, then steps by 62 px (tile plus gap), so the second tile
            // sits at x + 70.
            int tx = x + GAP + i * (TILE + GAP);
            int ty = y + 34;
            boolean open = playable(i);
            boolean over = mouseX >= tx && mouseX < tx + TILE && mouseY >= ty && mouseY < ty + TILE;
            // The gap between tiles means at most one tile matches, so hovered names a single
            // mode.
            if (over) hovered = i;

            // Border, then the tile face.
            g.fill(tx - 1, ty - 1, tx + TILE + 1, ty + TILE + 1, open ? (over ? 0xFF6A9AB0 : 0xFF3A3A44) : 0xFF2A2A30);
            g.fill(tx, ty, tx + TILE, ty + TILE, open ? 0xFF1E1E24 : 0xFF17171B);

            // Names, and counts for open tiles, are read at the same i, so these lists must be at
            // least as long as modeIds.
            String name = CFHudState.modeNames.get(i);
            int nameColour = open ? 0xFFE8E8E8 : 0xFF5A5A5A;
            g.drawString(this.font, UiFonts.of(name), tx + (TILE - this.font.width(name)) / 2, ty + 14, nameColour);
            if (open) {
                String count = CFHudState.modeCounts.get(i) + " playing";
                g.drawString(this.font, UiFonts.of(count), tx + (TILE - this.font.width(count)) / 2, ty + 32, 0xFF87C878);
            } else {
                String locked = "locked";
                g.drawString(this.font, UiFonts.of(locked), tx + (TILE - this.font.width(locked)) / 2, ty + 32, 0xFF6E6E7A);
            }
        }

        // Falls back to the hint when nothing is hovered or the blurb list has no entry at the
        // hovered index.
        String blurb = hovered >= 0 && hovered < CFHudState.modeBlurbs.size() ? CFHudState.modeBlurbs.get(hovered) : "Hover a mode for details.";
        g.drawString(this.font, UiFonts.of(blurb), x + (w - this.font.width(blurb)) / 2, y + 104, 0xFF9A9A9A);

        // The refusal a locked tile left in adminResult.
        String refusal = CFHudState.adminResult;
        g.drawString(this.font, UiFonts.of(refusal), x + (w - this.font.width(refusal)) / 2, y + 116, 0xFFE87F7F);

        String hint = "Esc to close";
        g.drawString(this.font, UiFonts.of(hint), x + (w - this.font.width(hint)) / 2, y + 128, 0xFF5A5A5A);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = left();
        int y = top();
        for (int i = 0; i < ids().size(); i++) {
            int tx = x + GAP + i * (TILE + GAP);
            int ty = y + 34;
            // This is the same rectangle test as in render, so the clickable area matches the
            // drawn tile.
            if (mouseX >= tx && mouseX < tx + TILE && mouseY >= ty && mouseY < ty + TILE) {
                if (!playable(i)) {
                    CFHudState.adminResult = CFHudState.modeNames.get(i) + " is not open yet.";
                    // The click is consumed so it does not reach super, and the message appears on
                    // the next frame.
                    return true;
                }
                PacketDistributor.sendToServer(new GameModeJoinPayload(ids().get(i)));
                this.onClose();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * The game keeps running while the picker is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}

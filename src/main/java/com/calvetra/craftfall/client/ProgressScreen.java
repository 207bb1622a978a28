/*
 * Draws a non-pausing panel that shows a ProgressPayload as a row of step nodes: a header with the
 * count of open steps, connectors between neighbours, then each node with its label. The small
 * position helpers keep all coordinates tied to one centred panel. node() both paints a step and
 * reports whether the cursor is over it, so render learns the hovered step while drawing and then
 * shows that step's name and what it still needs. unlocked() and needs() are indexed by the same
 * positions as names(), so they must be at least as long. When the payload is marked first-time,
 * closing the screen also posts a chat hint.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.network.ProgressPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The road ahead, drawn as a line of steps: which are open, and what opens the rest.
 */
public class ProgressScreen extends Screen {
    private static final int PANEL_W = 440;
    private static final int PANEL_H = 150;
    private static final int NODE = 18;

    private final ProgressPayload data;

    public ProgressScreen(ProgressPayload data) {
        super(Component.literal("Progress"));
        this.data = data;
    }

    /**
     * The panel is centred by halving the space left over on each axis.
     */
    private int panelW() { return ScreenFit.width(PANEL_W); }
    private int panelH() { return ScreenFit.height(PANEL_H); }
    private int left() { return (this.width - panelW()) / 2; }
    private int top() { return (this.height - panelH()) / 2; }

    /** Node centres sit on a single line across the panel, evenly spaced — same order as payload. */
    private int nodeX(int index) {
        // Clamped to 1 so an empty payload never divides by zero. Example: with five names and a
        // 440-wide panel, span is 392 and index 2 lands at left + 24 + 196, which is the panel's
        // centre.
        int count = Math.max(1, data.names().size());
        int span = panelW() - 48;
        return left() + 24 + (count == 1 ? span / 2 : (span * index) / (count - 1));
    }

    private int nodeY() { return top() + 68; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        int x = left();
        int y = top();

        g.fill(x - 1, y - 1, x + panelW() + 1, y + panelH() + 1, 0xFF000000);
        g.fill(x, y, x + panelW(), y + 30, 0xF0141018);
        g.fill(x, y + 30, x + panelW(), y + panelH(), 0xE60E0C12);
        g.fill(x, y, x + panelW(), y + 1, 0xFFE8C447);

        g.drawString(font, UiFonts.of("The Road"), x + 12, y + 10, 0xFFE8C447, false);
        // Only an entry equal to 1 counts as open; any other value counts as closed.
        String progress = data.unlocked().stream().filter(v -> v == 1).count()
                + " of " + data.names().size() + " open";
        g.drawString(font, UiFonts.of(progress),
                x + panelW() - 12 - font.width(progress), y + 10, 0xFF7E7E8C, false);

        // Connectors between steps light up when both ends are open.
        for (int i = 0; i < data.names().size() - 1; i++) {
            boolean a = data.unlocked().get(i) == 1;
            boolean b = data.unlocked().get(i + 1) == 1;
            int color = a && b ? 0xFFE8C447 : 0xFF33333D;
            // A 2-pixel bar from the right edge of node i to the left edge of node i+1, centred on
            // the nodes' middle row.
            g.fill(nodeX(i) + NODE / 2, nodeY() + NODE / 2 - 1,
                    nodeX(i + 1) - NODE / 2, nodeY() + NODE / 2 + 1, color);
        }

        // Hovering a step names it and shows what opens it.
        int hovered = -1;
        // Every node is drawn, and the last one under the cursor wins.
        for (int i = 0; i < data.names().size(); i++) {
            if (node(g, i, mouseX, mouseY)) hovered = i;
        }

        if (hovered >= 0) {
            boolean open = data.unlocked().get(hovered) == 1;
            String name = data.names().get(hovered);
            // The requirement text is shown only for steps that are still closed.
            String line = open ? "Open" : data.needs().get(hovered);
            g.drawString(font, UiFonts.of(name), x + 12, y + panelH() - 44,
                    open ? 0xFF9FE8B0 : 0xFFE6E6EC, false);
            g.drawString(font, UiFonts.of(line), x + 12, y + panelH() - 32,
                    open ? 0xFF7E7E8C : 0xFFA85F58, false);
        } else {
            g.drawString(font, UiFonts.of("Hover a step to see what opens it"),
                    x + 12, y + panelH() - 38, 0xFF5A5A66, false);
        }

        // The close hint sits right-aligned in the bottom corner and appears only on the first
        // showing.
        if (data.firstTime()) {
            String close = "Close when you are ready";
            g.drawString(font, UiFonts.of(close),
                    x + panelW() - 12 - font.width(close), y + panelH() - 20, 0xFF5A5A66, false);
        }
    }

    /** Returns true when this node is the one under the cursor. */
    private boolean node(GuiGraphics g, int i, int mouseX, int mouseY) {
        // Left edge of the node box, so with NODE 18 the box starts 9 pixels left of its centre.
        int cx = nodeX(i) - NODE / 2;
        int cy = nodeY();
        boolean open = data.unlocked().get(i) == 1;
        // The bounds are inclusive on both sides, so the hover area reaches one pixel past the
        // filled box.
        boolean over = mouseX >= cx && mouseX <= cx + NODE && mouseY >= cy && mouseY <= cy + NODE;

        g.fill(cx - 1, cy - 1, cx + NODE + 1, cy + NODE + 1, 0xFF000000);
        int body = open ? (over ? 0xFFE8C447 : 0xFFB89430) : (over ? 0xFF3A3A46 : 0xFF23232B);
        g.fill(cx, cy, cx + NODE, cy + NODE, body);
        // Open steps get a small 4×4 square in the middle of the box.
        if (open) g.fill(cx + NODE / 2 - 2, cy + NODE / 2 - 2,
                cx + NODE / 2 + 2, cy + NODE / 2 + 2, 0xFF1417E8);

        String label = data.names().get(i);
        int labelW = font.width(label);
        // Labels alternate above (even index) and below (odd index) the line, so neighbouring
        // names have twice the room before they overlap.
        int labelY = (i % 2 == 0) ? cy - 14 : cy + NODE + 6;
        g.drawString(font, UiFonts.of(label), nodeX(i) - labelW / 2, labelY,
                open ? 0xFFD8D8E0 : 0xFF6A6A78, false);

        return over;
    }

    @Override
    public void onClose() {
        super.onClose();
        // The chat hint needs a live player, so it is skipped when closing without one.
        if (data.firstTime()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.literal(
                        "No rush — you can always open this again with /progress")
                        .withStyle(ChatFormatting.GRAY), false);
            }
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

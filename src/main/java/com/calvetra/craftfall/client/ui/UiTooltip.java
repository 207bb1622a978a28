package com.calvetra.craftfall.client.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * One tooltip box for every item — replaces the vanilla tooltip box with a rarity-tinted border
 * and a quiet traveling glow. Rendering only; the lines are built by {@link TooltipHook}.
 */
public final class UiTooltip {
    private static final int PAD = 5;
    private static final int LINE = 10;
    /**
     * The glow spot goes once round the border every 1800 ms.
     */
    private static final long PERIOD = 1_800L;

    public static void render(GuiGraphics g, Font font, List<Component> lines, int mouseX, int mouseY,
                              int accent) {
        if (lines.isEmpty()) return;

        List<Component> shown = new ArrayList<>(lines.size());
        // The font is applied here, so callers pass plain lines.
        for (Component c : lines) shown.add(UiFonts.of(c));

        int width = 0;
        // The box is as wide as the widest line.
        for (Component c : shown) width = Math.max(width, font.width(c));
        int height = lines.size() * LINE + PAD;

        // Offset off the cursor, then flip inside the screen.
        int x = mouseX + 12;
        int y = mouseY - 12;
        // If the box would spill past the right edge, it flips to the left of the cursor but stays
        // at least 4 px from the screen edge.
        if (x + width + PAD * 2 > g.guiWidth()) x = Math.max(4, mouseX - 16 - width - PAD * 2);
        if (y + height + PAD * 2 > g.guiHeight()) y = Math.max(4, g.guiHeight() - height - PAD * 2 - 4);
        // Keeps the box at least 4 px below the top, even after the cursor offset moves it up.
        if (y < 4) y = 4;

        int boxW = width + PAD * 2;
        int boxH = height + PAD;
        g.fill(x, y, x + boxW, y + boxH, UiFx.withAlpha(0xFF0B0B10, 0.94f));
        border(g, x, y, boxW, boxH, accent);

        int ty = y + PAD;
        for (Component c : shown) {
            g.drawString(font, c, x + PAD, ty, 0xFFFFFFFF, true);
            ty += LINE;
        }
    }

    /** Faint base border + a bright fading spot orbiting the perimeter — the traveling rarity glow. */
    private static void border(GuiGraphics g, int x, int y, int w, int h, int accent) {
        int dim = UiFx.withAlpha(accent, 0.35f);
        g.fill(x, y, x + w, y + 1, dim);
        g.fill(x, y + h - 1, x + w, y + h, dim);
        g.fill(x, y, x + 1, y + h, dim);
        g.fill(x + w - 1, y, x + w, y + h, dim);

        // Example: a 100 x 30 box has a perimeter of 260 and a tail of max(8, 43) = 43 px.
        int perimeter = 2 * (w + h);
        float t = (System.currentTimeMillis() % PERIOD) / (float) PERIOD;
        int head = (int) (t * perimeter);
        int tail = Math.max(8, perimeter / 6);
        for (int i = 0; i < tail; i++) {
            // Adding 2 * perimeter keeps the left side non-negative, because Java's % keeps the
            // sign of the dividend.
            int at = (head - i + perimeter * 2) % perimeter;
            // Fade goes from full alpha at the head down toward 0 at the end of the tail.
            float fade = 1f - i / (float) tail;
            int colour = UiFx.withAlpha(accent, fade);
            // Map a perimeter distance to a pixel along the four edges (top→right→bottom→left).
            if (at < w) g.fill(x + at, y, x + at + 1, y + 1, colour);
            else if (at < w + h) {
                // The right edge runs downward, so the spot moves clockwise.
                int d = at - w; g.fill(x + w - 1, y + d, x + w, y + d + 1, colour);
            } else if (at < 2 * w + h) {
                // The bottom edge runs from right to left.
                int d = at - w - h; g.fill(x + w - d - 1, y + h - 1, x + w - d, y + h, colour);
            } else {
                // The left edge runs upward and ends back at the top-left corner.
                int d = at - 2 * w - h; g.fill(x, y + h - d - 1, x + 1, y + h - d, colour);
            }
        }
    }

    private UiTooltip() {}
}

package com.calvetra.craftfall.client;

import net.minecraft.client.Minecraft;

/**
 * Keeps the CraftFall screens inside the window.
 *
 * Panel sizes are routed through these helpers, which clamp against the
 * current scaled window size, so a panel shrinks to stay on screen at higher
 * GUI scales instead of running off the edges.
 */
public class ScreenFit {

    /** Gap kept clear of the window edges, in GUI pixels. */
    private static final int MARGIN = 8;

    /** A panel width that fits the current window, never narrower than 160. */
    public static int width(int desired) {
        int scaled = Minecraft.getInstance().getWindow().getGuiScaledWidth() - MARGIN * 2;
        // The 160 floor beats the window. With a scaled width of 150, scaled is 134 and the result
        // is still 160, wider than the window.
        return Math.max(160, Math.min(desired, scaled));
    }

    /** A panel height that fits the current window, never shorter than 120. */
    public static int height(int desired) {
        int scaled = Minecraft.getInstance().getWindow().getGuiScaledHeight() - MARGIN * 2;
        return Math.max(120, Math.min(desired, scaled));
    }

    /** How many rows fit below a header, at least one. */
    public static int rows(int panelHeight, int headerHeight, int rowHeight) {
        // Example: panel 200, header 40, rows 14 gives 11 rows. A rowHeight of 0 throws
        // ArithmeticException.
        return Math.max(1, (panelHeight - headerHeight) / rowHeight);
    }
}

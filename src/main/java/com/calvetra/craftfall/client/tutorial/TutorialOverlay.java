package com.calvetra.craftfall.client.tutorial;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The tutorial's guide prompt — classic Minecraft yellow: a dark shade over everything EXCEPT the
 * elements the current step references (a cutout around the active target), with a yellow outline
 * tracing that highlighted area. It only draws and never consumes input, so the player still
 * interacts with what is shown. Driven by {@link TutorialClient} (active / hasTarget / targetRect),
 * stored in GUI pixels — the same space the HUD draws in.
 */
public final class TutorialOverlay {

    private TutorialOverlay() {}

    private static final int SHADE = 0xC8000000;      // dim everything outside the cutout
    private static final int GLOW_RINGS = 6;          // layered rings = soft gold glow
    private static final int GLOW_SPREAD = 2;         // px between rings
    private static final int GLOW_RGB = 0xE8C447;     // warm gold (0xRRGGBB)

    public static void render(GuiGraphics g, int screenW, int screenH) {
        if (!TutorialClient.active() || !TutorialClient.hasTarget()) return;

        int x = TutorialClient.targetX(), y = TutorialClient.targetY();
        int w = TutorialClient.targetW(), h = TutorialClient.targetH();

        // Clamp the hole to the screen.
        int x0 = Math.max(0, Math.min(screenW, x));
        // x1/y1 are never less than x0/y0. A zero or negative size therefore gives an empty hole,
        // and the strip fills below are never inverted. Example: screen 320 wide, x=300, w=50
        // gives x0=300 and x1=320.
        int y0 = Math.max(0, Math.min(screenH, y));
        int x1 = Math.max(x0, Math.min(screenW, x + w));
        int y1 = Math.max(y0, Math.min(screenH, y + h));

        // Shade everything EXCEPT the cutout (four strips around the hole).
        g.fill(0, 0, screenW, y0, SHADE);           // top
        g.fill(0, y1, screenW, screenH, SHADE);     // bottom
        // The side strips span only y0..y1, so they don't overlap the top and bottom strips and
        // double the shade.
        g.fill(0, y0, x0, y1, SHADE);               // left
        g.fill(x1, y0, screenW, y1, SHADE);         // right

        // Soft gold halo around the hole: several expanding outline rings, most visible up close and
        // fading outward. All pixel art, no shaders.
        for (int i = GLOW_RINGS; i >= 1; i--) {
            int inset = i * GLOW_SPREAD;
            float fade = 0.1f + 0.55f * (1f - (float) (i - 1) / GLOW_RINGS); // outer subtle, inner bright
            int a = (int) (255 * fade);
            // GLOW_RGB must stay within 0xFFFFFF, or the OR would corrupt the alpha byte.
            int color = (a << 24) | GLOW_RGB;
            outline(g, x0 - inset, y0 - inset, x1 + inset, y1 + inset, color);
        }
    }

    /** Outline rectangle (4 one-pixel borders) between two corners. */
    private static void outline(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        // Corners are exclusive at x1/y1, so each border lies just inside the rectangle.
        g.fill(x0, y0, x1, y0 + 1, color);       // top
        g.fill(x0, y1 - 1, x1, y1, color);       // bottom
        g.fill(x0, y0, x0 + 1, y1, color);       // left
        g.fill(x1 - 1, y0, x1, y1, color);       // right
    }
}

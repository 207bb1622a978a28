package com.calvetra.craftfall.client.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;

/**
 * The chat's signature for "[Spawn of Chaos]" messages: the tag is redrawn on a dark panel with a
 * purple hue cycling across it, flickering sparks over it and two streaks sweeping through.
 * Drawn over the row that {@link CFChat} already drew — no shaders.
 */
public final class SpawnOfChaosFx {

    public static final String TAG = "[Spawn of Chaos]";

    private SpawnOfChaosFx() {}

    public static boolean startsWithTag(String plain) {
        return plain != null && plain.startsWith(TAG);
    }

    /** Draw the tag: dark panel, cycling glyph colours, sparks and streaks. Returns the tag width. */
    public static int draw(GuiGraphics g, Font font,
            FormattedCharSequence row, int x, int y, float alpha) {
        double t = System.currentTimeMillis() / 1000.0;

        // Collect the tag's glyphs (author styles intact).
        final List<int[]> cps = new ArrayList<>();
        final List<Style> styles = new ArrayList<>();
        row.accept((idx, style, cp) -> {
            // Stops after TAG.length() code points, so only the tag is restyled. TAG is ASCII, so
            // its char count equals its code point count.
            if (cps.size() >= TAG.length()) return false; // the rest is plain text
            cps.add(new int[]{cp});
            styles.add(style);
            return true;
        });
        int width = 0;
        for (int i = 0; i < cps.size(); i++) {
            width += font.width(FormattedCharSequence.forward(
                    new String(Character.toChars(cps.get(i)[0])), styles.get(i)));
        }

        // Dark panel behind the tag only.
        g.fill(x - 1, y - 1, x + width + 1, y + 9, UiFx.withAlpha(0xFF0C0816, alpha));
        // Glyphs re-drawn in place, hue cycling ACROSS the text.
        int cx = x;
        for (int i = 0; i < cps.size(); i++) {
            String ch = new String(Character.toChars(cps.get(i)[0]));
            Style st = styles.get(i);
            // The phase shifts by 0.45 rad per glyph, so the colour wave travels across the tag. f
            // stays within [0,1].
            double f = 0.5 + 0.5 * Math.sin(t * 3 - i * 0.45);
            // Linear blend per channel. Example: f=0.5 gives red 0x6A+(0xE6-0x6A)*0.5 = 168.
            int colour = mix(0x6A1FB0, 0xE6C2FF, f);
            g.drawString(font, FormattedCharSequence.forward(ch,
                    st.withColor(TextColor.fromRgb(colour))), cx, y,
                    UiFx.withAlpha(0xFFFFFFFF, alpha), true);
            // Advances use the original style, so the redrawn glyphs line up with the row beneath.
            cx += font.width(FormattedCharSequence.forward(ch, st));
        }
        int w = cx - x;

        // Sparks: fixed pixel spots over the tag that flicker in and out.
        for (int k = 0; k < 7; k++) {
            double a = 0.5 + 0.5 * Math.sin(t * (1.6 + (k % 3) * 0.7) + k * 1.7);
            // Each spark shows only while its wave is at or above 0.55.
            if (a < 0.55) continue;
            // Positions depend only on k, so each spark flickers in a fixed place. Math.max(1,
            // ...) keeps the spread positive for very narrow tags.
            int sx = x + 1 + (int) (hash(k * 2 + 1) * Math.max(1, w - 2));
            int sy = y - 1 + (int) (hash(k * 2 + 2) * 10);
            // Every third spark is light; the rest are dark purple.
            int c = k % 3 == 0 ? 0xFFEADCFF : 0xFF3C1A6E;
            g.fill(sx, sy, sx + 1, sy + 1, UiFx.withAlpha(c, (float) (a * alpha)));
        }

        // Two streaks sweep across the tag, one descending and one ascending, each with a fading tail.
        for (int c = 0; c < 2; c++) {
            // Faster than GodOfTimeFx: a 1.8 s period, with the second streak 0.9 s (half a cycle)
            // behind.
            double p = (t + c * 0.9) % 1.8 / 1.8;
            int hx = x - 6 + (int) (p * (w + 12));
            int dir = c == 0 ? 1 : -1;
            int hy = y + (c == 0 ? -1 + (int) (p * 9) : 8 - (int) (p * 9));
            for (int j = 0; j <= 4; j++) {
                int px = hx - j;
                int py = hy - dir * (j / 2);
                if (px >= x - 2 && px <= x + w + 2) {
                    float fade = (1f - j / 5f) * alpha;
                    g.fill(px, py, px + 1, py + 1, UiFx.withAlpha(j == 0 ? 0xFFF7EEFF : 0xFFB58CFF, fade));
                }
            }
        }
        // The drawn tag width; CFChat does not use the returned value.
        return w;
    }

    /** Deterministic [0,1) noise per key — same particles on every screen. */
    private static double hash(int n) {
        double v = Math.sin(n * 12.9898) * 43758.5453;
        return v - Math.floor(v);
    }

    private static int mix(int a, int b, double f) {
        int r = (int) (((a >> 16) & 0xff) + ((((b >> 16) & 0xff) - ((a >> 16) & 0xff)) * f));
        int gr = (int) (((a >> 8) & 0xff) + (((b >> 8) & 0xff) - ((a >> 8) & 0xff)) * f);
        int bl = (int) ((a & 0xff) + ((b & 0xff) - (a & 0xff)) * f);
        // Only RGB is returned, with the alpha byte 0; the alpha comes from the separate colour
        // passed to drawString.
        return (r << 16) | (gr << 8) | bl;
    }
}

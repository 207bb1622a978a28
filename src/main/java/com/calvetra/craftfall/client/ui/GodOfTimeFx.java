package com.calvetra.craftfall.client.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;

/**
 * The God of Time's line gets a golden treatment: the glyphs are redrawn black inside a pulsing
 * gold ring and wobble frame by frame, while two gold streaks race across the row. Drawn over the
 * row that {@link CFChat} already drew — no shaders.
 */
public final class GodOfTimeFx {

    private GodOfTimeFx() {}

    public static boolean matches(String plain) {
        // This is a plain-text prefix check, so any message that starts with this text gets the
        // effect.
        return plain != null && plain.startsWith("The God of Time speaks through ");
    }

    /** Eight-neighbour offsets for the gold ring around each glyph. */
    private static final int[][] RING = { {-1, 0}, {1, 0}, {0, -1}, {0, 1},
            {-1, -1}, {1, -1}, {-1, 1}, {1, 1} };

    /** Draw the row: jittering black glyphs in a pulsing gold ring, plus two sweeping streaks. */
    public static void draw(GuiGraphics g, Font font,
                            FormattedCharSequence row, int x, int y, float alpha) {
        double t = System.currentTimeMillis() / 1000.0;

        // Collect the row's glyphs (author styles intact).
        final List<Integer> cps = new ArrayList<>();
        final List<Style> styles = new ArrayList<>();
        row.accept((idx, style, cp) -> { cps.add(cp); styles.add(style); return true; });

        // The ring's alpha swings between 0.1 and 1.0 (times alpha), with a period of about 1.57 s
        // (sin at 4 rad/s).
        int outline = UiFx.withAlpha(0xFFFFE9A8, (float) ((0.55 + 0.45 * Math.sin(t * 4)) * alpha));
        int cx = x;
        long frame = System.currentTimeMillis() / 50; // new jitter every 50 ms
        for (int i = 0; i < cps.size(); i++) {
            String ch = new String(Character.toChars(cps.get(i)));
            Style st = styles.get(i);
            // Advances use the original style so glyphs land where CFChat drew them. Bold, for
            // example, changes the width.
            int adv = font.width(FormattedCharSequence.forward(ch, st));
            if (!ch.isBlank()) { // whitespace stays clean
                // (hash-0.5)*2 lies in [-1,1) and rounds to -1, 0 or 1, so each glyph shifts at
                // most one pixel. The offsets change every 50 ms frame.
                int jx = (int) Math.round((hash(i * 31 + frame) - 0.5) * 2);
                int jy = (int) Math.round((hash(i * 17 + frame * 3) - 0.5) * 2);
                // The ring goes down first and the black glyph is drawn over it.
                for (int[] o : RING)
                    g.drawString(font, FormattedCharSequence.forward(ch,
                            st.withColor(TextColor.fromRgb(0xFFE9A8))),
                            cx + jx + o[0], y + jy + o[1], outline, false);
                g.drawString(font, FormattedCharSequence.forward(ch,
                        st.withColor(TextColor.fromRgb(0x000000))),
                        cx + jx, y + jy, UiFx.withAlpha(0xFF000000, alpha), false);
            }
            cx += adv;
        }

        // Two streaks sweep across the row, one descending and one ascending, each with a fading tail.
        int w = cx - x;
        for (int c = 0; c < 2; c++) {
            // Each streak crosses the row once per 2.2 s; the 1.1 s offset puts the second streak
            // half a cycle behind. Its head runs from x-6 to x+w+6.
            double p = (t + c * 1.1) % 2.2 / 2.2;
            int hx = x - 6 + (int) (p * (w + 12));
            int dir = c == 0 ? 1 : -1;
            // (int)(p*9) runs 0..8, so the first streak descends from y-1 to y+7 and the second
            // ascends from y+8 to y.
            int hy = y + (c == 0 ? -1 + (int) (p * 9) : 8 - (int) (p * 9));
            for (int j = 0; j <= 5; j++) {
                int px = hx - j;
                int py = hy - dir * (j / 2);
                // Tail pixels more than 2 px beyond the row's ends are skipped.
                if (px >= x - 2 && px <= x + w + 2) {
                    float fade = (1f - j / 6f) * alpha;
                    g.fill(px, py, px + 1, py + 1, UiFx.withAlpha(j == 0 ? 0xFFFFFFFF : 0xFFFFE9A8, fade));
                }
            }
        }
    }

    /** Deterministic [0,1) noise per key — same flicker on every screen. */
    private static double hash(long n) {
        // The same key always gives the same value, so the jitter depends only on glyph index and
        // frame.
        double v = Math.sin(n * 12.9898) * 43758.5453;
        return v - Math.floor(v);
    }
}

/*
 * Shows the result of a finished rush in a centred panel. The static method accept stores the
 * heading, loot lines, experience, gold and wave in static fields, and every render reads them
 * back, so accept can run before the screen opens and a later call changes the next frame. The
 * panel grows with the number of loot lines, and the game keeps running underneath.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Summary shown after a rush: loot, xp and cash, closed with Esc. */
public class RushSummaryScreen extends Screen {

    /**
     * Static, so the data outlives any one screen instance; accept swaps in a copy rather than
     * keeping the caller's list.
     */
    private static List<String> lines = new ArrayList<>();
    private static long xp = 0;
    private static long cash = 0;
    private static int wave = 0;
    private static String heading = "Rush";

    public RushSummaryScreen() {
        super(Component.literal("Rush Complete"));
    }

    public static void accept(String title, List<String> newLines, long newXp, long newCash, int newWave) {
        heading = title;
        lines = new ArrayList<>(newLines);
        xp = newXp;
        cash = newCash;
        wave = newWave;
    }

    private int panelW() { return ScreenFit.width(300); }
    private int panelH() { return ScreenFit.height(90 + lines.size() * 14); }
    private int left() { return (this.width - panelW()) / 2; }
    private int top() { return (this.height - panelH()) / 2; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.renderBackground(g, mouseX, mouseY, partial);
        int x = left(), y = top(), w = panelW(), h = panelH();

        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF000000);
        g.fill(x, y, x + w, y + 26, 0xF01A1A22);
        g.fill(x, y + 26, x + w, y + h, 0xE6121218);
        g.fill(x, y, x + w, y + 1, 0xFFE8C447);

        // The wave suffix appears only when wave is above zero, so a zero wave leaves the bare
        // heading.
        String title = wave > 0 ? (heading + "  -  cleared wave " + wave + " of 5") : heading;
        g.drawString(this.font, UiFonts.of(title), x + 12, y + 9, 0xFFE8C447, false);

        int ry = y + 36;
        for (String line : lines) {
            g.drawString(this.font, UiFonts.of(line), x + 14, ry, 0xFFC8C8D2, false);
            ry += 14;
        }
        if (lines.isEmpty()) {
            g.drawString(this.font, UiFonts.of("Nothing worth keeping."), x + 14, ry, 0xFF6E6E78, false);
            ry += 14;
        }

        // A six-pixel gap, then the experience and gold rows sit one line height apart below the
        // last loot line or the empty message.
        ry += 6;
        g.drawString(this.font, UiFonts.of("Experience  +" + xp), x + 14, ry, 0xFF9FD8F0, false);
        g.drawString(this.font, UiFonts.of("Gold  +" + cash), x + 14, ry + 14, 0xFFE8C447, false);

        String hint = "Esc to close";
        g.drawString(this.font, UiFonts.of(hint), x + w / 2 - this.font.width(hint) / 2, y + h - 16, 0xFF60606A, false);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

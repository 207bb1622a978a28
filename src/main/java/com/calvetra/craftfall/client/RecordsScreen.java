/*
 * Draws a non-pausing panel of delve records read from CFHudState. It shows the deepest floor
 * reached, then the best time for each of ten floor groups. AbyssRecords supplies the group labels
 * and time text.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.abyss.AbyssRecords;
import com.calvetra.craftfall.client.ui.UiFonts;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RecordsScreen extends Screen {
    private static final int PANEL_W = 260;
    private static final int GROUPS = 10;

    public RecordsScreen() { super(Component.literal("Records")); }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g, mx, my, pt);
        int x = (this.width - PANEL_W) / 2;
        // Groups are spaced 14 pixels apart from y+48, so group 10 sits at y+174.
        int y = (this.height - 220) / 2;
        g.fill(x, y, x + PANEL_W, y + 140 + 74, 0xE0121216);
        g.fill(x, y, x + PANEL_W, y + 1, 0xFF4A4A58);
        g.drawCenteredString(font, UiFonts.of(Component.literal("Delve Records").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)), x + PANEL_W / 2, y + 8, 0xFFFFFF);

        g.drawString(font, UiFonts.of("Deepest floor reached"), x + 12, y + 26, 0xFFBFBFBF);
        // A value of zero or below shows a dash instead of a floor number.
        String deep = CFHudState.abyssDeepest <= 0 ? "-" : String.valueOf(CFHudState.abyssDeepest);
        g.drawString(font, UiFonts.of(deep), x + PANEL_W - 12 - font.width(deep), y + 26, 0xFF7FE8FF);

        g.fill(x + 10, y + 40, x + PANEL_W - 10, y + 41, 0xFF31313A);
        for (int group = 1; group <= GROUPS; group++) {
            int ry = y + 48 + (group - 1) * 14;
            // Group g reads abyssBests at index g-1. Missing entries count as 0 and are drawn
            // dimmed.
            long best = group - 1 < CFHudState.abyssBests.size() ? CFHudState.abyssBests.get(group - 1) : 0L;
            g.drawString(font, UiFonts.of(AbyssRecords.groupLabel(group)), x + 12, ry, 0xFFE8E8E8);
            String time = AbyssRecords.format(best);
            g.drawString(font, UiFonts.of(time), x + PANEL_W - 12 - font.width(time), ry, best > 0 ? 0xFF7FE87F : 0xFF5A5A5A);
        }
    }
}

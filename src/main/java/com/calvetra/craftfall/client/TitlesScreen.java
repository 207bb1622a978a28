/*
 * Lists every title from the parallel lists in CFHudState, which share one index: titleIds,
 * titleLabels, titleColours, titleEnds and titleDetails. Each titleEnds entry packs two values:
 * bit 24 marks the title as earned, and the low 24 bits hold the gradient end colour. walk holds
 * the one layout that both render and mouseClicked use, so what is drawn and what a click hits
 * cannot drift apart. render collects the hovered row for the tooltip, and mouseClicked sends a
 * TitlePickPayload for the Equip button that was hit.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.network.ProfileRequestPayload;
import com.calvetra.craftfall.network.TitlePickPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** The Titles screen: every title, earned ones first with their colour
 * gradient and an Equip button, locked ones greyed out below; hovering a row
 * shows the title's details. */
public class TitlesScreen extends Screen {
    private static final int PANEL_W = 300, PANEL_H = 280, ROW_H = 14, LIST_TOP = 26;
    private int scroll = 0;

    public TitlesScreen() { super(Component.literal("Titles")); }

    /** Requests a fresh profile snapshot on open. */
    @Override protected void init() {
        super.init();
        PacketDistributor.sendToServer(new ProfileRequestPayload(0));
    }

    /**
     * An index past the end of titleEnds counts as locked, so a titleEnds list shorter than
     * titleIds does not throw here.
     */
    private boolean earned(int i) { return i < CFHudState.titleEnds.size() && (CFHudState.titleEnds.get(i) & 0x1000000) != 0; }

    /** Display order: earned block first (snapshot order), locked block after. */
    private List<Integer> order() {
        // Pass 0 collects the earned indices and pass 1 the locked ones, each in snapshot order;
        // earned flags [F,T,F,T] give [1,3,0,2].
        List<Integer> out = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++)
            for (int i = 0; i < CFHudState.titleIds.size(); i++)
                if (earned(i) == (pass == 0)) out.add(i);
        return out;
    }

    /**
     * Sixteen rows of ROW_H 14 start at LIST_TOP 26 and end at 250, inside the 280-high panel.
     */
    private int visible() { return 16; }

    /** Single layout source: draws when {@code g} != null, hit-tests clicks
     * otherwise. @return index of the title whose Equip button was hit (-1 = none). */
    private int walk(GuiGraphics g, double mx, double my, int[] hover) {
        int x = (width - PANEL_W) / 2, y = (height - PANEL_H) / 2;
        int hit = -1;
        List<Integer> rows = order();
        // This is the only upper clamp on scroll, because mouseScrolled only floors it at 0. With
        // 20 rows the maximum is 4, and with 16 or fewer rows scroll becomes 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, rows.size() - visible())));
        if (g != null) {
            g.fill(x, y, x + PANEL_W, y + PANEL_H, 0xE0121216);
            g.fill(x, y, x + PANEL_W, y + 1, 0xFF4A4A58);
            g.drawCenteredString(font, UiFonts.of("Titles"), x + PANEL_W / 2, y + 8, 0xFFE8C447);
        }
        for (int k = 0; k < visible() && scroll + k < rows.size(); k++) {
            int i = rows.get(scroll + k);
            int ry = y + LIST_TOP + k * ROW_H;
            boolean has = earned(i);
            boolean active = CFHudState.titleIds.get(i).equals(CFHudState.titleActive);
            // The hover band runs from ry-2 to ry+12, exactly one ROW_H, so neighbouring rows
            // never claim the same pixel.
            boolean over = mx >= x + 8 && mx < x + PANEL_W - 8 && my >= ry - 2 && my < ry + 12;
            if (over) hover[0] = i;
            if (g != null) {
                if (active || over) g.fill(x + 8, ry - 2, x + PANEL_W - 8, ry + 12, active ? 0xFF243024 : 0xFF25252C);
                String text = "[" + CFHudState.titleLabels.get(i) + "]";
                if (has) drawGradient(g, text, x + 12, ry, CFHudState.titleColours.get(i), CFHudState.titleEnds.get(i) & 0xFFFFFF);
                else g.drawString(font, UiFonts.of(text), x + 12, ry, 0xFF4A4A52, false);
                if (active) g.drawString(font, UiFonts.of("Equipped"), x + PANEL_W - 60, ry, 0xFF7FE87F, false);
                else if (!has) g.drawString(font, UiFonts.of("Locked"), x + PANEL_W - 50, ry, 0xFF4A4A52, false);
            }
            // The button exists only for an earned title that is not active, so the active title
            // cannot be picked again from this screen.
            if (has && !active) {
                int bx = x + PANEL_W - 62, bw = 50;
                boolean overBtn = mx >= bx && mx < bx + bw && my >= ry - 2 && my < ry + 11;
                if (g != null) { g.fill(bx, ry - 2, bx + bw, ry + 11, overBtn ? 0xFF3A4A3A : 0xFF2A3A2A); g.drawCenteredString(font, UiFonts.of("Equip"), bx + bw / 2, ry, 0xFFE8E8E8); }
                else if (overBtn) hit = i;
            }
        }
        return hit;
    }

    /** Draws {@code text} one character at a time, blending the colour from
     * {@code from} at the first character to {@code to} at the last. */
    private void drawGradient(GuiGraphics g, String text, int x, int y, int from, int to) {
        int len = text.length(), cx = x;
        for (int c = 0; c < len; c++) {
            // f runs from 0 at the first character to 1 at the last. The len <= 1 case avoids
            // dividing by zero; for "[Ab]" (len 4), character 2 gets f = 2/3.
            double f = len <= 1 ? 0 : (double) c / (len - 1);
            // Each channel is interpolated separately, with r, gr and b following the same
            // formula; a red channel going from 0xFF to 0x00 at f = 0.5 gives round(127.5) = 128.
            int r = (int) Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * f);
            int gr = (int) Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * f);
            int b = (int) Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * f);
            String ch = String.valueOf(text.charAt(c));
            g.drawString(font, UiFonts.of(ch), cx, y, 0xFF000000 | (r << 16) | (gr << 8) | b, false);
            // Characters are drawn one by one, so x must advance by each one's own width.
            cx += font.width(ch);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        int[] hover = {-1};
        walk(g, mouseX, mouseY, hover);
        if (hover[0] >= 0 && hover[0] < CFHudState.titleDetails.size()) {
            // A limit of 2 keeps everything after the first newline, including later newlines, in
            // the gray second line.
            String[] parts = CFHudState.titleDetails.get(hover[0]).split("\n", 2);
            List<Component> lines = new ArrayList<>();
            lines.add(Component.literal(CFHudState.titleLabels.get(hover[0])).withStyle(ChatFormatting.GOLD));
            lines.add(Component.literal(parts[0]).withStyle(ChatFormatting.AQUA));
            if (parts.length > 1) lines.add(Component.literal(parts[1]).withStyle(ChatFormatting.GRAY));
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // A click that misses every Equip button falls through to the default Screen handling.
        int i = walk(null, mx, my, new int[]{-1});
        if (i >= 0) {
            PacketDistributor.sendToServer(new TitlePickPayload(
                    CFHudState.titleIds.get(i)));
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Scrolling up (positive dy) lowers scroll. The value may overshoot the end here until
        // walk clamps it on the next frame.
        scroll = Math.max(0, scroll - (int) Math.signum(dy));
        return true;
    }

    @Override public boolean isPauseScreen() { return false; }
}

/*
 * Runs the plate-upgrade shop panel from a static upgrade list that the server pushes in through
 * receive. Opening the screen sends an empty purchase request, and the panel stays empty until a
 * sync arrives. A single walk method both draws the panel and hit-tests clicks, so what is drawn
 * and what can be clicked always share one layout. A click either switches the category tab or
 * sends a purchase request with the row's upgrade id, and a scroll moves the visible window of
 * rows.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.network.PlateUpgradeBuyPayload;
import com.calvetra.craftfall.network.PlateUpgradeSyncPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The plate-upgrade shop. Sends an empty purchase on open, then renders the
 * upgrade list last received from the server, grouped under category tabs,
 * each row showing its name, level and shard cost.
 */
public class PlateUpgradesScreen extends Screen {
    /**
     * These labels are also the category keys: rows compares each upgrade's cats entry to the
     * active label, so an upgrade whose category matches no label never shows.
     */
    private static final String[] TABS = {"Plate", "Ores", "Materials", "Currency"};
    private static final int PANEL_W = 420, PANEL_H = 300, ROW_H = 40, BTN_W = 96;
    private static final int LIST_TOP = 50;
    /**
     * Static, so the chosen tab survives closing and reopening the shop; scroll is per instance
     * and starts at 0 on each new screen.
     */
    private static int tab = 0;
    private int scroll = 0;

    public PlateUpgradesScreen() {
        super(Component.literal("Plate Upgrades"));
    }

    @Override
    protected void init() {
        // Opening sends an empty upgrade id to the server.
        PacketDistributor.sendToServer(new PlateUpgradeBuyPayload(""));
    }

    /** Indices of the upgrade entries shown under the active tab (filtered by {@code cats}). */
    private List<Integer> rows() {
        List<Integer> out = new ArrayList<>();
        // Before the first sync the list is empty, so walk's row loop never reads the null state.
        if (state == null) return out;
        for (int i = 0; i < state.ids().size(); i++)
            if (TABS[tab].equals(state.cats().get(i))) out.add(i);
        return out;
    }

    /**
     * (300 - 50) / 40 = 6 rows; integer division drops the leftover 10 pixels.
     */
    private static int visible() { return (PANEL_H - LIST_TOP) / ROW_H; }

    /**
     * Draws the panel when {@code g} is non-null; otherwise returns what lies
     * under (mx,my): "tab:N" for a tab, an upgrade id for a Buy button, or null.
     */
    private String walk(GuiGraphics g, double mx, double my) {
        // Runs for both drawing and hit-testing, so every rectangle below is computed the same way
        // in both modes.
        int x = (width - PANEL_W) / 2, y = (height - PANEL_H) / 2;
        String hit = null;
        if (g != null) {
            g.fill(x, y, x + PANEL_W, y + PANEL_H, 0xE0121216);
            g.fill(x, y, x + PANEL_W, y + 1, 0xFF4A4A58);
            g.drawString(font, UiFonts.of("Plate Upgrades"), x + 10, y + 7, 0xFFE8C447, false);
            String sh = "Shards: " + CFHudState.shards;
            g.drawString(font, UiFonts.of(sh), x + PANEL_W - 10 - font.width(sh), y + 7, 0xFF9FD8F0, false);
        }
        // category tabs
        int tw = (PANEL_W - 20) / TABS.length;
        for (int t = 0; t < TABS.length; t++) {
            int tx = x + 10 + t * tw, ty = y + 22;
            if (g != null) {
                g.fill(tx, ty, tx + tw - 4, ty + 16, t == tab ? 0xFF2A2A34 : 0xFF18181C);
                g.drawCenteredString(font, UiFonts.of(TABS[t]), tx + (tw - 4) / 2, ty + 4,
                        t == tab ? 0xFFE8C447 : 0xFF8A8A96);
            } else if (mx >= tx && mx < tx + tw - 4 && my >= ty && my < ty + 16)
                hit = "tab:" + t;
        }
        List<Integer> rows = rows();
        // Clamps scroll into [0, rows - 6]; with 10 rows it can reach 4 at most, and with 6 or
        // fewer rows it is 0. This is where the upper bound set by mouseScrolled gets enforced.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, rows.size() - visible())));
        int ry = y + LIST_TOP;
        for (int s = 0; s < visible() && scroll + s < rows.size(); s++, ry += ROW_H) {
            int i = rows.get(scroll + s);
            // A limit of 2 splits only at the first newline: the first part becomes the headline
            // and the rest becomes the description, which may keep its own newlines.
            String[] text = state.text().get(i).split("\n", 2);
            int lv = state.levels().get(i);
            int max = state.max().get(i);
            long cost = state.costs().get(i);
            int bx = x + PANEL_W - 14 - BTN_W, by = ry + 11;
            // A cost of -2 means locked, and any negative cost counts as maxed, so a locked row
            // also has no clickable button. Affording needs a non-negative cost no higher than the
            // shard count.
            boolean locked = cost == -2L, maxed = cost < 0, afford = !maxed && CFHudState.shards >= cost;
            if (g != null) {
                g.fill(x + 8, ry, x + PANEL_W - 8, ry + ROW_H - 3, 0xFF1A1A20);
                // Multi-level upgrades show "level / max", for example "  2 / 5". Single-level
                // upgrades show "(owned)" only once bought.
                String head = text[0] + (max > 1 ? "  " + lv + " / " + max : (lv > 0 ? "  (owned)" : ""));
                g.drawString(font, UiFonts.of(head), x + 14, ry + 6, lv > 0 ? 0xFFE8E8E8 : 0xFFB0B0BA, false);
                String desc = text.length > 1 ? text[1] : "";
                int room = bx - x - 22;   // keep the description out of the Buy button
                while (font.width(desc) > room && desc.length() > 4) desc = desc.substring(0, desc.length() - 2);
                g.drawString(font, UiFonts.of(desc), x + 14, ry + 20, 0xFF8A8A96, false);
                g.fill(bx, by, bx + BTN_W, by + 16, maxed ? 0xFF18181C : afford ? 0xFF2A3A2A : 0xFF3A2A2A);
                String label = locked ? "Locked" : maxed ? "Maxed" : cost + " shards";
                g.drawCenteredString(font, UiFonts.of(label), bx + BTN_W / 2, by + 4,
                        maxed ? 0xFF5A5A64 : afford ? 0xFF6FD08F : 0xFFA85F58);
            } else {
                // Only non-maxed rows return a hit, so clicks on Maxed or Locked buttons fall
                // through to the default screen handling.
                if (!maxed && mx >= bx && mx < bx + BTN_W && my >= by && my < by + 16)
                    hit = state.ids().get(i);
            }
        }
        // The footer appears only when rows overflow; for example, scroll 2 with 10 rows reads
        // "3-8 of 10".
        if (g != null && rows.size() > visible())
            g.drawString(font, UiFonts.of((scroll + 1) + "-" + Math.min(rows.size(), scroll + visible()) + " of " + rows.size() + "  (scroll)"),
                    x + 10, y + PANEL_H - 11, 0xFF5A5A64, false);
        return hit;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        walk(g, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        String hit = walk(null, mx, my);
        if (hit == null) return super.mouseClicked(mx, my, button);
        // Switching tabs resets scroll so that the new category starts at its first row.
        if (hit.startsWith("tab:")) { tab = Integer.parseInt(hit.substring(4)); scroll = 0; }
        else PacketDistributor.sendToServer(new PlateUpgradeBuyPayload(hit));
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Scrolling up (positive dy) lowers the index by one. Only the lower bound is applied
        // here; walk caps the upper end on the next render or click.
        scroll = Math.max(0, scroll - (int) Math.signum(dy));
        return true;
    }

    /**
     * Shared by every instance, so a sync that arrives while the screen is closed still shows the
     * next time it opens.
     */
    private static PlateUpgradeSyncPayload state;

    @Override
    public boolean isPauseScreen() { return false; }

    /** Stores the latest upgrade list sent by the server. */
    public static void receive(PlateUpgradeSyncPayload payload) {
        state = payload;
    }
}

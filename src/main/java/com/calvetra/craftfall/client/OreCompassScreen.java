package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.mine.OreCompass;
import com.calvetra.craftfall.network.OreScanPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The ore-compass menu: a static, centered card with a labelled distance row
 * per ore in {@link OreCompass#ORES}.
 *
 * <p>Clicking a row asks the server to scan for that ore from the player's
 * current position. A row that has never been clicked reads "click to scan";
 * the answer, or "none within 96", replaces it once {@link #accept} is called.</p>
 */
public class OreCompassScreen extends Screen {

    /** Distance per ore id; absent means not scanned since the screen was last closed. */
    private static final Map<String, Integer> RESULTS = new HashMap<>();

    /** Display order follows the scan table. */
    private static final List<String> ORDER = new ArrayList<>(OreCompass.ORES.keySet());

    public OreCompassScreen() {
        super(Component.literal("Ore Compass"));
    }

    /** Stores a scan result; a negative distance means nothing was found. */
    public static void accept(String oreId, int distance) {
        // Any reply is kept, replacing the previous one for that ore. An id not in ORDER is stored
        // but never shown.
        RESULTS.put(oreId, distance);
    }

    // <editor-fold desc="Layout">
    private static final int ROW_H = 18;

    private int panelW() { return ScreenFit.width(280); }
    /**
     * Height grows 18 per ore row, e.g. five ores ask ScreenFit for 150.
     */
    private int panelH() { return ScreenFit.height(60 + ORDER.size() * ROW_H); }
    private int left() { return (this.width - panelW()) / 2; }
    private int top() { return (this.height - panelH()) / 2; }
    // </editor-fold>

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);

        int x = left(), y = top(), w = panelW(), h = panelH();
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF000000);
        g.fill(x, y, x + w, y + 24, 0xF01A1A22);
        g.fill(x, y + 24, x + w, y + h, 0xE6121218);
        g.fill(x, y, x + w, y + 1, 0xFF5FD8E8);

        g.drawString(font, UiFonts.of("Ore Compass"), x + 10, y + 8, 0xFF5FD8E8, false);

        int ry = y + 32;
        for (String ore : ORDER) {
            // This hover band must match the click band in mouseClicked, or the highlight and the
            // scanned row drift apart.
            boolean hover = mouseX >= x + 8 && mouseX <= x + w - 8 && mouseY >= ry - 3 && mouseY <= ry + ROW_H - 6;
            if (hover) {
                g.fill(x + 6, ry - 4, x + w - 6, ry + ROW_H - 6, 0x30FFFFFF);
            }
            g.drawString(font, UiFonts.of(label(ore)), x + 12, ry, 0xFFD8D8E4, false);
            Integer d = RESULTS.get(ore);
            // Three states: never scanned (null), nothing found (negative), or a distance.
            String right = d == null ? "click to scan" : d < 0 ? "none within 96" : d + " blocks";
            int colour = d == null ? 0xFF60606A : d < 0 ? 0xFFA05050 : 0xFF7FE08F;
            // Right-aligned 12 pixels in from the panel's right edge.
            g.drawString(font, UiFonts.of(right), x + w - 12 - font.width(right), ry, colour, false);
            ry += ROW_H;
        }

        String hint = "Distance only, from where you stand";
        g.drawString(font, UiFonts.of(hint), x + w / 2 - font.width(hint) / 2, y + h - 14, 0xFF60606A, false);
    }

    /** Display name for an {@link OreCompass#ORES} key, e.g. {@code iron_node} reads Iron. */
    private static String label(String ore) {
        // e.g. iron_node becomes iron, then Iron. The key must leave at least one character after
        // stripping.
        String base = ore.replace("_node", "").replace("_", " ");
        return Character.toUpperCase(base.charAt(0)) + base.substring(1);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = left(), y = top(), w = panelW();
        int ry = y + 32;
        for (String ore : ORDER) {
            if (mouseX >= x + 8 && mouseX <= x + w - 8 && mouseY >= ry - 3 && mouseY <= ry + ROW_H - 6) {
                // Only the ore id is sent. Returning true consumes the click, so one click scans
                // only one row.
                PacketDistributor.sendToServer(new OreScanPayload(ore));
                return true;
            }
            ry += ROW_H;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the compass is open.
        return false;
    }

    @Override
    public void onClose() {
        // Fresh each opening.
        RESULTS.clear();
        super.onClose();
    }
}

/*
 * Shows the server's cheats as rows with an ON/OFF button or an unlock counter. When rush_biomes
 * is unlocked, a wrapping strip of selectable rush sources follows the rows. render and
 * mouseClicked lay everything out from the static state with the same arithmetic, so a change to
 * row or chip geometry must be made in both. Clicks never edit state; they only send a
 * CheatTogglePayload, and the screen changes once a new sync replaces state.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.network.CheatSyncPayload;
import com.calvetra.craftfall.network.CheatTogglePayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Developer-cheats screen. A cheat that's still locked shows "?????" together with its unlock
 * progress. Opening the screen only requests state; the responding {@link CheatSyncPayload} then
 * populates the panel.
 */
public class CheatsScreen extends Screen {
    private static final int PANEL_W = 420;
    private static final int PANEL_H = 300;
    private static final int ROW_H = 30;

    /**
     * Being static, it outlives the screen: a reopened screen shows the last sync until a new one
     * arrives, and shows Loading only before the first. ids, flags, progress and needed are read
     * as parallel lists indexed by the same row.
     */
    private static CheatSyncPayload state;

    public CheatsScreen() {
        super(Component.literal("Cheats"));
    }

    public static void receive(CheatSyncPayload incoming) {
        state = incoming;
    }

    @Override
    protected void init() {
        // Screen.init also runs again when the window is resized, so the request is resent then
        // too.
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(new CheatTogglePayload("", "", false));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        int x = (width - PANEL_W) / 2;
        int y = (height - PANEL_H) / 2;
        g.fill(x, y, x + PANEL_W, y + PANEL_H, 0xE0121216);
        g.fill(x, y, x + PANEL_W, y + 1, 0xFF4A4A58);
        g.drawCenteredString(font,
                UiFonts.of(Component.literal("Cheats").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)), x + PANEL_W / 2, y + 7, 0xFFFFFF);

        if (state == null) {
            g.drawCenteredString(font, UiFonts.of("Loading..."), x + PANEL_W / 2, y + 40, 0xFF6A6A72);
            return;
        }

        int ry = y + 26;
        // Each drawCheat call returns the y of the next row, ROW_H (30) lower.
        for (int i = 0; i < state.ids().size(); i++) {
            ry = drawCheat(g, x, ry, i, mouseX, mouseY);
        }
        if (rushUnlocked()) {
            drawRush(g, x, ry + 6, mouseX, mouseY);
        }
    }

    /**
     * Finds the rush_biomes row and tests its unlocked bit; returns false when that id is absent
     * from the sync.
     */
    private boolean rushUnlocked() {
        for (int i = 0; i < state.ids().size(); i++) {
            if (state.ids().get(i).equals("rush_biomes")) {
                return (state.flags().get(i) & 1) != 0;
            }
        }
        return false;
    }

    private int drawCheat(GuiGraphics g, int x, int ry, int i, int mouseX, int mouseY) {
        // Bit 1 marks unlocked and bit 2 enabled: flags 3 draws ON, 1 draws OFF, and 0 or 2 draws
        // a locked row, because the enabled bit is ignored while locked.
        int flags = state.flags().get(i);
        boolean unlocked = (flags & 1) != 0;
        boolean enabled = (flags & 2) != 0;
        String name = unlocked ? prettyName(state.ids().get(i)) : "?????";
        g.drawString(font, UiFonts.of(name), x + 12, ry + 4, unlocked ? 0xFFE8E8E8 : 0xFF5A5A62, false);
        if (unlocked) {
            String label = enabled ? "ON" : "OFF";
            // Right-aligned 12 px inside the panel: if "OFF" is 16 wide, bw is 30 and bx is x +
            // 420 - 12 - 30 = x + 378.
            int bw = font.width(label) + 14;
            int bx = x + PANEL_W - 12 - bw;
            boolean hover = mouseX >= bx && mouseX < bx + bw && mouseY >= ry + 2 && mouseY < ry + 16;
            g.fill(bx, ry + 2, bx + bw, ry + 16, enabled ? (hover ? 0xFF2E7D32 : 0xFF1E5E22) : (hover ? 0xFF4A4A5A : 0xFF32323C));
            g.drawString(font, UiFonts.of(label), bx + 7, ry + 5, 0xFFFFFFFF, false);
        } else {
            String need = state.progress().get(i) + " / " + state.needed().get(i);
            g.drawString(font, UiFonts.of(need), x + PANEL_W - 12 - font.width(need), ry + 5, 0xFF6A6A72, false);
        }
        return ry + ROW_H;
    }

    private void drawRush(GuiGraphics g, int x, int ry, int mouseX, int mouseY) {
        g.drawString(font, UiFonts.of(Component.literal("Rush sources").withStyle(ChatFormatting.AQUA)), x + 12, ry, 0xFFFFFF, false);
        g.drawString(font, UiFonts.of(Component.literal("").withStyle(ChatFormatting.DARK_GRAY).getString()),
                x + 12, ry + 11, 0xFFFFFF, false);
        int cy = ry + 26;
        int cx = x + 12;
        for (String source : state.rushAvailable()) {
            // Only the shown label drops the wave: prefix; rushChosen lookups and the click
            // payload use the full source string.
            String label = source.startsWith("wave:") ? source.substring("wave:".length()) : source;
            boolean on = state.rushChosen().contains(source);
            int w = font.width(label) + 12;
            if (cx + w > x + PANEL_W - 12) {
                cx = x + 12;
                cy += 16;
            }
            boolean hover = mouseX >= cx && mouseX < cx + w && mouseY >= cy && mouseY < cy + 14;
            g.fill(cx, cy, cx + w, cy + 14, on ? (hover ? 0xFF2E7D32 : 0xFF1E5E22) : (hover ? 0xFF3A3A44 : 0xFF22222A));
            g.drawString(font, UiFonts.of(label), cx + 6, cy + 3, on ? 0xFFFFFFFF : 0xFF8A8A92, false);
            cx += w + 4;
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Without a sync there is nothing to hit-test.
        if (state == null) return super.mouseClicked(mx, my, button);
        int x = (width - PANEL_W) / 2;
        int y = (height - PANEL_H) / 2;
        int ry = y + 26;
        // Mirrors drawCheat's button bounds; locked rows still advance ry so later rows line up
        // with what was drawn.
        for (int i = 0; i < state.ids().size(); i++) {
            int flags = state.flags().get(i);
            boolean unlocked = (flags & 1) != 0;
            boolean enabled = (flags & 2) != 0;
            if (unlocked) {
                String label = enabled ? "ON" : "OFF";
                int bw = font.width(label) + 14;
                int bx = x + PANEL_W - 12 - bw;
                if (mx >= bx && mx < bx + bw && my >= ry + 2 && my < ry + 16) {
                    // Sends the opposite of the shown state.
                    net.neoforged.neoforge.network.PacketDistributor
                            .sendToServer(new CheatTogglePayload(state.ids().get(i), "", !enabled));
                    return true;
                }
            }
            ry += ROW_H;
        }
        if (!rushUnlocked()) return super.mouseClicked(mx, my, button);
        // Matches render, which calls drawRush at ry + 6, and drawRush places its first chip row
        // 26 below that.
        int cy = ry + 6 + 26;
        int cx = x + 12;
        for (String source : state.rushAvailable()) {
            String label = source.startsWith("wave:") ? source.substring("wave:".length()) : source;
            int w = font.width(label) + 12;
            if (cx + w > x + PANEL_W - 12) {
                cx = x + 12;
                cy += 16;
            }
            if (mx >= cx && mx < cx + w && my >= cy && my < cy + 14) {
                // Sends the full source under the rush_biomes id, with the opposite of its current
                // chosen state.
                net.neoforged.neoforge.network.PacketDistributor
                        .sendToServer(new CheatTogglePayload("rush_biomes", source, !state.rushChosen().contains(source)));
                return true;
            }
            cx += w + 4;
        }
        return super.mouseClicked(mx, my, button);
    }

    private static String prettyName(String id) {
        return switch (id) {
            case "rush_biomes" -> "Choose your Rush";
            case "skip_warden_dialogue" -> "Skip the Warden's Address";
            default -> id;
        };
    }

    /**
     * Returning false keeps single-player from pausing while the panel is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

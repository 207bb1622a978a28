/*
 * Shows the quest slots from the quest fields held in CFHudState, each with a progress bar and pin
 * and claim buttons, plus a reroll button at the foot. walk() holds the only copy of the layout
 * and runs in two modes: render passes a GuiGraphics to draw, and mouseClicked passes null to get
 * back the control under the cursor as {action, slot}. Because both modes share one layout, a
 * click always maps to exactly what was drawn. The chosen action is sent to the server as a
 * QuestActionPayload, and opening the screen first asks for a REFRESH with slot -1.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.client.ui.UiFx;
import com.calvetra.craftfall.network.QuestActionPayload;
import com.calvetra.craftfall.quest.Quest;
import com.calvetra.craftfall.quest.QuestService;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Renders the quest slots with reroll/pin/claim controls. */
public class QuestsScreen extends Screen {
    private static final int PANEL_W = 420;
    private static final int ROW_H = 44;
    private static final int BTN_W = 50;
    private static final int BTN_H = 14;

    private static final int REFRESH = QuestService.ACTION_REFRESH;
    private static final int CLAIM = QuestService.ACTION_CLAIM;
    private static final int PIN = QuestService.ACTION_PIN;
    private static final int REROLL = QuestService.ACTION_REROLL;

    public QuestsScreen() { super(Component.literal("Quests")); }

    @Override
    protected void init() {
        // ask the server for a fresh snapshot when the window opens
        PacketDistributor.sendToServer(new QuestActionPayload(REFRESH, -1));
    }

    /**
     * A 40-pixel header, one row per slot level and a 30-pixel footer, so three slot levels give
     * 40 + 132 + 30 = 202.
     */
    private int panelH() { return 40 + Quest.SLOT_LEVELS.length * ROW_H + 30; }

    /** Draws the panel when g is set; otherwise returns the control under the cursor, or null. */
    private int[] walk(GuiGraphics g, double mx, double my) {
        int x = (this.width - PANEL_W) / 2;
        int y = (this.height - panelH()) / 2;
        // Slots at or past this count have no quest yet and get a placeholder row instead.
        int n = CFHudState.questTitles.size();
        int[] hit = null;

        if (g != null) {
            g.fill(x, y, x + PANEL_W, y + panelH(), 0xE0121216);
            g.fill(x, y, x + PANEL_W, y + 1, 0xFF4A4A58);
            g.drawCenteredString(font, UiFonts.of("Quests"), x + PANEL_W / 2, y + 7, 0xFFE8C447);
            long s = CFHudState.questSecondsLeft();
            g.drawCenteredString(font, UiFonts.of("New quests in " + (s / 60) + ":" + String.format("%02d", s % 60)), x + PANEL_W / 2, y + 20, 0xFF8A8A96);
        }

        int ry = y + 36;
        for (int i = 0; i < Quest.SLOT_LEVELS.length; i++) {
            if (g != null) g.fill(x + 8, ry, x + PANEL_W - 8, ry + ROW_H - 4, 0xFF1A1A20);

            if (i >= n) {
                if (g != null) {
                    // A slot the player's level already reaches is waiting for a roll; otherwise
                    // the row shows the level that unlocks it.
                    String lock = CFHudState.questPlayerLevel >= Quest.SLOT_LEVELS[i]
                            ? "Rolling..." : "Slot unlocks at level " + Quest.SLOT_LEVELS[i];
                    g.drawString(font, UiFonts.of(lock), x + 14, ry + 15, 0xFF5A5A64, false);
                }
                ry += ROW_H;
                continue;
            }

            // Flags fall back to 0 when the list is shorter. Bit 0 marks pinned, bit 1 claimed and
            // bit 2 done.
            int f = i < CFHudState.questFlags.size() ? CFHudState.questFlags.get(i) : 0;
            boolean pinned = (f & 0x01) != 0;
            boolean claimed = (f & 0x02) != 0;
            boolean done = (f & 0x04) != 0;
            int diff = (f >> 3) & 0x7;
            long prog = i < CFHudState.questProgress.size() ? CFHudState.questProgress.get(i) : 0L;
            // Clamped to at least 1, so prog / tgt below never divides by zero.
            long tgt = Math.max(1, i < CFHudState.questTargets.size() ? CFHudState.questTargets.get(i) : 1L);

            // With PANEL_W 420 and BTN_W 50, Pin spans x+302 to x+352, then a 4-pixel gap, and
            // Claim spans x+356 to x+406.
            int bx1 = x + PANEL_W - 14 - BTN_W * 2 - 4; // pin
            int bx2 = x + PANEL_W - 14 - BTN_W;          // claim
            int by = ry + 6;

            if (g != null) {
                int titleCol = claimed ? 0xFF5A5A64 : (done ? 0xFF6FD08F : 0xFFE8E8E8);
                g.drawString(font, UiFonts.of(CFHudState.questTitles.get(i)), x + 14, ry + 5, titleCol, false);
                // reward, truncated so it never slides under the buttons
                String reward = i < CFHudState.questRewards.size() ? CFHudState.questRewards.get(i) : "";
                // With the widths above, the reward text gets 302 - 14 - 6 = 282 pixels before the
                // Pin button.
                int room = bx1 - (x + 14) - 6;
                while (font.width(reward) > room && reward.length() > 4) reward = reward.substring(0, reward.length() - 2);
                g.drawString(font, UiFonts.of(reward), x + 14, ry + 17, claimed ? 0xFF4A4A52 : 0xFF9FD8F0, false);
                String progTxt = claimed ? "Claimed" : (prog + " / " + tgt);
                g.drawString(font, UiFonts.of(progTxt), x + 14, ry + 29, claimed ? 0xFF4A4A52 : 0xFF8A8A96, false);
                // progress bar
                int barX = x + 90, barW = (bx1 - barX) - 10, barY = ry + 32;
                g.fill(barX, barY, barX + barW, barY + 2, 0x60000000);
                // The fill fraction is capped at 1 so overshooting progress never draws past the
                // bar. Example: 3 of 4 fills (int) 151.5 = 151 pixels.
                g.fill(barX, barY, barX + (int) (barW * Math.min(1.0, (double) prog / tgt)), barY + 2,
                        claimed ? 0xFF3A3A40 : (done ? 0xFF6FD08F : 0xFFE8C447));
            }

            // Claimed rows have no buttons at all. Claim reports a hit only when the quest is
            // done, so clicking a greyed Claim falls through.
            if (!claimed) {
                // pin toggle
                if (button(g, bx1, by, pinned ? "Unpin" : "Pin", true, mx, my)) hit = new int[]{PIN, i};
                // claim (only when complete)
                if (button(g, bx2, by, "Claim", done, mx, my) && done) hit = new int[]{CLAIM, i};
            }
            ry += ROW_H;
        }

        // reroll button at the foot
        int rerollX = x + PANEL_W / 2 - 70, rerollY = y + panelH() - 24;
        // The reroll button can be hit only while the reroll is unused. When it is used, the
        // button is drawn greyed and has no hit area.
        boolean canReroll = !CFHudState.questRerollUsed;
        String label = canReroll ? "Reroll (" + CFHudState.questRerollCost + " shards)" : "Rerolled this hour";
        if (g != null) {
            g.fill(rerollX, rerollY, rerollX + 140, rerollY + 16, canReroll ? 0xFF2A2A34 : 0xFF18181C);
            g.drawCenteredString(font, UiFonts.of(label), rerollX + 70, rerollY + 4, canReroll ? 0xFFE8C447 : 0xFF5A5A64);
        } else if (canReroll && mx >= rerollX && mx < rerollX + 140 && my >= rerollY && my < rerollY + 16) {
            hit = new int[]{REROLL, -1};
        }
        return hit;
    }

    /**
     * In draw mode this always returns false. Hit testing uses half-open bounds, so the right and
     * bottom edges belong to the next pixel.
     */
    private boolean button(GuiGraphics g, int bx, int by, String label, boolean enabled, double mx, double my) {
        if (g != null) {
            boolean over = mx >= bx && mx < bx + BTN_W && my >= by && my < by + BTN_H;
            // The hover effect is turned on only for enabled buttons. It is pushed before and
            // popped after the fill and label, so the two calls must stay paired.
            UiFx.pushHover(g, bx, by, BTN_W, BTN_H, over && enabled);
            g.fill(bx, by, bx + BTN_W, by + BTN_H, enabled ? 0xFF2A2A34 : 0xFF18181C);
            g.drawCenteredString(font, UiFonts.of(label), bx + BTN_W / 2, by + 3, enabled ? 0xFFE8E8E8 : 0xFF5A5A64);
            UiFx.popHover(g);
            return false;
        }
        return mx >= bx && mx < bx + BTN_W && my >= by && my < by + BTN_H;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        this.renderBackground(g, mx, my, pt);
        walk(g, mx, my);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // A pass with no graphics only hit-tests. Clicks that miss every control go on to the base
        // screen.
        int[] hit = walk(null, mx, my);
        if (hit != null) {
            PacketDistributor.sendToServer(new QuestActionPayload(hit[0], hit[1]));
            return true;
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override public boolean isPauseScreen() { return false; }
}

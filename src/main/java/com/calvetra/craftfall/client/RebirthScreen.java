/*
 * Rebirth menu that shows the cost and gain from a RebirthMenuPayload and lists one row per Wish
 * constant, in enum order. The choice needs two clicks on the same row. The first click arms a
 * wish in pending. The second click on that row sends a WishPayload with the row index and closes
 * the screen. render and mouseClicked both use rowY() and backY(), so the drawn rows and the
 * clickable rows stay in step. The footer line doubles as a leave button while nothing is armed
 * and as the confirm prompt once a wish is armed.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.network.RebirthMenuPayload;
import com.calvetra.craftfall.network.WishPayload;
import com.calvetra.craftfall.rebirth.RebirthData;
import com.calvetra.craftfall.rebirth.Wish;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The rebirth menu: shows what is given up and gained, and lets the player pick a wish,
 * confirmed by clicking it a second time.
 */
public class RebirthScreen extends Screen {
    private static final int PANEL_W = 380;
    private static final int PANEL_H = 296;
    private static final int PAD = 12;
    private static final int ROW_H = 32;

    private final RebirthMenuPayload data;
    /**
     * The choice only executes on a second click, and only on the row that was armed.
     */
    private Wish pending = null;

    public RebirthScreen(RebirthMenuPayload data) {
        super(Component.literal("The Sanctum of Beginnings"));
        this.data = data;
    }

    private int panelW() { return ScreenFit.width(PANEL_W); }
    private int panelH() { return ScreenFit.height(PANEL_H); }
    private int left() { return (this.width - panelW()) / 2; }
    private int top() { return (this.height - panelH()) / 2; }
    /**
     * Rows start 62 below the top at 32-pixel steps, so row 2 sits at top + 126. Each row is drawn
     * 28 tall, and clicks in the 4-pixel gaps between rows hit nothing.
     */
    private int rowY(int i) { return top() + 62 + i * ROW_H; }
    /**
     * The footer line sits 26 pixels above the bottom edge and is 16 pixels tall for clicks.
     */
    private int backY() { return top() + panelH() - 26; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        int x = left(), y = top();

        g.fill(x - 1, y - 1, x + panelW() + 1, y + panelH() + 1, 0xFF000000);
        g.fill(x, y, x + panelW(), y + 54, 0xF0140F1A);
        g.fill(x, y + 54, x + panelW(), y + panelH(), 0xE60C0A10);
        g.fill(x, y, x + panelW(), y + 1, 0xFFB08CE8);

        g.drawString(font, UiFonts.of("The Sanctum of Beginnings"), x + PAD, y + 10, 0xFFD9C4FF, false);
        // The multiplier shown is DIFFICULTY_STEP raised to the coming rebirth count, not the
        // current one.
        int next = data.rebirthCount() + 1;
        // Example: next rebirth 2 gives 1.35^2 = 1.8225, shown as "1.82".
        String line = "Rebirth " + next + "  —  everything after this is "
                + String.format("%.2f", Math.pow(RebirthData.DIFFICULTY_STEP, next)) + "x stronger";
        g.drawString(font, UiFonts.of(line), x + PAD, y + 24, 0xFF8A7FA8, false);
        String cost = "You give up level " + data.level() + " and " + data.cash()
                + " gold.  You gain " + data.prestigeGain() + " prestige.";
        g.drawString(font, UiFonts.of(cost), x + PAD, y + 38, 0xFFA85F58, false);

        for (int i = 0; i < Wish.values().length; i++) {
            renderWish(g, Wish.values()[i], i, mouseX, mouseY);
        }

        // Hover only changes the footer colour while no wish is armed. An armed prompt keeps its
        // highlight colour.
        boolean overBack = mouseY >= backY() && mouseY <= backY() + 16
                && mouseX >= x + PAD && mouseX <= x + panelW() - PAD;
        String back = pending == null
                ? "Nevermind — leave, and decide another time"
                : "Click " + pending.title + " again to give everything up";
        g.drawString(font, UiFonts.of(back), x + PAD, backY() + 4,
                pending == null ? (overBack ? 0xFFE6E6EC : 0xFF6A6A78) : 0xFFE8C447, false);
    }

    private void renderWish(GuiGraphics g, Wish wish, int i, int mouseX, int mouseY) {
        int x = left(), y = rowY(i);
        boolean hover = mouseX >= x + PAD && mouseX <= x + panelW() - PAD
                && mouseY >= y && mouseY <= y + ROW_H - 4;
        // Wish values are enum constants, so identity comparison picks out the armed row.
        boolean armed = pending == wish;

        g.fill(x + PAD, y, x + panelW() - PAD, y + ROW_H - 4,
                armed ? 0xFF3A2030 : hover ? 0xFF201A28 : 0xFF15121B);
        // A coloured edge in the wish's colour.
        g.fill(x + PAD, y, x + PAD + 2, y + ROW_H - 4, 0xFF000000 | wish.colour.getColor());
        g.drawString(font, UiFonts.of(wish.title),
                x + PAD + 9, y + 5, 0xFF000000 | wish.colour.getColor(), false);
        g.drawString(font, UiFonts.of(wish.blurb), x + PAD + 9, y + 17, 0xFF7E7E8C, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = left();
        // The rows and the footer share the same horizontal band, which is tested once here.
        boolean inRow = mouseX >= x + PAD && mouseX <= x + panelW() - PAD;

        // Leaving only works while no wish is armed.
        if (inRow && mouseY >= backY() && mouseY <= backY() + 16 && pending == null) {
            onClose();
            return true;
        }

        Wish[] all = Wish.values();
        // The inRow guard skips every row when the click is outside the panel's inner band.
        for (int i = 0; i < all.length && inRow; i++) {
            int y = rowY(i);
            if (mouseY < y || mouseY > y + ROW_H - 4) continue;

            if (pending == all[i]) {
                // The index sent is the wish's position in Wish.values(), so it relies on the
                // server reading the same enum order.
                PacketDistributor.sendToServer(new WishPayload(i));
                onClose();
            } else {
                // Clicking a different row moves the arm to that row instead of confirming
                // anything.
                pending = all[i];
            }
            return true;
        }

        // Clicks on the header, in a row gap, or on the footer while armed go to the base screen.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

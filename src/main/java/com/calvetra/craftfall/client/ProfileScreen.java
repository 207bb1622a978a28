/*
 * Shows three profile cards side by side, built from the slot data held in CFHudState. A switch
 * takes two clicks on the same card and is refused while a switch cooldown is running. Deleting
 * needs the card's delete button held for 30 seconds. render checks the elapsed time each frame
 * and sends the delete request, while mouseReleased, mouseDragged and removed clear the hold. The
 * active profile can be neither switched to nor deleted.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.network.ProfileDeletePayload;
import com.calvetra.craftfall.network.ProfileRequestPayload;
import com.calvetra.craftfall.profile.TesterProfiles;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Lists the three profile slots. Clicking another slot twice asks the server
 * to switch to it; holding a used slot's delete button asks it to wipe that slot.
 */
public class ProfileScreen extends Screen {
    private static final int CARD_W = 150, CARD_H = 86, GAP = 10;
    /**
     * 0 means no slot is armed; otherwise it holds the slot number, 1 to 3.
     */
    private int confirming = 0; // first click arms the slot, second switches.

    public ProfileScreen() { super(Component.literal("Profiles")); }

    /**
     * Centres the 470-pixel row, made of three 150-pixel cards and two 10-pixel gaps.
     */
    private int left() { return (width - (3 * CARD_W + 2 * GAP)) / 2; }
    private int top() { return (height - CARD_H) / 2; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        g.drawCenteredString(font, UiFonts.of(Component.literal("Profiles").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)),
                width / 2, top() - 34, 0xFFFFFF);

        for (int slot = 1; slot <= 3; slot++) {
            int x = left() + (slot - 1) * (CARD_W + GAP), y = top();
            boolean active = slot == CFHudState.profileActive;
            boolean used = CFHudState.profileUsed(slot);
            boolean hover = mouseX >= x && mouseX < x + CARD_W && mouseY >= y && mouseY < y + CARD_H;
            g.fill(x, y, x + CARD_W, y + CARD_H,
                    active ? 0xFF243024 : hover ? 0xFF31313A : 0xFF232329);
            g.fill(x, y, x + CARD_W, y + 1, active ? 0xFF6ACB6A : 0xFF4A4A58);

            g.drawString(font, UiFonts.of(Component.literal("Profile " + slot).withStyle(ChatFormatting.WHITE).getString()), x + 8, y + 8, 0xFFFFFF);
            if (active) {
                g.drawString(font, UiFonts.of("playing now"), x + 8, y + 22, 0xFF6ACB6A);
            } else if (!used) {
                g.drawString(font, UiFonts.of("empty"), x + 8, y + 22, 0xFF6A6A6A);
                g.drawString(font, UiFonts.of("starts a new game"), x + 8, y + 36, 0xFF5A5A5A);
            }
            if (used) {
                String cls = CFHudState.profileClass(slot);
                // On the active card the details move down 14 pixels to clear the "playing now"
                // line.
                g.drawString(font, UiFonts.of(cls.isEmpty() ? "No class yet" : cls), x + 8, y + (active ? 36 : 22), 0xFFBFBFBF);
                g.drawString(font, UiFonts.of("Level " + CFHudState.profileLevel(slot)), x + 8, y + (active ? 48 : 36), 0xFFBFBFBF);
                int rb = CFHudState.profileRebirth(slot);
                if (rb > 0) g.drawString(font, UiFonts.of("Rebirth " + rb), x + 8, y + (active ? 60 : 48), 0xFFD08AE8);
            }
            if (!active) { // playing-now has no buttons
                // Switch label; turns into a confirm prompt once the slot is armed.
                String action = confirming == slot ? "Confirm?" : "Switch";
                int colour = confirming == slot ? 0xFFFFD37A
                        : hover ? 0xFFE8E8E8 : 0xFF7A7A7A;
                g.drawString(font, UiFonts.of(action), x + 8, y + CARD_H - 14, colour);
            }

            if (used && !active) {
                int[] d = deleteRect(slot);
                boolean dh = mouseX >= d[0] && mouseX < d[0] + d[2]
                        && mouseY >= d[1] && mouseY < d[1] + d[3];
                g.fill(d[0], d[1], d[0] + d[2], d[1] + d[3], dh ? 0xFF4A2626 : 0xFF2A1E1E);
                // The deletion fires from render, so a hold only completes while frames are drawn.
                // For example, after 15 seconds t is 0.5 and half the button is red.
                if (holdingSlot == slot) { // progress fill while still held
                    float t = Math.min(1f, (System.currentTimeMillis() - holdStart) / (float) HOLD_MS);
                    g.fill(d[0], d[1], d[0] + (int) (d[2] * t), d[1] + d[3], 0xFFA33434);
                    if (t >= 1f) { // held the full 30s — delete now
                        PacketDistributor.sendToServer(new ProfileDeletePayload(slot));
                        // Clearing the hold right after sending makes each completed hold send
                        // exactly one delete request.
                        holdingSlot = 0; holdStart = 0L;
                    }
                }
                // This tag is reached only while slot 1 is used and inactive and the player's name
                // passes the tester check; it sits just above that card.
                if (slot == 1 && minecraft != null && minecraft.player != null
                        && TesterProfiles.isTesterName(minecraft.player.getGameProfile().getName()))
                    g.drawString(font, UiFonts.of("[TESTER]"), x + 2, top() - 11, 0xFFE8C447);
                g.drawString(font, UiFonts.of(DELETE_LABEL), d[0] + 5, d[1] + 3,
                        holdingSlot == slot ? 0xFFFFE0E0 : dh ? 0xFFE8A0A0 : 0xFF8A6A6A);
            }
        }
        if (CFHudState.profileCooldown > 0) {
            int s = CFHudState.profileCooldown;
            // The cooldown is in seconds; 125, for example, reads "Next switch in 2m 5s".
            g.drawCenteredString(font, UiFonts.of("Next switch in " + s / 60 + "m " + s % 60 + "s"),
                    width / 2, top() + CARD_H + 14, 0xFFCC6666);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Press-and-hold delete first, so its small button isn't read as a switch.
        for (int slot = 1; slot <= 3; slot++) {
            // The active card and empty cards have no delete button, so their areas are skipped.
            if (slot == CFHudState.profileActive || !CFHudState.profileUsed(slot)) continue;
            // The delete button lies inside its card, so this loop must run before the card loop
            // below.
            int[] d = deleteRect(slot);
            if (mouseX < d[0] || mouseX >= d[0] + d[2] || mouseY < d[1] || mouseY >= d[1] + d[3]) continue;
            holdingSlot = slot; holdStart = System.currentTimeMillis();
            confirming = 0; // a hold cancels any pending switch confirm
            return true;
        }
        for (int slot = 1; slot <= 3; slot++) {
            int x = left() + (slot - 1) * (CARD_W + GAP), y = top();
            if (mouseX < x || mouseX >= x + CARD_W || mouseY < y || mouseY >= y + CARD_H) continue;
            if (slot == CFHudState.profileActive) return true;     // already playing this one — do nothing
            if (CFHudState.profileCooldown > 0) return true; // switches are rate-limited; just wait
            if (confirming != slot) { confirming = slot; return true; } // arm it first
            // Second click: ask the server to switch, then close this screen.
            PacketDistributor.sendToServer(new ProfileRequestPayload(slot));
            minecraft.setScreen(null);
            return true;
        }
        // A click outside all cards disarms any pending switch.
        confirming = 0;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private int[] deleteRect(int slot) {
        int x = left() + (slot - 1) * (CARD_W + GAP), y = top();
        int w = font.width(DELETE_LABEL) + 10;
        // Returns {x, y, w, h}: the label width plus 10, right-aligned 6 pixels in from the card's
        // edge and 12 pixels tall, starting 16 pixels above the card's bottom.
        return new int[]{x + CARD_W - 6 - w, y + CARD_H - 16, w, 12};
    }

    private static final long HOLD_MS = 30_000; // hold this long to delete
    /**
     * 0 means nothing is held; otherwise it holds the slot whose delete button is pressed, and
     * holdStart holds the press time in milliseconds.
     */
    private int holdingSlot = 0;
    private long holdStart = 0L;
    private static final String DELETE_LABEL = "DELETE (hold)";

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any button release clears the hold, wherever the cursor is.
        holdingSlot = 0; holdStart = 0L; // let go early cancels the wipe
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (holdingSlot != 0) { // pull off the delete button cancels too
            int[] d = deleteRect(holdingSlot);
            if (mouseX < d[0] || mouseX >= d[0] + d[2] || mouseY < d[1] || mouseY >= d[1] + d[3]) {
                holdingSlot = 0; holdStart = 0L;
            }
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public void removed() { holdingSlot = 0; holdStart = 0L; super.removed(); }

    @Override
    public boolean isPauseScreen() { return false; }
}

/*
 * Shows the pathways open to the player's current class as a centred row of cards and lets the
 * player pick one with two clicks. Opening the screen asks MoveClient and the server for fresh
 * data. Each frame then reads the class and the held pathway from CFHudState, and each card's
 * unlock state and requirement lines from MoveClient. A first click on an enabled, unlocked card
 * arms it in confirming. A second click on that same card sends a PathwayPickPayload and closes
 * the screen. Once any pathway is held, clicks go straight to the base screen.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.network.PathwayPickPayload;
import com.calvetra.craftfall.network.ProfileRequestPayload;
import com.calvetra.craftfall.player.Pathway;
import com.calvetra.craftfall.player.PlayerClass;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The sub-class (pathway) pick. Once chosen, a pathway stays until a rebirth or a class
 * swap clears it.
 */
public class PathwayScreen extends Screen {
    private static final int CARD_W = 190;
    private static final int CARD_H = 92;
    private static final int GAP = 12;

    // First click on a card arms it; the second click confirms.
    private String confirming = "";

    public PathwayScreen() { super(Component.literal("Pathways")); }

    @Override
    protected void init() {
        super.init();
        // These requests go out on every init, which Screen also runs again after a window resize.
        MoveClient.request();
        PacketDistributor.sendToServer(new ProfileRequestPayload(0));
    }

    private java.util.List<Pathway> options() {
        return Pathway.forClass(PlayerClass.byId(CFHudState.playerClassId));
    }

    /**
     * Centres the row of count cards and the count - 1 gaps between them; for example 3 cards span
     * 3*190 + 2*12 = 594, so on an 854-wide screen the row starts at x = 130.
     */
    private int left(int count) {
        int total = count * CARD_W + (count - 1) * GAP;
        return (this.width - total) / 2;
    }

    private int top() { return (this.height - CARD_H) / 2; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.renderBackground(g, mouseX, mouseY, partial);
        g.drawCenteredString(font, UiFonts.of(Component.literal("Pathways").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)), this.width / 2, this.top() - 34, 0xFFFFFF);

        java.util.List<Pathway> opts = options();
        tip.clear(); // rebuilt every frame, so the open tooltip can never be stale
        if (opts.isEmpty()) {
            g.drawCenteredString(font, UiFonts.of("No pathway walks this class yet."), this.width / 2, this.height / 2, 0xFF8A8A8A);
            return;
        }
        // Holding any pathway turns every other card to "not available" and makes mouseClicked
        // ignore the cards.
        boolean taken = !CFHudState.pathwayId.isEmpty();
        if (taken) {
            g.drawCenteredString(font, UiFonts.of("A rebirth or a class swap clears your pathway."), this.width / 2, this.top() - 20, 0xFF8A8A8A);
        }

        int x0 = left(opts.size());
        for (int i = 0; i < opts.size(); i++) {
            Pathway p = opts.get(i);
            int x = x0 + i * (CARD_W + GAP);
            int y = top();
            // The card's constant name is matched case-insensitively against the stored pathway
            // id.
            boolean mine = p.name().equalsIgnoreCase(CFHudState.pathwayId);
            boolean over = mouseX >= x && mouseX < x + CARD_W && mouseY >= y && mouseY < y + CARD_H;
            boolean disabled = Pathway.DISABLED.contains(p);
            boolean unlocked = MoveClient.pathUnlocked(p.name());

            // Tooltip with the pathway's requirement lines over any card that is neither
            // yours nor disabled - locked ones included, so the way to unlock it is visible.
            if (over && !mine && !disabled) {
                tip.clear();
                tip.add(Component.literal(p.display).withStyle(p.color, ChatFormatting.BOLD));
                for (String line : MoveClient.pathLines(p.name())) {
                    // An empty line is skipped before charAt(0), which would throw on it.
                    if (line.isEmpty()) continue;
                    // The first character is a marker that is stripped off: '+' colours the line
                    // green, and any other marker colours it red.
                    String text = line.substring(1);
                    tip.add(Component.literal(text).withStyle(line.charAt(0) == '+' ? ChatFormatting.GREEN : ChatFormatting.RED));
                }
            }

            g.fill(x, y, x + CARD_W, y + CARD_H, mine ? 0xFF243024 : over ? 0xFF31313A : 0xFF232329);
            g.fill(x, y, x + CARD_W, y + 1, mine ? 0xFF6ACB6A : 0xFF4A4A58);

            // The OR forces full alpha onto the RGB colour taken from the ChatFormatting value.
            g.drawString(font, UiFonts.of(p.display), x + 8, y + 8, 0xFF000000 | p.color.getColor());
            g.drawString(font, UiFonts.of(p.branch), x + 8, y + 20, 0xFF8A8A8A);
            if (p.alsoWields != null) {
                g.drawString(font, UiFonts.of("Also wields " + p.alsoWields.display + " weapons"), x + 8, y + 38, 0xFFBFBFBF);
            }
            // The checks run in a fixed priority: yours, then disabled, then taken, then locked,
            // then armed, then plain "Choose".
            String state = mine ? "yours"
                    : disabled ? "Unavailable"
                    : taken ? "not available"
                    : !unlocked ? "Locked"
                    : confirming.equals(p.name()) ? "Click again to confirm" : "Choose";
            g.drawString(font, UiFonts.of(state), x + 8, y + CARD_H - 14, mine ? 0xFF6ACB6A : confirming.equals(p.name()) ? 0xFFFFD37A : 0xFF9A9A9A);
        }
        if (!tip.isEmpty()) g.renderComponentTooltip(font, tip, mouseX, mouseY);
    }

    /**
     * Filled only while the mouse is over an eligible card; render clears it first on every frame.
     */
    private final java.util.List<net.minecraft.network.chat.Component> tip = new java.util.ArrayList<>();

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!CFHudState.pathwayId.isEmpty()) return super.mouseClicked(mouseX, mouseY, button);
        java.util.List<Pathway> opts = options();
        int x0 = left(Math.max(1, opts.size()));
        for (int i = 0; i < opts.size(); i++) {
            Pathway p = opts.get(i);
            int x = x0 + i * (CARD_W + GAP), y = top();
            if (mouseX < x || mouseX >= x + CARD_W || mouseY < y || mouseY >= y + CARD_H) continue;
            // Disabled or locked cards swallow the click and arm no confirm-click.
            if (Pathway.DISABLED.contains(p) || !MoveClient.pathUnlocked(p.name())) return true;
            // Clicking a card other than the armed one moves the arming to that card instead of
            // confirming.
            if (!confirming.equals(p.name())) { confirming = p.name(); return true; } // arm
            PacketDistributor.sendToServer(new PathwayPickPayload(false, p.name()));
            this.minecraft.setScreen(null);
            return true;
        }
        // A click that lands outside every card disarms, so the next click on any card only arms
        // it again.
        confirming = "";
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}

/*
 * Draws the five classes as cards centred in one row, with the swap-token count above them, and
 * turns clicks into a two-step swap. The first click on an eligible card stores its id in
 * confirming. A second click on the same card sends a PathwayPickPayload carrying true and that
 * id, then closes the screen. The token count and the current class are read from CFHudState on
 * every frame and every click, so the cards follow those values as they change.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.network.PathwayPickPayload;
import com.calvetra.craftfall.player.PlayerClass;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The class-swap menu. Lists the five classes as cards; picking one you don't already hold takes
 * two clicks and sends a swap request, which clears your pathway. Without swap tokens the cards
 * can't be picked.
 */
public class ClassSwapScreen extends Screen {

    private static final int CARD_W = 116;
    private static final int CARD_H = 66;
    private static final int GAP = 8;
    /**
     * Empty means nothing is armed; clicking a different eligible card re-arms that one, and
     * clicking outside every card clears it.
     */
    private String confirming = ""; // class id awaiting the second (wipe-warning) click

    public ClassSwapScreen() {
        super(Component.literal("Classes"));
    }

    private PlayerClass[] options() {
        return new PlayerClass[] { PlayerClass.FIGHTER, PlayerClass.RANGER, PlayerClass.MAGE, PlayerClass.SUMMONER, PlayerClass.ROGUE };
    }

    /**
     * Left edge of a centred row of n cards: five cards make the row 5 × 116 + 4 × 8 = 612 wide,
     * so in an 854-wide window it starts at 121.
     */
    private int left(int n) {
        return (width - (n * CARD_W + (n - 1) * GAP)) / 2;
    }

    private int top() {
        return (height - CARD_H) / 2;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        g.drawCenteredString(font, UiFonts.of(Component.literal("Classes").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)),
                width / 2, top() - 40, 0xFFFFFF);
        g.drawCenteredString(font, UiFonts.of(CFHudState.classTokens + " swap tokens"), width / 2, top() - 26,
                CFHudState.classTokens > 0 ? 0xFF6ACB6A : 0xFFCC6666);
        g.drawCenteredString(font, UiFonts.of("A swap clears your pathway."), width / 2, top() - 14, 0xFF8A8A8A);

        PlayerClass[] opts = options();
        int x0 = left(opts.length);
        for (int i = 0; i < opts.length; i++) {
            PlayerClass c = opts[i];
            int x = x0 + i * (CARD_W + GAP);
            int y = top();
            // The current class matches ignoring case, while the confirming checks compare ids
            // exactly.
            boolean mine = c.id.equalsIgnoreCase(CFHudState.playerClassId);
            boolean over = mouseX >= x && mouseX < x + CARD_W && mouseY >= y && mouseY < y + CARD_H;

            g.fill(x, y, x + CARD_W, y + CARD_H, mine ? 0xFF243024 : (over ? 0xFF31313A : 0xFF232329));
            g.fill(x, y, x + CARD_W, y + 1, mine ? 0xFF6ACB6A : 0xFF4A4A58);
            g.drawString(font, UiFonts.of(Component.literal(c.display).withStyle(c.color)), x + 8, y + 8, 0xFFFFFF);
            // ChatFormatting.getColor returns null for formats without a colour, so such a
            // difficulty falls back to grey.
            Integer diffColour = c.difficulty.color.getColor();
            g.drawString(font, UiFonts.of(c.difficulty.display), x + 8, y + 20,
                    diffColour == null ? 0xFF9A9A9A : 0xFF000000 | diffColour);
            // Label priority is current, then no tokens, then Confirm for the armed card, else
            // Swap.
            String state = mine ? "current"
                    : (CFHudState.classTokens <= 0 ? "no tokens" : (confirming.equals(c.id) ? "Confirm" : "Swap"));
            g.drawString(font, UiFonts.of(state), x + 8, y + CARD_H - 14,
                    mine ? 0xFF6ACB6A : (confirming.equals(c.id) ? 0xFFFFD37A : 0xFF9A9A9A));
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Any mouse button is handled; the hit test uses the same exclusive bounds as the hover
        // test in render.
        PlayerClass[] opts = options();
        int x0 = left(opts.length);
        for (int i = 0; i < opts.length; i++) {
            PlayerClass c = opts[i];
            int x = x0 + i * (CARD_W + GAP);
            int y = top();
            if (mouseX < x || mouseX >= x + CARD_W || mouseY < y || mouseY >= y + CARD_H) continue;

            // Clicks on the current card, or on any card while no tokens are held, are consumed
            // without touching confirming, so an armed card stays armed.
            if (c.id.equalsIgnoreCase(CFHudState.playerClassId)) return true;
            if (CFHudState.classTokens <= 0) return true;   // no tokens, nothing to swap
            if (!confirming.equals(c.id)) {
                confirming = c.id;                          // first click arms; second (re-click) commits
                return true;
            }
            PacketDistributor.sendToServer(new PathwayPickPayload(true, c.id));
            // Closing discards confirming along with this screen instance.
            minecraft.setScreen(null);
            return true;
        }
        confirming = "";
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

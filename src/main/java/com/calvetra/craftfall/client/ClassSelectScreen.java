package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.client.ui.UiFx;
import com.calvetra.craftfall.network.ClassChoicePayload;
import com.calvetra.craftfall.player.Pathway;
import com.calvetra.craftfall.player.PlayerClass;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Full-screen pick-your-path menu. The card strip is scaled to the window.
 *
 * <p>Every class card previews its <b>starting gear</b>.
 */
public class ClassSelectScreen extends Screen {

    private static final List<PlayerClass> CHOICES =
        List.of(PlayerClass.FIGHTER, PlayerClass.RANGER, PlayerClass.SUMMONER, PlayerClass.MAGE, PlayerClass.ROGUE);
    /** Base card size; shrinks to fit the window, floored so text stays legible. */
    private static final int CARD_W = 130;
    private static final int CARD_H = 120;
    private static final int GAP = 14;
    /** Clicks within this many milliseconds of opening are ignored. */
    private static final long ARM_MS = 600L;

    /**
     * Worked numbers for five cards: width 854 gives (854 - 16 - 56) / 5 = 156, capped at 130.
     * Width 500 gives 85. Width 300 gives 45, floored to 72, so the strip (5 × 72 + 56 = 416 px)
     * is wider than the window.
     */
    private int cardW() {
        int n = CHOICES.size();
        int available = width - 16 - ((n - 1) * GAP);
        return Math.max(72, Math.min(CARD_W, available / Math.max(1, n)));
    }
    /**
     * Height minus 60 leaves room for the title lines above, clamped to 90..120. Below a height of
     * 150 the floor wins.
     */
    private int cardH() {
        return Math.max(90, Math.min(CARD_H, height - 60));
    }

    public ClassSelectScreen() {
        super(Component.literal("Choose your path"));
    }

    /**
     * Centres the whole strip. When the strip is wider than the window, the first card starts at a
     * negative x.
     */
    private int cardX(int i) {
        int totalW = (CHOICES.size() * cardW()) + ((CHOICES.size() - 1) * GAP);
        return ((width - totalW) / 2) + (i * (cardW() + GAP));
    }
    private int cardY() {
        return (height - cardH()) / 2;
    }

    /** Dark wash with a vignette that fades in towards the screen edges. */
    private void drawBackdrop(GuiGraphics g) {
        // Each ring steps one pixel inward from the screen edge. Alpha is t² × 0.70, so
        // the outermost ring gets 0.70 and a ring halfway through the count gets 0.175.
        int OVER = 64;
        int left = -OVER, top = -OVER, right = width + OVER, bottom = height + OVER;
        g.fill(left, top, right, bottom, 0xE00B0B10);
        // At least 24 rings; larger windows get min(width, height) / 6.
        int rings = Math.max(24, Math.min(width, height) / 6);
        for (int i = 0; i < rings; i++) {
            float t = 1f - i / (float) rings;
            float a = t * t * 0.70f;
            // Stops early once a ring is nearly transparent or would shrink below 2 px.
            if (a <= 0.004f) break;
            int c = UiFx.withAlpha(0xFF000000, a);
            int x0 = i, y0 = i, x1 = width - i, y1 = height - i;
            if (x1 - x0 < 2 || y1 - y0 < 2) break;
            g.fill(x0, y0, x1, y0 + 1, c);
            g.fill(x0, y1 - 1, x1, y1, c);
            g.fill(x0, y0 + 1, x0 + 1, y1 - 1, c);
            g.fill(x1 - 1, y0 + 1, x1, y1 - 1, c);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        drawBackdrop(g);

        // Title and subtitle above the cards.
        String title = "Choose your path";
        g.drawString(font, UiFonts.of(title), (width - font.width(title)) / 2, cardY() - 40, 0xFFD9A441, false);
        String sub = "This choice is permanent.";
        g.drawString(font, UiFonts.of(sub), (width - font.width(sub)) / 2, cardY() - 26, 0xFF8A8A96, false);

        for (int i = 0; i < CHOICES.size(); i++) {
            PlayerClass c = CHOICES.get(i);
            int x = cardX(i);
            int y = cardY();
            // Inclusive on all four edges, matching cardAt, so hover and click agree on the border
            // pixels.
            boolean hover = mouseX >= x && mouseX <= x + cardW() && mouseY >= y && mouseY <= y + cardH();

            g.fill(x, y, x + cardW(), y + cardH(), hover ? 0xFF2B2B38 : 0xFF17171E);

            // Coloured class bar across the top.
            g.fill(x, y, x + cardW(), y + 3, colorOf(c));

            // Title + difficulty badge.
            g.drawString(font, UiFonts.of(c.display), x + 10, y + 14, colorOf(c), false);
            String diff = c.difficulty.display;
            g.drawString(font, UiFonts.of(diff), x + cardW() - 10 - font.width(diff), y + 14, 0xFF000000 | c.difficulty.color.getColor(), false);

            // Wrapped blurb.
            int ty = y + 34;
            for (FormattedCharSequence line : wrap(c.blurb, cardW() - 20)) {
                g.drawString(font, line, x + 10, ty, 0xFFB4B4C0, false);
                ty += 11;
            }

            // The pathways (branch · name) reachable from this class. Rows fill only the remaining
            // card space between the blurb and the pinned "Starts with" block, wrapping the name
            // onto an indented line when it is too wide to share the branch's line. Rows that
            // don't fit are dropped.
            List<Pathway> paths = Pathway.forClass(c);
            int textW = cardW() - 20;
            // The bottom 40 px are kept for the "Starts with" lines drawn at cardH - 34 and cardH
            // - 22. Each pathway row takes 10 px, with 4 px above the first.
            int floor = y + cardH() - 40;
            if (!paths.isEmpty() && ty + 10 <= floor) {
                ty += 4;
                for (Pathway path : paths) {
                    if (ty + 10 > floor) break;
                    int branchW = font.width(path.branch);
                    boolean sameLine = branchW + 4 + font.width(path.display) <= textW;
                    g.drawString(font, UiFonts.of(path.branch), x + 10, ty, 0xFF6A6A6A, false);
                    if (sameLine) {
                        g.drawString(font, UiFonts.of(path.display), x + 10 + branchW + 4, ty,
                            0xFF000000 | path.color.getColor(), false);
                        ty += 10;
                    } else {
                        ty += 10;
                        // The name line is checked separately, so a branch can be drawn without
                        // its name when only one line fits.
                        if (ty + 10 > floor) break;
                        g.drawString(font, UiFonts.of(path.display), x + 14, ty,
                            0xFF000000 | path.color.getColor(), false);
                        ty += 10;
                    }
                }
            }

            // Starting gear, pinned to the card bottom.
            String gear = startingGear(c);
            g.drawString(font, UiFonts.of("Starts with:"), x + 10, y + cardH() - 34, 0xFF6E6E7A, false);
            g.drawString(font, UiFonts.of(gear), x + 10, y + cardH() - 22, 0xFF87C878, false);
        }
    }

    /** The class's starting weapon. */
    private String startingGear(PlayerClass c) {
        return switch (c) {
            case FIGHTER   -> "Scrap Sword";
            case RANGER    -> "Copper Bow";
            case SUMMONER  -> "Bone Focus";
            case MAGE      -> "Apprentice Wand";
            case ROGUE     -> "Scrap Axe";
            default        -> "";
        };
    }

    /**
     * ROGUE has no case and gets the grey default.
     */
    private int colorOf(PlayerClass c) {
        return switch (c) {
            case FIGHTER -> 0xFFE05A5A;
            case RANGER -> 0xFF6FC96F;
            case MAGE -> 0xFF6A9BE8;
            case SUMMONER -> 0xFFC07AE0;
            default -> 0xFFAAAAAA;
        };
    }

    private List<FormattedCharSequence> wrap(String text, int maxWidth) {
        return font.split(UiFonts.of(text), maxWidth);
    }

    /** When the screen opened; clicks within {@link #ARM_MS} of opening are ignored. */
    private final long openedAt = System.currentTimeMillis();
    /** Card index pressed on mouse-down; confirmation needs release ON the same card. */
    private int pressedCard = -1;

    private int cardAt(double mouseX, double mouseY) {
        for (int i = 0; i < CHOICES.size(); i++) {
            int x = cardX(i);
            int y = cardY();
            if (mouseX >= x && mouseX <= x + cardW() && mouseY >= y && mouseY <= y + cardH()) return i;
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Cleared first so a right click or an early click cannot leave a stale press for
        // mouseReleased to confirm.
        pressedCard = -1;
        // Non-left buttons and clicks inside the arm delay are consumed without doing anything.
        if (button != 0) return true;
        if (System.currentTimeMillis() - openedAt < ARM_MS) return true;
        pressedCard = cardAt(mouseX, mouseY);
        return pressedCard >= 0 || super.mouseClicked(mouseX, mouseY, button);
    }

    // Confirm on release, on the same card that was pressed.
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Read and cleared before any return, so each press confirms at most once.
        int pressed = pressedCard;
        pressedCard = -1;
        if (button != 0 || pressed < 0) return super.mouseReleased(mouseX, mouseY, button);
        if (cardAt(mouseX, mouseY) != pressed) return true; // released off the card — cancel
        // Sends the choice and closes without waiting for the server.
        PacketDistributor.sendToServer(new ClassChoicePayload(CHOICES.get(pressed).id));
        CFClientHooks.classChosen();
        onClose();
        return true;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // The permanent choice can't be skipped with Escape.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

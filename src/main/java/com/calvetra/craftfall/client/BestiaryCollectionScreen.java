/*
 * Shows one bestiary entry's fifteen collection levels as a five-wide grid of tiles marked
 * claimed, ready or locked, with a claim button and a back button. The walk method does both the
 * drawing and the hit-testing: with graphics it draws and finds the hovered tile for render's
 * reward tooltip, and without graphics it only finds which button lies under a click. Kill counts
 * and claimed levels are read through BestiaryScreen; claiming sends a payload to the server, and
 * closing returns to the parent screen.
 */
package com.calvetra.craftfall.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Fifteen collection levels of one bestiary entry, each with its rewards,
 * and a button to claim the levels that are ready.
 */
public class BestiaryCollectionScreen extends Screen {

    private static final int COLS = 5;
    private static final int TILE_W = 52;
    private static final int TILE_H = 30;
    private static final int GAP = 6;
    /**
     * Five tiles with four gaps between them plus a 14 px margin on each side: 5 * 58 - 6 + 28 =
     * 312.
     */
    private static final int PANEL_W = COLS * (TILE_W + GAP) - GAP + 28;
    private static final int PANEL_H = 206;

    private final String id;
    private final Screen parent;

    public BestiaryCollectionScreen(String id, Screen parent) {
        super(Component.literal("Collection"));
        this.id = id;
        this.parent = parent;
    }

    /** Draws everything and hit-tests on the way; the tooltip needs the level under the pointer. */
    private String walk(net.minecraft.client.gui.GuiGraphics g, double mouseX, double mouseY, int[] hoveredLevel) {
        // A null g means a hit-test pass: tiles only report hover, and the two buttons are checked
        // for the hit instead of drawn.
        com.calvetra.craftfall.bestiary.BestiaryCatalogue.Entry entry =
                com.calvetra.craftfall.bestiary.BestiaryCatalogue.get(id);
        int left = (width - PANEL_W) / 2;
        int top = (height - PANEL_H) / 2;
        String hit = null;
        // With no catalogue entry nothing is drawn and null is returned, so clicks fall through to
        // super.
        if (entry == null) return null;
        int kills = BestiaryScreen.killsFor(id);
        int level = com.calvetra.craftfall.bestiary.BestiaryService.levelFor(kills);
        int claimed = BestiaryScreen.claimedOf(id);
        if (g != null) {
            g.fill(left, top, left + PANEL_W, top + PANEL_H, 0xF0121216);
            g.fill(left, top, left + PANEL_W, top + 1, 0xFF4A4A58);
            String title = entry.name();
            while (font.width(title) > PANEL_W - 20 && title.length() > 4) {
                title = title.substring(0, title.length() - 2);
            }
            g.drawCenteredString(font, com.calvetra.craftfall.client.ui.UiFonts.of(title), left + PANEL_W / 2, top + 8, 0xFFE8C447);
            g.drawCenteredString(font, com.calvetra.craftfall.client.ui.UiFonts.of("Collection  -  level " + level + " / "
                            + 15),
                    left + PANEL_W / 2, top + 22, 0xFF8A8A96);
        }
        int gridLeft = left + 14;
        int gridTop = top + 52;
        // Tiles fill row by row: level 7 is cell 6, column 1, row 1, at gridLeft + 58 and gridTop
        // + 36.
        for (int lv = 1; lv <= 15; lv++) {
            int cell = lv - 1;
            int col = cell % COLS;
            int row = cell / COLS;
            int x = gridLeft + col * (TILE_W + GAP);
            int y = gridTop + row * (TILE_H + 6);
            boolean tileHover = mouseX >= x && mouseX < x + TILE_W && mouseY >= y && mouseY < y + TILE_H;
            // Set before the g null check, so both passes record hover; only render reads it.
            if (tileHover) hoveredLevel[0] = lv;
            if (g == null) continue;
            // Levels up to the claimed count are claimed; those above it but no higher than the
            // reached level are ready; the rest are locked.
            boolean isClaimed = lv <= claimed;
            boolean ready = !isClaimed && lv <= level;
            int fill = isClaimed ? 0xFF1F3A24 : ready ? 0xFF4A3A12 : 0xFF1A1A20;
            // Adds 16 to each of red, green and blue; every base channel is at most 0x4A, so no
            // channel carries into the next.
            if (tileHover) fill += 0x101010;
            g.fill(x, y, x + TILE_W, y + TILE_H, fill);
            g.fill(x, y, x + TILE_W, y + 1, isClaimed ? 0xFF6FD08F : ready ? 0xFFFFD23F : 0xFF3A3A44);
            g.drawCenteredString(font, com.calvetra.craftfall.client.ui.UiFonts.of("Lv " + lv), x + TILE_W / 2, y + 6,
                    isClaimed ? 0xFF6FD08F : ready ? 0xFFFFD23F : 0xFF6A6A74);
            g.drawCenteredString(font, com.calvetra.craftfall.client.ui.UiFonts.of(isClaimed ? "Claimed" : ready ? "Ready!" : "Locked"),
                    x + TILE_W / 2, y + 17,
                    isClaimed ? 0xFF4F9A63 : ready ? 0xFFE8C447 : 0xFF4A4A52);
        }
        int rowY = top + PANEL_H - 26;
        // Reached level minus claimed, floored at 0: level 7 with 4 claimed shows "Claim 3
        // levels".
        int claimable = Math.max(0, level - claimed);
        int claimY = rowY;
        int claimX1 = left + 14;
        int claimX2 = claimX1 + 120;
        int backX2 = left + PANEL_W - 14;
        int backX1 = backX2 - 60;
        if (g != null) {
            g.fill(claimX1, claimY, claimX2, claimY + 16, claimable > 0 ? 0xFF2A3A2A : 0xFF18181C);
            g.drawCenteredString(font, com.calvetra.craftfall.client.ui.UiFonts.of(claimable > 0
                    ? "Claim " + claimable + (claimable == 1 ? " level" : " levels") : "Nothing to claim"),
                    (claimX1 + claimX2) / 2, claimY + 4, claimable > 0 ? 0xFF6FD08F : 0xFF5A5A64);
            g.fill(backX1, claimY, backX2, claimY + 16, 0xFF26262E);
            g.drawCenteredString(font, com.calvetra.craftfall.client.ui.UiFonts.of("Back"), (backX1 + backX2) / 2, claimY + 4, 0xFFE8E8E8);
        } else {
            // The claim button counts as hit only when something is claimable; the claim button
            // (14 to 134 px) and the back button (238 to 298 px) never overlap.
            if (claimable > 0 && mouseX >= claimX1 && mouseX < claimX2 && mouseY >= claimY && mouseY < claimY + 16) hit = "claim";
            if (mouseX >= backX1 && mouseX < backX2 && mouseY >= claimY && mouseY < claimY + 16) hit = "back";
        }
        return hit;
    }

    private java.util.List<net.minecraft.network.chat.Component> tooltip(int lv) {
        com.calvetra.craftfall.bestiary.BestiaryCatalogue.Entry entry =
                com.calvetra.craftfall.bestiary.BestiaryCatalogue.get(id);
        java.util.List<net.minecraft.network.chat.Component> lines = new java.util.ArrayList<>();
        if (entry == null) return lines;
        com.calvetra.craftfall.bestiary.BestiaryRewards.Reward reward =
                com.calvetra.craftfall.bestiary.BestiaryRewards.forLevel(entry, lv, CFHudState.level);
        lines.add(net.minecraft.network.chat.Component.literal("Level " + lv + " rewards")
                .withStyle(net.minecraft.ChatFormatting.GOLD));
        lines.add(net.minecraft.network.chat.Component.literal("  " + reward.xp() + " XP")
                .withStyle(net.minecraft.ChatFormatting.AQUA));
        if (reward.gold() > 0) lines.add(net.minecraft.network.chat.Component.literal("  " + reward.gold() + " gold")
                .withStyle(net.minecraft.ChatFormatting.YELLOW));
        for (com.calvetra.craftfall.bestiary.BestiaryRewards.Line line : reward.items()) {
            net.minecraft.world.item.Item item =
                    com.calvetra.craftfall.bestiary.BestiaryRewards.item(line.itemId());
            // Reward lines whose item id does not resolve are left out rather than shown blank.
            if (item == null) continue;
            lines.add(net.minecraft.network.chat.Component.literal(
                    "  " + line.count() + "x " + new net.minecraft.world.item.ItemStack(item).getHoverName().getString())
                    .withStyle(net.minecraft.ChatFormatting.GREEN));
        }
        int needed = com.calvetra.craftfall.bestiary.BestiaryService.killsForLevel(lv);
        lines.add(net.minecraft.network.chat.Component.literal("Needs " + needed + " kills")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        return lines;
    }

    @Override
    public void render(net.minecraft.client.gui.GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(g, mouseX, mouseY, partialTick);
        int[] hover = {0};
        walk(g, mouseX, mouseY, hover);
        if (hover[0] > 0) g.renderComponentTooltip(this.font, tooltip(hover[0]), mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Hit-test pass only; the hover array is thrown away.
        String hit = walk(null, mouseX, mouseY, new int[]{0});
        if ("claim".equals(hit)) {
            // Only asks the server; the tiles change once BestiaryScreen.claimedOf reports the new
            // claimed count.
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.calvetra.craftfall.network.BestiaryClaimPayload(id));
            return true;
        }
        if ("back".equals(hit)) {
            onClose();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        // Closing, including through the back button, reopens the screen this one was opened from
        // instead of leaving the GUI.
        if (this.minecraft != null) this.minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

/*
 * Draws one leaderboard at a time from data held in CFHudState. It asks the server for a board
 * whenever the screen initialises or a sidebar category is clicked. The selected category lives in
 * CFHudState.boardCategory, so it survives closing and reopening the screen. Names and values
 * arrive as parallel lists that render reads by index. Sidebar rows use the same geometry in
 * render and mouseClicked, so a layout change must be mirrored in both.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.leaderboard.Leaderboards;
import com.calvetra.craftfall.network.LeaderboardRequestPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Leaderboard UI: category sidebar on the left, ranked entries on the right
 * with the top three in their own colours. Read-only.
 */
public class LeaderboardScreen extends Screen {
    private static final int PANEL_W = 340;
    private static final int SIDE_W = 110;
    private static final int ROWS = 10;

    public LeaderboardScreen() {
        super(Component.literal("Leaderboard"));
    }

    @Override
    protected void init() {
        // Runs each time init does and requests whatever category was last selected.
        request(CFHudState.boardCategory);
    }

    private static void request(String category) {
        PacketDistributor.sendToServer(new LeaderboardRequestPayload(category));
    }

    /** Panel height grows with the board count so every category fits. */
    private int panelH() {
        // Allows 26 px of title area, 13 px per category row and a 6 px bottom margin. With 15
        // boards that is 227 px; with fewer than 13 boards the 194 px minimum wins.
        int sidebarH = 26 + Leaderboards.ALL.size() * 13 + 6;
        return Math.max(194, sidebarH);
    }

    private int top() {
        // Centres the panel height plus an extra 6 px.
        return (height - (panelH() + 6)) / 2;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        int x = (width - PANEL_W) / 2;
        int y = top();
        int h = panelH();

        // Panel frame: top line + sidebar/content split.
        g.fill(x, y, x + PANEL_W, y + h, 0xE0121216);
        g.fill(x, y, x + PANEL_W, y + 1, 0xFF4A4A58);
        g.fill(x + SIDE_W, y + 24, x + SIDE_W + 1, y + h - 6, 0xFF31313A);

        // Title of the current board, centred over the content area.
        Leaderboards.Board current = Leaderboards.byId(CFHudState.boardCategory);
        // The centre x is the middle of the content area to the right of the sidebar: x + 110 +
        // 115.
        g.drawCenteredString(font,
                UiFonts.of(current.title()).copy()
                        .withStyle(new ChatFormatting[]{ChatFormatting.GOLD, ChatFormatting.BOLD}),
                x + SIDE_W + (PANEL_W - SIDE_W) / 2, y + 8, 0xFFFFFF);
        // Sidebar: the categories, active one highlighted.
        for (int i = 0; i < Leaderboards.ALL.size(); i++) {
            var board = Leaderboards.ALL.get(i);
            int ry = y + 26 + i * 13;
            boolean active = board.id().equals(CFHudState.boardCategory);
            // The row's hit area runs from 2 px above the text line to 11 px below its top, the
            // same box that mouseClicked tests.
            boolean over = mouseX >= x + 6 && mouseX < x + SIDE_W - 4 && mouseY >= ry - 2 && mouseY < ry + 11;
            if (active || over) g.fill(x + 6, ry - 2, x + SIDE_W - 4, ry + 11, active ? 0xFF2A3340 : 0xFF25252C);
            String name = board.title();
            // Drops two characters at a time until the title fits in 92 px, and stops shortening
            // once four or fewer characters remain.
            while (font.width(name) > SIDE_W - 18 && name.length() > 4)
                name = name.substring(0, name.length() - 2);
            g.drawString(font, UiFonts.of(name), x + 10, ry, active ? 0xFF7FE8FF : 0xFFBFBFBF);
        }

        // Content: ranked entries, the top three coloured.
        int rx = x + SIDE_W + 12;
        if (CFHudState.boardNames.isEmpty())
            g.drawString(font, UiFonts.of("Nobody has set a mark yet."), rx, y + 30, 0xFF6A6A6A);
        // Shows at most ten entries; longer lists are cut off with no scrolling.
        for (int i = 0; i < CFHudState.boardNames.size() && i < ROWS; i++) {
            int ry = y + 30 + i * 14;
            int colour = switch (i) {
                case 0 -> 0xFFFFD24A;
                case 1 -> 0xFFD8D8E0;
                case 2 -> 0xFFCF9A5A;
                default -> 0xFFBFBFBF;
            };
            g.drawString(font, UiFonts.of((i + 1) + "."), rx, ry, colour);
            g.drawString(font, UiFonts.of(CFHudState.boardNames.get(i)), rx + 20, ry, colour);
            // Values are read at the same index as names, so the value list must match the name
            // list for every row shown.
            String value = CFHudState.boardValues.get(i);
            // The value is right-aligned 12 px from the panel's right edge.
            g.drawString(font, UiFonts.of(value), x + PANEL_W - 12 - font.width(value), ry, colour);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = (width - PANEL_W) / 2;
        int y = top();
        for (int i = 0; i < Leaderboards.ALL.size(); i++) {
            int ry = y + 26 + i * 13;
            if (mouseX >= x + 6 && mouseX < x + SIDE_W - 4 && mouseY >= ry - 2 && mouseY < ry + 11) {
                // The category changes at once, so the sidebar highlight and the title move before
                // the server's entries replace the old list.
                CFHudState.boardCategory = Leaderboards.ALL.get(i).id();
                request(CFHudState.boardCategory);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

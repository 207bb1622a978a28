/*
 * Lists the Wandering Merchant's current offers and sends a buy request for whichever row is
 * clicked. The constructor resolves the catalogue indices it is given into offers and keeps the
 * two lists aligned. render and mouseClicked each compute the same row layout on their own, so any
 * geometry change must be made in both.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.merchant.MerchantManager;
import com.calvetra.craftfall.merchant.MerchantOffer;
import com.calvetra.craftfall.merchant.MerchantStock;
import com.calvetra.craftfall.network.BuyPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Wandering Merchant window: the current offers, each a single click to buy. */
public class MerchantScreen extends Screen {
    private static final int ROW_H = 30, PANEL_W = 340;
    /** Parallel to {@code stock}: the wire catalogue index of each offer. */
    private final List<Integer> indices;
    private final List<MerchantOffer> stock;

    /**
     * Indices for which MerchantStock.byIndex returns null are dropped from both lists together,
     * so position i in stock always matches position i in indices.
     */
    public MerchantScreen(List<Integer> catalogueIndices) {
        super(Component.literal("Wandering Merchant"));
        this.indices = new ArrayList<>();
        this.stock = new ArrayList<>();
        for (int i : catalogueIndices) {
            MerchantOffer offer = MerchantStock.byIndex(i);
            if (offer != null) {
                this.stock.add(offer);
                this.indices.add(i);
            }
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        int left = (width - PANEL_W) / 2, top = 36;
        int panelH = height - 72;
        g.fill(left - 6, top - 26, left + PANEL_W + 6, top + panelH, 0xC00E0E14);
        g.drawString(font, UiFonts.of("Wandering Merchant"), left, top - 20, 0xFFE8C447, false);
        g.drawString(font, UiFonts.of("Here briefly. Nothing here is sold anywhere else."), left, top - 8, 0xFF7A7A86, false);
        int y = top + 10;
        // Rows stop once the next one would pass the panel bottom at height - 36. For example, a
        // 240 px window fits rows at y = 46, 78, 110, 142 and 174, which is five offers.
        for (int i = 0; i < stock.size() && y + ROW_H <= top + panelH; i++) {
            MerchantOffer offer = stock.get(i);
            boolean hover = mouseX >= left && mouseX <= left + PANEL_W && mouseY >= y && mouseY <= y + ROW_H;
            boolean endgame = offer.tier() == MerchantOffer.Tier.ENDGAME;
            g.fill(left, y, left + PANEL_W, y + ROW_H, hover ? 0xFF2E2E3A : 0xFF16161E);
            if (endgame) g.fill(left, y, left + 2, y + ROW_H, 0xFFB03030); // endgame tier edge
            ItemStack out = new ItemStack(offer.item().get(), offer.count());
            g.renderItem(out, left + 6, y + 6);
            g.drawString(font, UiFonts.of(out.getHoverName().getString()), left + 28, y + 4, endgame ? 0xFFE05A5A : 0xFFE6E6EC, false);
            String cost = "◆ " + MerchantManager.shardPrice(offer);
            g.drawString(font, UiFonts.of(cost), left + 28, y + 16, 0xFFB44BE8, false);
            y += ROW_H + 2;
        }
        // This shows when no given index resolved to an offer, including when the list passed in
        // was empty.
        if (stock.isEmpty()) g.drawString(font, UiFonts.of("Sold out. Try again next time."), left + 8, top + 12, 0xFF8A8A96, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Here 46 equals top + 10 from render, and the loop bound below equals top + panelH, which
        // keeps click targets aligned with the drawn rows.
        int left = (width - PANEL_W) / 2, y = 46;
        for (int i = 0; i < stock.size() && y + ROW_H <= 36 + (height - 72); i++) {
            if (mouseX >= left && mouseX <= left + PANEL_W && mouseY >= y && mouseY <= y + ROW_H) {
                // The server is sent the wire catalogue index rather than the row position, so
                // filtering or reordering in this screen does not change which offer is bought.
                PacketDistributor.sendToServer(new BuyPayload(indices.get(i)));
                return true;
            }
            y += ROW_H + 2;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}

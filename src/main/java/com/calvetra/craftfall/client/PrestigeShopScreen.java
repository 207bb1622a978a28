/*
 * Shows the prestige shop's stock from a payload handed over at construction and replaced through
 * update while the panel is open. The header shows the prestige held, the minutes until the stock
 * changes and the batch size, and below it one row per item id. A click inside the row band sends
 * the row index to the server, which makes the purchase decision; nothing is checked locally.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.network.PrestigeBuyPayload;
import com.calvetra.craftfall.network.PrestigeShopPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The prestige shop's current stock: one row per item, priced in prestige;
 * clicking a row asks the server to buy it.
 */
public class PrestigeShopScreen extends Screen {
    private static final int PANEL_W = 320, PANEL_H = 244, PAD = 12, ROW_H = 26;
    /**
     * Not final, so update can swap it; render and mouseClicked both read whatever payload is
     * current.
     */
    private PrestigeShopPayload data;

    public PrestigeShopScreen(PrestigeShopPayload data) {
        super(Component.literal("Prestige Exchange"));
        this.data = data;
    }

    /** Replaces the shown stock with a newer sync while the panel is open. */
    public void update(PrestigeShopPayload fresh) {
        this.data = fresh;
    }

    private int panelW() { return ScreenFit.width(PANEL_W); }
    private int panelH() { return ScreenFit.height(PANEL_H); }
    private int left() { return (width - panelW()) / 2; }
    private int top() { return (height - panelH()) / 2; }
    /**
     * Rows start 8 pixels below the 48-pixel header band, one every 26 pixels; row 2, for example,
     * sits at top + 108.
     */
    private int rowY(int i) { return top() + 56 + i * ROW_H; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        int x = left(), y = top();
        g.fill(x - 1, y - 1, x + panelW() + 1, y + panelH() + 1, 0xFF000000);
        g.fill(x, y, x + panelW(), y + 48, 0xF0141018);
        g.fill(x, y + 48, x + panelW(), y + panelH(), 0xE60E0C12);
        g.fill(x, y, x + panelW(), y + 1, 0xFFB08CE8);

        g.drawString(font, UiFonts.of("Prestige Exchange"), x + PAD, y + 9, 0xFFD9C4FF, false);
        String held = data.prestige() + " prestige";
        g.drawString(font, UiFonts.of(held), x + panelW() - PAD - font.width(held), y + 9, 0xFFE8C447, false);
        g.drawString(font, UiFonts.of("Stock changes in " + data.minutesLeft() + " min"
                + "  \u2014  " + data.batch() + " per purchase"), x + PAD, y + 26, 0xFF7E7E8C, false);

        for (int i = 0; i < data.ids().size(); i++) renderRow(g, i, mouseX, mouseY);
    }

    private void renderRow(GuiGraphics g, int i, int mouseX, int mouseY) {
        int x = left(), y = rowY(i);
        ResourceLocation rl = ResourceLocation.tryParse(data.ids().get(i));
        // An unparsable or unregistered id draws nothing, but its index keeps its place, so the
        // following rows don't shift up and a gap appears.
        if (rl == null) return;
        Item item = BuiltInRegistries.ITEM.get(rl);
        if (!BuiltInRegistries.ITEM.containsKey(rl)) return;
        // A missing price defaults to 0, which also makes the row count as affordable.
        long price = i < data.prices().size() ? data.prices().get(i) : 0;
        boolean afford = data.prestige() >= price;
        // The inclusive bounds match the checks in mouseClicked, so the highlighted row is the one
        // that a click would buy.
        boolean hover = mouseX >= x + PAD && mouseX <= x + panelW() - PAD
                && mouseY >= y && mouseY <= y + ROW_H - 4;
        g.fill(x + PAD, y, x + panelW() - PAD, y + ROW_H - 4,
                hover && afford ? 0xFF23202C : 0xFF16141C);

        ItemStack stack = new ItemStack(item);
        g.renderItem(stack, x + PAD + 4, y + 3);
        g.drawString(font, UiFonts.of(stack.getHoverName().getString()), x + PAD + 26, y + 7,
                afford ? 0xFFE6E6EC : 0xFF6A6A78, false);

        String cost = price + "p";
        g.drawString(font, UiFonts.of(cost), x + panelW() - PAD - 6 - font.width(cost), y + 7,
                afford ? 0xFFE8C447 : 0xFFA85F58, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = left();
        // Outside the horizontal row band, no row can match, so the click goes to the default
        // handling.
        if (mouseX < x + PAD || mouseX > x + panelW() - PAD) return super.mouseClicked(mouseX, mouseY, button);
        for (int i = 0; i < data.ids().size(); i++) {
            int y = rowY(i);
            if (mouseY < y || mouseY > y + ROW_H - 4) continue;
            // Sends the row index rather than the item id, even for unaffordable or undrawn rows,
            // so the index must match the server's stock order.
            PacketDistributor.sendToServer(new PrestigeBuyPayload(i));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}

/*
 * Client market window that draws and hit-tests one of three views (browse grid, focused listing,
 * sell picker) from the last MarketSyncPayload the server pushed into the static state field. One
 * method, walk, does both jobs: render calls it with a GuiGraphics to draw and find the hovered
 * stack, and mouseClicked calls it with null to get a string naming what sits under the cursor, so
 * drawn layout and click areas come from the same code. mouseClicked turns that string into view
 * changes or MarketActionPayload sends: action 0 on open and Back, 1 buy, 2 list, 3 cancel, 4
 * collect. The sync lists ids, stacks, prices, mine and sellers are read as parallel lists indexed
 * by the same listing position.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.network.MarketActionPayload;
import com.calvetra.craftfall.network.MarketSyncPayload;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Market UI: browse listings, open one on a focus page to buy or cancel it,
 * and list an inventory item at a numeric price. Actions refer to listings by id.
 */
public class MarketScreen extends Screen {
    /**
     * Shared by every MarketScreen instance and replaced wholesale by receive; null until the
     * first sync arrives, which rows and indexOfFocus treat as no listings.
     */
    private static MarketSyncPayload state;
    public static void receive(MarketSyncPayload p) { state = p; }

    private static final int PANEL_W = 420;
    private static final int PANEL_H = 280;
    /**
     * Pixel side of a grid tile; tiles are laid out with a 4px gap, so each column or row step is
     * 44 pixels.
     */
    private static final int TILE = 40;
    private static final int COLS = 9;

    private enum View { BROWSE, FOCUS, SELL }
    private View view = View.BROWSE;
    private boolean mineOnly = false;
    private int scroll = 0;
    /**
     * Id of the listing open in FOCUS rather than its position, because positions can shift with
     * every new sync; the position is looked up again on each frame and click.
     */
    private long focusId = -1;
    private int sellSlot = -1; // inventory slot chosen in the sell view
    private net.minecraft.client.gui.components.EditBox priceBox;

    public MarketScreen() { super(Component.literal("Market")); }

    @Override
    protected void init() {
        // Recomputed on every call because width and height change when the window is resized.
        int x = (width - PANEL_W) / 2, y = (height - PANEL_H) / 2;
        priceBox = new net.minecraft.client.gui.components.EditBox(font, x + 14, y + PANEL_H - 58, 120, 16,
                Component.literal("Price"));
        priceBox.setHint(Component.literal("Price in shards").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        priceBox.setMaxLength(10);
        // Digits only and at most 10 of them, so the text fits in a long; price() still maps empty
        // text to 0.
        priceBox.setFilter(s -> s.chars().allMatch(Character::isDigit));
        // The view changes in mouseClicked without re-running init, so render sets this again
        // every frame.
        priceBox.visible = view == View.SELL;
        addRenderableWidget(priceBox);
        // Action 0 with no id, slot or item asks the server for a fresh snapshot; sent whenever
        // init runs.
        send(0, -1, -1, 0, "", 0); // open request
    }

    private static void send(int action, long id, int slot, long price, String item, int count) {
        PacketDistributor.sendToServer(new MarketActionPayload(action, id, slot, price, item, count));
    }

    private static String idOf(ItemStack s) {
        return com.calvetra.craftfall.alchemy.PotionData.identity(s);
    }

    /**
     * Positions into the sync lists that the current tab shows: all of them, or only those whose
     * mine flag is 1. Grid index k maps to listing position rows.get(k).
     */
    private java.util.List<Integer> rows() {
        java.util.List<Integer> out = new java.util.ArrayList<>();
        if (state == null) return out;
        for (int i = 0; i < state.ids().size(); i++)
            if (!mineOnly || state.mine().get(i) == 1) out.add(i);
        return out;
    }

    /**
     * Returns -1 when the focused id is not in the latest sync, which the FOCUS view reports as a
     * gone listing.
     */
    private int indexOfFocus() {
        if (state == null) return -1;
        return state.ids().indexOf(focusId);
    }

    /**
     * Empty or unparsable text yields 0, which the sell view treats as no valid price.
     */
    private long price() {
        try {
            return priceBox.getValue().isEmpty() ? 0L : Long.parseLong(priceBox.getValue());
        } catch (NumberFormatException e) { return 0L; }
    }

    /**
     * With g set it draws and returns null; with g null it draws nothing and returns a key for the
     * element under (mx, my): collect, sellview, all, mine, focus:<id>, cancel, buy, pick:<slot>,
     * list or back. Later checks overwrite hit, so where areas overlap the last one checked wins.
     * In both modes the stack under the cursor is written to hover[0].
     */
    private String walk(net.minecraft.client.gui.GuiGraphics g, double mx, double my,
                        net.minecraft.world.item.ItemStack[] hover) {
        int x = (width - PANEL_W) / 2, y = (height - PANEL_H) / 2;
        String hit = null;
        if (g != null) {
            g.fill(x, y, x + PANEL_W, y + PANEL_H, 0xF0121216);
            g.fill(x, y, x + PANEL_W, y + 1, 0xFF4A4A58);
            g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of("Market"), x + 10, y + 8, 0xFFE8C447, false);
            g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of("Shards: " + com.calvetra.craftfall.client.CFHudState.shards), x + 60, y + 8, 0xFF9FD8F0, false);
        }

        // ---- Top-right: collect earnings AND undelivered items ----
        long uncollectedShards = state != null && !state.meta().isEmpty() ? state.meta().get(0) : 0;
        // meta is read by position: element 0 is shown as shards to collect and element 1 as items
        // waiting, each taken as 0 when the list is too short.
        long undeliveredItems = state != null && state.meta().size() >= 2 ? state.meta().get(1) : 0;
        boolean anyCollect = uncollectedShards > 0 || undeliveredItems > 0;
        String collectLabel = anyCollect
                ? "Collect " + uncollectedShards + "s" + (undeliveredItems > 0 ? " +" + undeliveredItems + " items" : "")
                : "Collect";
        // The button grows with its label (6px padding per side) but is never narrower than 60px;
        // it is anchored 10px from the panel's right edge and the Sell button is placed relative
        // to it.
        int collectW = Math.max(60, font.width(collectLabel) + 12);
        int cx = x + PANEL_W - 10 - collectW;
        // The trailing && anyCollect keeps a disabled Collect button from producing a hit.
        if (button(g, cx, y + 4, collectW, collectLabel, anyCollect, mx, my) && anyCollect) hit = "collect";

        if (view == View.BROWSE) {
            int sx = cx - 6 - 64;
            if (button(g, sx, y + 4, 64, "Sell item", true, mx, my)) hit = "sellview";
            // Tabs
            int tx = x + 10;
            if (button(g, tx, y + 24, 70, "All", !mineOnly, mx, my)) hit = "all";
            if (button(g, tx + 74, y + 24, 90, "My listings", mineOnly, mx, my)) hit = "mine";
            // Grid
            java.util.List<Integer> rows = rows();
            int visibleRows = 4;
            // Grid rows beyond the four visible: 50 listings give (50 + 8) / 9 = 6 rows, so
            // maxScroll is 2; 20 listings give 0. Clamping here bounds scroll from above, since
            // mouseScrolled only keeps it non-negative.
            int maxScroll = Math.max(0, (rows.size() + COLS - 1) / COLS - visibleRows);
            scroll = Math.max(0, Math.min(scroll, maxScroll));
            int gx = x + 14, gy = y + 46;
            // Only the 36 slots from scroll * 9 onward are laid out; row is relative to scroll, so
            // with scroll 1 listing k = 9 lands in the top row.
            for (int k = scroll * COLS; k < rows.size() && k < (scroll + visibleRows) * COLS; k++) {
                int i = rows.get(k);
                int col = k % COLS, row = k / COLS - scroll;
                int ix = gx + col * (TILE + 4), iy = gy + row * (TILE + 4);
                boolean over = mx >= ix && mx < ix + TILE && my >= iy && my < iy + TILE;
                net.minecraft.world.item.ItemStack st = state.stacks().get(i);
                if (g != null) {
                    boolean mine = state.mine().get(i) == 1;
                    g.fill(ix, iy, ix + TILE, iy + TILE, over ? 0xFF33333D : 0xFF1C1C22);
                    // A thin green top edge marks the player's own listings.
                    if (mine) g.fill(ix, iy, ix + TILE, iy + 1, 0xFF6FD08F);
                    g.renderItem(st, ix + 12, iy + 4);
                    g.renderItemDecorations(font, st, ix + 12, iy + 4);
                    String pr = compact(state.prices().get(i));
                    g.drawCenteredString(font, com.calvetra.craftfall.client.ui.UiFonts.of(pr), ix + TILE / 2, iy + TILE - 11, 0xFF9FD8F0);
                } else if (over) hit = "focus:" + state.ids().get(i);
                if (over) hover[0] = st;
            }
            if (g != null && rows.isEmpty())
                g.drawCenteredString(font, com.calvetra.craftfall.client.ui.UiFonts.of(mineOnly ? "You have nothing listed." : "Nothing for sale yet."),
                        x + PANEL_W / 2, y + 140, 0xFF5A5A64);
        } else if (view == View.FOCUS) {
            int i = indexOfFocus();
            if (i < 0) {
                if (g != null) g.drawCenteredString(font, com.calvetra.craftfall.client.ui.UiFonts.of("That listing is gone."), x + PANEL_W / 2, y + 60, 0xFFA85F58);
            } else {
                net.minecraft.world.item.ItemStack st = state.stacks().get(i);
                boolean mine = state.mine().get(i) == 1;
                long pr = state.prices().get(i);
                if (g != null) {
                    g.fill(x + 14, y + 30, x + 48, y + 64, 0xFF1C1C22);
                    g.renderItem(st, x + 23, y + 39);
                    g.renderItemDecorations(font, st, x + 23, y + 39);
                    g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of("Seller: " + state.sellers().get(i)), x + 56, y + 34, 0xFF8A8A96, false);
                    g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of("Price: " + pr + " shards"), x + 56, y + 48, 0xFF9FD8F0, false);

                    // Full tooltip inline: the same lines hover tooltips show,
                    // each truncated to the panel width and capped at maxLines.
                    java.util.List<net.minecraft.network.chat.Component> lines = minecraft != null && minecraft.player != null
                            ? st.getTooltipLines(net.minecraft.world.item.Item.TooltipContext.EMPTY, minecraft.player,
                            net.minecraft.world.item.TooltipFlag.Default.NORMAL)
                            : java.util.List.of();
                    int ly = y + 72, maxLines = 17;
                    for (int n = 0; n < lines.size() && n < maxLines; n++) {
                        String text = lines.get(n).getString();
                        // Each line loses two characters at a time until it fits 390px or is down
                        // to four characters, so long lines are cut, not wrapped.
                        int maxW = PANEL_W - 30;
                        while (font.width(text) > maxW && text.length() > 4) text = text.substring(0, text.length() - 2);
                        // Style colours are plain RGB, so the alpha byte is ORed in to make them
                        // opaque; unstyled lines get a default grey.
                        int colour = lines.get(n).getStyle().getColor() == null ? 0xFFB0B0BA
                                : 0xFF000000 | lines.get(n).getStyle().getColor().getValue();
                        g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of(text), x + 14, ly + n * 10, colour, false);
                    }
                    if (lines.size() > maxLines)
                        g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of("(hover the icon for the full tooltip)"),
                                x + 14, ly + maxLines * 10, 0xFF5A5A64, false);
                }
                // Hovering the icon box shows the complete tooltip from render, including lines
                // past the 17 drawn inline.
                if (mx >= x + 14 && mx < x + 48 && my >= y + 30 && my < y + 64) hover[0] = st;

                int by = y + PANEL_H - 26;
                if (mine) {
                    if (button(g, x + 14, by, 110, "Cancel listing", true, mx, my)) hit = "cancel";
                } else {
                    // Compared with the client's HUD shard count; an unaffordable BUY is drawn
                    // disabled and never returns a hit.
                    boolean afford = com.calvetra.craftfall.client.CFHudState.shards >= pr;
                    if (button(g, x + 14, by, 110, "BUY  (" + compact(pr) + ")", afford, mx, my) && afford) hit = "buy";
                }
            }
            // Back is offered whether or not the listing still exists.
            if (button(g, x + PANEL_W - 74, y + PANEL_H - 26, 60, "Back", true, mx, my)) hit = "back";
        } else { // SELL
            if (g != null) g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of("Pick an item to sell:"), x + 14, y + 26, 0xFF8A8A96, false);
            int gx = x + 14, gy = y + 38, cell = 20;
            net.minecraft.world.entity.player.Inventory inv =
                    minecraft != null && minecraft.player != null ? minecraft.player.getInventory() : null;
            // Shared inventory picker; returns the clicked slot when not drawing.
            int picked = InventoryPicker.walk(g, font, gx, gy, sellSlot, mx, my, hover);
            if (g == null && picked >= 0) hit = "pick:" + picked;

            int px = gx + 9 * cell + 16;
            long pr = price();
            // Read from the live inventory on each call, so the summary follows whatever the
            // chosen slot holds now.
            net.minecraft.world.item.ItemStack chosen = inv != null && sellSlot >= 0
                    ? inv.getItem(sellSlot) : net.minecraft.world.item.ItemStack.EMPTY;
            if (g != null) {
                // Keep the sale summary inside the panel: truncate instead of
                // drawing item names past the right edge.
                int room = x + PANEL_W - 12 - px;
                String chosenLbl = chosen.isEmpty() ? "No item selected."
                        : "Selling: " + chosen.getCount() + "x " + chosen.getHoverName().getString();
                while (font.width(chosenLbl) > room && chosenLbl.length() > 4) chosenLbl = chosenLbl.substring(0, chosenLbl.length() - 2);
                g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of(chosenLbl), px, gy, 0xFFE8E8E8, false);
                // Fee, tax and proceeds all come from MarketTax and show 0 while no positive price
                // is typed.
                long fee = pr > 0 ? com.calvetra.craftfall.market.MarketTax.listingFee(pr) : 0;
                long tax = pr > 0 ? com.calvetra.craftfall.market.MarketTax.collectionTax(pr) : 0;
                String feeLbl = "Listing fee: " + fee;
                while (font.width(feeLbl) > room && feeLbl.length() > 4) feeLbl = feeLbl.substring(0, feeLbl.length() - 2);
                g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of(feeLbl), px, gy + 16, 0xFFE8C447, false);
                String taxLbl = "Sale tax: " + tax;
                while (font.width(taxLbl) > room && taxLbl.length() > 4) taxLbl = taxLbl.substring(0, taxLbl.length() - 2);
                g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of(taxLbl), px, gy + 28, 0xFFE8C447, false);
                long proceeds = pr > 0 ? com.calvetra.craftfall.market.MarketTax.proceeds(pr) : 0;
                String pLbl = "You get: " + proceeds;
                while (font.width(pLbl) > room && pLbl.length() > 4) pLbl = pLbl.substring(0, pLbl.length() - 2);
                g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of(pLbl), px, gy + 40, 0xFF6FD08F, false);
                g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of("Price:"), x + 14, y + PANEL_H - 70, 0xFF8A8A96, false);
            }
            // Listing needs an item, a price from 1 to 1,000,000,000 and enough shards for the
            // fee; the fee check uses a price of at least 1 so an empty box still has a fee to
            // compare against.
            boolean ok = !chosen.isEmpty() && pr >= 1 && pr <= 1_000_000_000;
            boolean canPay = com.calvetra.craftfall.client.CFHudState.shards
                    >= com.calvetra.craftfall.market.MarketTax.listingFee(Math.max(1, pr));
            if (button(g, x + 142, y + PANEL_H - 58, 90, "List item", ok && canPay, mx, my) && ok && canPay)
                hit = "list";
            if (button(g, x + PANEL_W - 74, y + PANEL_H - 26, 60, "Back", true, mx, my)) hit = "back";
        }
        return hit;
    }

    /**
     * Short price label for tiles that truncates to one decimal: 1,234,567 / 100,000 = 12 gives
     * 1.2M; 15,678 / 100 = 156 gives 15.6k; values under 10,000 print in full.
     */
    private static String compact(long v) {
        if (v >= 1_000_000) return (v / 100_000) / 10.0 + "M";
        if (v >= 10_000) return (v / 100) / 10.0 + "k";
        return Long.toString(v);
    }

    /**
     * When drawing it always returns false; in hit-test mode it returns whether the 16px-tall area
     * holds the cursor regardless of enabled, so callers that disable a button also check their
     * condition.
     */
    private boolean button(net.minecraft.client.gui.GuiGraphics g, int bx, int by, int w, String label,
                           boolean enabled, double mx, double my) {
        boolean over = mx >= bx && mx < bx + w && my >= by && my < by + 16;
        if (g != null) {
            com.calvetra.craftfall.client.ui.UiFx.pushHover(g, bx, by, w, 16, over && enabled);
            g.fill(bx, by, bx + w, by + 16, !enabled ? 0xFF18181C : over ? 0xFF3A3A46 : 0xFF2A2A34);
            g.fill(bx, by, bx + w, by + 1, enabled ? 0xFF4A4A58 : 0xFF262660);
            g.drawCenteredString(font, com.calvetra.craftfall.client.ui.UiFonts.of(label), bx + w / 2, by + 4, enabled ? 0xFFE8E8E8 : 0xFF5A5A64);
            com.calvetra.craftfall.client.ui.UiFx.popHover(g);
            return false;
        }
        return over;
    }

    @Override
    public void render(net.minecraft.client.gui.GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        priceBox.visible = view == View.SELL;
        // The one-element array lets walk hand back the hovered stack; the price box and then the
        // tooltip are drawn after the panel so they sit on top of it.
        net.minecraft.world.item.ItemStack[] hover = {net.minecraft.world.item.ItemStack.EMPTY};
        walk(g, mouseX, mouseY, hover);
        priceBox.render(g, mouseX, mouseY, partial);
        if (!hover[0].isEmpty() && minecraft != null && minecraft.player != null)
            g.renderComponentTooltip(font, hover[0].getTooltipLines(
                    net.minecraft.world.item.Item.TooltipContext.EMPTY, minecraft.player,
                    minecraft.options.advancedItemTooltips ? net.minecraft.world.item.TooltipFlag.Default.ADVANCED
                            : net.minecraft.world.item.TooltipFlag.Default.NORMAL), mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Re-runs the layout in hit-test mode; a click on no element falls through to the default
        // handling, which is what lets widgets such as the price box receive it.
        String hit = walk(null, mx, my, new net.minecraft.world.item.ItemStack[]{net.minecraft.world.item.ItemStack.EMPTY});
        if (hit == null) return super.mouseClicked(mx, my, button);
        switch (hit) {
            case "collect" -> send(4, -1, -1, 0, "", 0);
            case "all" -> { mineOnly = false; scroll = 0; }
            case "mine" -> { mineOnly = true; scroll = 0; }
            case "sellview" -> { view = View.SELL; sellSlot = -1; priceBox.setValue(""); }
            // Back sends the same action 0 as init, refreshing the snapshot on return to browsing.
            case "back" -> { view = View.BROWSE; send(0, -1, -1, 0, "", 0); }
            case "buy" -> {
                int i = indexOfFocus();
                // The shown price and the listed stack's identity go with the id; the view returns
                // to BROWSE even when the listing vanished and nothing was sent.
                if (i >= 0) send(1, focusId, -1, state.prices().get(i), idOf(state.stacks().get(i)), 0);
                view = View.BROWSE;
            }
            case "cancel" -> { send(3, focusId, -1, 0, "", 0); view = View.BROWSE; }
            case "list" -> {
                if (minecraft != null && minecraft.player != null && sellSlot >= 0) {
                    net.minecraft.world.item.ItemStack st = minecraft.player.getInventory().getItem(sellSlot);
                    // The stack is read again at click time and its current count is sent with the
                    // slot, price and identity.
                    send(2, -1, sellSlot, price(), idOf(st), st.getCount());
                    sellSlot = -1;
                    priceBox.setValue("");
                    // Stay on the sell picker so several items can be listed in a row.
                }
            }
            default -> {
                // Substring offsets 6 and 5 are the lengths of the focus: and pick: prefixes.
                if (hit.startsWith("focus:")) { focusId = Long.parseLong(hit.substring(6)); view = View.FOCUS; }
                else if (hit.startsWith("pick:")) { sellSlot = Integer.parseInt(hit.substring(5)); }
            }
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Wheel up (positive dy) moves one row toward the top; the upper limit is applied by walk
        // on the next frame or click.
        if (view == View.BROWSE) scroll = Math.max(0, scroll - (int) Math.signum(dy));
        return true;
    }

    @Override
    public boolean isPauseScreen() { return false; }
}

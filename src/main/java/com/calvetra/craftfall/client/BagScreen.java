/*
 * Shows the client's copy of the bag (the item and state lists in CFHudState) as a paged list of
 * rows that can be filtered by name, with the player model drawn in a side panel. The search box
 * resets the page, and matches() turns the query into bag indexes. render and mouseClicked each
 * walk the same page of those indexes with the same geometry and button labels, so a click lands
 * on the row and button that were drawn. Clicks only send a BagActionPayload to the server; the
 * screen never edits the bag lists itself.
 */
package com.calvetra.craftfall.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The inventory: a searchable list of the bag, one row per item, with a
 * button on each row to equip, unequip or drink it.
 */
public class BagScreen extends Screen {

    /**
     * ROWS, ROW_H and the 60 px kept for the search bar and footer fix the panel at 420 by 240;
     * render, mouseClicked and mouseScrolled all derive their positions from these.
     */
    private static final int ROWS = 10;
    private static final int ROW_H = 18;
    private static final int PANEL_W = 420;
    private static final int DOLL_W = 86;
    private net.minecraft.client.gui.components.EditBox search;
    /**
     * Zero-based page over the filtered matches; keyPressed can push it out of range, and render
     * clamps it before drawing.
     */
    private int page = 0;

    public BagScreen() {
        super(Component.literal("Inventory"));
    }

    @Override
    protected void init() {
        int left = (width - PANEL_W) / 2;
        int top = top();
        search = new net.minecraft.client.gui.components.EditBox(
                font, left + 8, top + 8, PANEL_W - 40, 16, Component.literal("Search"));
        search.setHint(Component.literal("Search").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        // Any edit to the query jumps back to the first page, so a shorter result list never
        // leaves the view past its end.
        search.setResponder(s -> page = 0);
        addRenderableWidget(search);
        setInitialFocus(search);
    }

    /**
     * Centres the panel vertically, e.g. a window 480 high gives (480 - 240) / 2 = 120.
     */
    private int top() {
        int height = ROWS * ROW_H + 60;
        return (this.height - height) / 2;
    }

    /**
     * Returns positions in CFHudState.bagItems rather than stacks, because the server payload
     * names the slot by that index. The match is case-insensitive on the decorated name the rows
     * show; before init, or with an empty query, every item matches.
     */
    private java.util.List<int[]> matches() {
        java.util.List<int[]> out = new java.util.ArrayList<>();
        String query = search == null ? "" : search.getValue().toLowerCase(java.util.Locale.ROOT).trim();
        java.util.List<net.minecraft.world.item.ItemStack> all = CFHudState.bagItems;
        for (int i = 0; i < all.size(); i++) {
            String name = com.calvetra.craftfall.crucible.ItemNaming.decorate(all.get(i)).getString()
                    .toLowerCase(java.util.Locale.ROOT);
            if (query.isEmpty() || name.contains(query)) out.add(new int[]{i});
        }
        return out;
    }

    @Override
    public void render(net.minecraft.client.gui.GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(g, mouseX, mouseY, partialTick);
        // Cleared each frame so the tooltip shows only while the pointer is over a filled row in
        // this frame.
        hovered = net.minecraft.world.item.ItemStack.EMPTY;
        int left = (width - PANEL_W) / 2;
        int top = top();
        int panelH = ROWS * ROW_H + 60;
        g.fill(left, top, left + PANEL_W, top + panelH, 0xE0121216);
        g.fill(left, top, left + PANEL_W, top + 1, 0xFF4A4A58);
        java.util.List<int[]> filtered = matches();
        // Ceiling division, at least one page: 23 matches give (23 + 9) / 10 = 3 pages, and 0
        // matches still give 1.
        int pageCount = Math.max(1, (filtered.size() + ROWS - 1) / ROWS);
        page = Math.max(0, Math.min(page, pageCount - 1));
        int rowsTop = top + 30;
        for (int r = 0; r < ROWS; r++) {
            int at = page * ROWS + r;
            if (at >= filtered.size()) break;
            int bagIndex = filtered.get(at)[0];
            net.minecraft.world.item.ItemStack stack = CFHudState.bagItems.get(bagIndex);
            int y = rowsTop + r * ROW_H;
            boolean rowHover = mouseX >= left + 6 && mouseX < left + PANEL_W - 6
                    && mouseY >= y && mouseY < y + ROW_H;
            g.fill(left + 6, y, left + PANEL_W - 6, y + ROW_H - 2,
                    rowHover ? 0xFF31313A : 0xFF1E1E24);
            g.renderItem(stack, left + 10, y + 1);
            if (rowHover && !stack.isEmpty()) hovered = stack;
            // 0 is loose in the bag, 1 held, 2 worn; stateOf reports 0 for an index with no state
            // entry.
            int state = stateOf(bagIndex);
            int colour = state == 1 ? 0xFFFFD24A : state == 2 ? 0xFF7FE87F : 0xFFE8E8E8;
            String badge = state == 2 ? "worn" : state == 1 ? "held" : "";
            // shorten the name until it fits beside the count and the button
            String name = com.calvetra.craftfall.crucible.ItemNaming.decorate(stack).getString();
            // Each pass swaps two characters for one ellipsis, so the name shrinks by one
            // character, e.g. 9 characters become 8, and it stops at 4 characters even if still
            // too wide.
            int room = 238;
            while (font.width(name) > room && name.length() > 4) {
                name = name.substring(0, name.length() - 2) + "…";
            }
            g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of(name),
                    left + 32, y + 5, colour);
            // mouseClicked builds this same label to find the button's width and position, so the
            // two must change together.
            String text = state == 0
                    ? (stack.getItem() instanceof com.calvetra.craftfall.alchemy.PotionItem ? "Drink" : "Equip")
                    : "Unequip";
            int buttonW = font.width(text) + 10;
            int buttonX = left + PANEL_W - 10 - buttonW;
            String count = "x" + stack.getCount();
            // The count sits 8 px left of the button, and the badge 8 px left of the count.
            int right = buttonX - 8 - font.width(count);
            g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of(count),
                    right, y + 5, 0xFFBFBFBF);
            int tagX = right - 8 - font.width(badge);
            if (!badge.isEmpty()) {
                g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of(badge),
                        tagX, y + 5, colour);
            }
            boolean onButton = mouseX >= buttonX && mouseX < buttonX + buttonW
                    && mouseY >= y + 1 && mouseY < y + ROW_H - 3;
            g.fill(buttonX, y + 1, buttonX + buttonW, y + ROW_H - 3,
                    onButton ? 0xFF4A4A5A : 0xFF32323C);
            g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of(text),
                    buttonX + 5, y + 5, onButton ? 0xFFFFFFFF : 0xFFCFCFCF);
        }
        drawDoll(g, left, top, mouseX, mouseY);
        String pager = (page + 1) + " / " + pageCount;
        g.drawCenteredString(font, com.calvetra.craftfall.client.ui.UiFonts.of(pager),
                left + PANEL_W / 2, top + ROWS * ROW_H + 38, 0xFFBFBFBF);
        // held items and worn accessories against their caps
        String caps = "held " + CFHudState.bagHeld + "/9   accessories "
                + CFHudState.bagAccessoriesUsed + "/8";
        // The pager is centred at PANEL_W / 2, so this is the width from the caps' start at left +
        // 8 to 8 px short of the pager's left edge; the caps text is then cut two characters at a
        // time, with no ellipsis.
        int avail = PANEL_W / 2 - font.width(pager) / 2 - 8 - 8;
        while (font.width(caps) > avail && caps.length() > 4) {
            caps = caps.substring(0, caps.length() - 2);
        }
        g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of(caps),
                left + 8, top + ROWS * ROW_H + 38, 0xFF6A6A6A);
        // render never calls super.render, so the search box, although added as a widget, has to
        // be drawn here; the tooltip comes last so it sits on top.
        search.render(g, mouseX, mouseY, partialTick);
        if (!hovered.isEmpty()) g.renderTooltip(font, hovered, mouseX, mouseY);
    }

    private net.minecraft.world.item.ItemStack hovered = net.minecraft.world.item.ItemStack.EMPTY;

    private static int stateOf(int bagIndex) {
        return bagIndex < CFHudState.bagStates.size() ? CFHudState.bagStates.get(bagIndex) : 0;
    }

    /**
     * Nothing is drawn without a player; the panel is DOLL_W wide, placed 6 px left of the
     * inventory panel, and the model turns to follow the pointer.
     */
    private void drawDoll(net.minecraft.client.gui.GuiGraphics g, int left, int top, int mouseX, int mouseY) {
        if (minecraft == null || minecraft.player == null) return;
        int dollLeft = left - DOLL_W - 6;
        int dollH = 214;
        g.fill(dollLeft, top, dollLeft + DOLL_W, top + dollH, 0xE0121216);
        g.fill(dollLeft, top, dollLeft + DOLL_W, top + 1, 0xFF4A4A58);
        g.drawCenteredString(font, com.calvetra.craftfall.client.ui.UiFonts.of(
                        minecraft.player.getGameProfile().getName()),
                dollLeft + DOLL_W / 2, top + 7, 0xFFE8E8E8);
        net.minecraft.client.gui.screens.inventory.InventoryScreen.renderEntityInInventoryFollowsMouse(
                g, dollLeft + 8, top + 20, dollLeft + DOLL_W - 8,
                top + dollH - 10, 34, 0.0625F, mouseX, mouseY, minecraft.player);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int left = (width - PANEL_W) / 2;
        // This is already the first row's top (top() + 30), the same as rowsTop in render.
        int top = top() + 30;
        java.util.List<int[]> filtered = matches();
        for (int r = 0; r < ROWS; r++) {
            int at = page * ROWS + r;
            // Past the last match there are no more rows, so the click goes to super, which lets
            // the search box take it.
            if (at >= filtered.size()) return super.mouseClicked(mouseX, mouseY, button);
            int y = top + r * ROW_H;
            if (mouseX < left + 6 || mouseX >= left + PANEL_W - 6
                    || mouseY < y || mouseY >= y + ROW_H) continue;
            int bagIndex = filtered.get(at)[0];
            // A right-click on a row is consumed but does nothing.
            if (button == 1) return true;
            String text = stateOf(bagIndex) == 0
                    ? (bagIndex < CFHudState.bagItems.size()
                    && CFHudState.bagItems.get(bagIndex).getItem() instanceof com.calvetra.craftfall.alchemy.PotionItem
                    ? "Drink" : "Equip") : "Unequip";
            int buttonW = font.width(text) + 10;
            int buttonX = left + PANEL_W - 10 - buttonW;
            int action;
            int count;
            // The button acts on one item; a shift-click elsewhere on the row sends count 64 with
            // action 0; a plain click elsewhere is consumed without sending anything.
            if (mouseX >= buttonX && mouseX < buttonX + buttonW) {
                action = 1;   // the button itself acts on one
                count = 1;
            } else if (hasShiftDown()) {
                action = 0;   // shift-click elsewhere on the row moves a stack
                count = 64;
            } else return true;
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.calvetra.craftfall.network.BagActionPayload(bagIndex, count, action));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        // Scrolling down (dy below 0) moves to the next page and up to the previous one, each held
        // within 0 to pageCount - 1.
        int pageCount = Math.max(1, (matches().size() + ROWS - 1) / ROWS);
        if (dy < 0) page = Math.min(pageCount - 1, page + 1);
        else if (dy > 0) page = Math.max(0, page - 1);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the search box has focus every key goes to it, so the arrows move the caret rather
        // than the page.
        if (search.isFocused()) return super.keyPressed(keyCode, scanCode, modifiers);
        // arrow keys turn the page — typing belongs to the search box
        if (keyCode == 263) {
            // This can go below 0 or past the last page; render clamps it before it is used.
            page--;
            return true;
        }
        if (keyCode == 262) {
            page++;
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

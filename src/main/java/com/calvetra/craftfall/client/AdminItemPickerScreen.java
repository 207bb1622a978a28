/*
 * A searchable, paged picker over every item the mod registers: clicking a row passes that row's
 * full id to the callback and then returns to the screen that opened the picker. The list is
 * rebuilt from the registry by matches() on every render, click and scroll, so nothing about the
 * results is cached. The only state kept is the page index. It is reset to zero whenever the
 * search text changes and clamped during each render. Click hit-testing repeats the row geometry
 * that render draws, so the two must change together.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.registry.CFItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The operator's item picker: a searchable list of the mod's items. Clicking a row hands its id
 * back to the panel that opened the picker and returns there.
 */
public class AdminItemPickerScreen extends Screen {

    /**
     * Rows per page. With ROW_H this sets the panel height to ROWS * ROW_H + 60, e.g. 10 * 18 + 60
     * = 240 px.
     */
    private static final int ROWS = 10;
    private static final int ROW_H = 18;
    private static final int PANEL_W = 320;

    private final Screen parent;
    /**
     * Receives the picked item's registry id as text, in namespace:path form.
     */
    private final Consumer<String> onPick;
    private EditBox search;
    private int page = 0;

    /** One listed item: its full id and the stack drawn for it. */
    private record Row(String id, ItemStack stack) {}

    public AdminItemPickerScreen(Screen parent, Consumer<String> onPick) {
        super(Component.literal("Pick an item"));
        this.parent = parent;
        this.onPick = onPick;
    }

    @Override
    protected void init() {
        int left = (width - PANEL_W) / 2;
        search = new EditBox(font, left + 8, top() + 8, PANEL_W - 16, 16, Component.literal("Search"));
        search.setHint(Component.literal("Search").withStyle(ChatFormatting.DARK_GRAY));
        // Any edit to the query jumps back to the first page, so the new results are shown from
        // their start.
        search.setResponder(s -> page = 0);
        addRenderableWidget(search);
        setInitialFocus(search);
    }

    /** Vertically centres a panel of ROWS * ROW_H + 60 px. */
    private int top() {
        return (height - (ROWS * ROW_H + 60)) / 2;
    }

    /** Every mod item in registration order whose id or name contains the query, ignoring case. */
    private List<Row> matches() {
        // Before init runs, search is null and the query is empty, so every item matches.
        String query = search == null ? "" : search.getValue().toLowerCase(Locale.ROOT).trim();
        List<Row> out = new ArrayList<>();
        CFItems.ITEMS.getEntries().forEach(holder -> {
            ItemStack stack = new ItemStack(holder.get());
            String id = holder.getId().toString();
            String name = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
            if (query.isEmpty() || id.contains(query) || name.contains(query)) out.add(new Row(id, stack));
        });
        return out;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        int left = (width - PANEL_W) / 2;
        int top = top();
        int panelH = ROWS * ROW_H + 60;
        g.fill(left, top, left + PANEL_W, top + panelH, 0xE0121216);
        g.fill(left, top, left + PANEL_W, top + 1, 0xFFCF5A5A);
        List<Row> rows = matches();
        // Ceiling division. For example, 23 matches give (23 + 9) / 10 = 3 pages, and zero matches
        // still count as one page, so the clamp below yields page 0.
        int pageCount = Math.max(1, (rows.size() + ROWS - 1) / ROWS);
        // Keeps page in range when the match list has shrunk since the page was last set.
        page = Math.max(0, Math.min(page, pageCount - 1));
        int rowsTop = top + 30;
        for (int r = 0; r < ROWS; r++) {
            int at = page * ROWS + r;
            if (at >= rows.size()) break;
            Row row = rows.get(at);
            int y = rowsTop + r * ROW_H;
            // The hover test uses the full ROW_H height and the 6 px side insets that mouseClicked
            // also uses, while the fill below stops 2 px short to leave a gap between rows.
            boolean over = mouseX >= left + 6 && mouseX < left + PANEL_W - 6
                    && mouseY >= y && mouseY < y + ROW_H;
            g.fill(left + 6, y, left + PANEL_W - 6, y + ROW_H - 2, over ? 0xFF31313A : 0xFF1E1E24);
            g.renderItem(row.stack(), left + 10, y + 1);
            g.drawString(font, UiFonts.of(row.stack().getHoverName().getString()), left + 32, y + 5, 0xFFE8E8E8);
            String id = row.id();
            // The id is right-aligned 10 px inside the panel's right edge.
            g.drawString(font, UiFonts.of(id), left + PANEL_W - 10 - font.width(id), y + 5, 0xFF6A6A6A);
        }
        String pager = rows.isEmpty() ? "No match" : (page + 1) + " / " + pageCount;
        g.drawCenteredString(font, UiFonts.of(pager), left + PANEL_W / 2, top + ROWS * ROW_H + 38, 0xFFBFBFBF);
        search.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int left = (width - PANEL_W) / 2;
        int rowsTop = top() + 30;
        List<Row> rows = matches();
        for (int r = 0; r < ROWS; r++) {
            // This relies on page as last clamped by render or scrolling, so a click maps to the
            // row drawn under the cursor.
            int at = page * ROWS + r;
            if (at >= rows.size()) break;
            int y = rowsTop + r * ROW_H;
            if (mouseX < left + 6 || mouseX >= left + PANEL_W - 6 || mouseY < y || mouseY >= y + ROW_H) continue;
            onPick.accept(rows.get(at).id());
            onClose();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        // Scrolling down (negative dy) moves to the next page and scrolling up to the previous
        // one, bounded to 0..pageCount-1. The scroll is always reported as handled.
        int pageCount = Math.max(1, (matches().size() + ROWS - 1) / ROWS);
        if (dy < 0) page = Math.min(pageCount - 1, page + 1);
        else if (dy > 0) page = Math.max(0, page - 1);
        return true;
    }

    @Override
    public void onClose() {
        // Back to the panel that opened the picker, picked or not.
        if (minecraft != null) minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the picker is open.
        return false;
    }
}

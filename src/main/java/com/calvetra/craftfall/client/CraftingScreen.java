/*
 * Builds the client crafting sheet: a header with a title, the player's cash, a quantity selector
 * and wrapped category tabs, above a scrolling list of the active category's recipes that the
 * player is allowed to see. Layout is recomputed from the window size on each call through the
 * small geometry helpers, and drawing and click handling repeat the same formulas so hit areas
 * match what is drawn. Opening sends a sync request (recipe index -1) and, during the tutorial, a
 * progress notice. Left-clicking a row sends a craft request with the chosen quantity, and
 * right-clicking toggles a pin. The active category, the scroll offset and the quantity and typing
 * fields persist across frames.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.tutorial.TutorialClient;
import com.calvetra.craftfall.client.tutorial.TutorialOverlay;
import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.craft.CFRecipe;
import com.calvetra.craftfall.craft.CFRecipes;
import com.calvetra.craftfall.craft.RecipeUnlocks;
import com.calvetra.craftfall.network.CraftRequestPayload;
import com.calvetra.craftfall.network.TutorialProgressPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Crafting menu: a tabbed recipe list showing each output item (rendered icon + its name) with its price as
 * secondary info, plus a quantity selector. Hover a row for a tooltip detailing the requirements. When the active
 * category still hides recipes, a "Craft your best to discover more..." line points players at progression.
 */
public class CraftingScreen extends Screen {
    /**
     * Design size of the sheet in pixels; it goes through ScreenFit before use, so layout code
     * reads panelW() and panelH() rather than these values directly.
     */
    private static final int PANEL_W = 340, PANEL_H = 232;
    /**
     * Height of one recipe row; row positions, hit tests, the scrollbar track and the teaser line
     * all step by this value.
     */
    private static final int ROW_H = 26;
    private static final int TAB_H = 15;
    private static final int PAD = 8;
    /**
     * Drawn in the 4-pixel column that rows leave free on their right, since rows end at panelW -
     * PAD - 4.
     */
    private static final int SCROLLBAR_W = 4;

    // Soft modern palette (ARGB).
    private static final int BG = 0xE6121218, BG_HEADER = 0xF01A1A22;
    private static final int ROW_ODD = 0x40202029, ROW_HOVER = 0x802E2E3C;
    private static final int TAB_ON = 0xFF3A3A4A, TAB_OFF = 0xFF1E1E27;
    private static final int ACCENT = 0xFFE8C447;

    /**
     * Read once when the screen is built; tab index i maps to categories.get(i) in drawing,
     * clicking and the tutorial spotlight.
     */
    private final List<String> categories = CFRecipes.categories();
    /**
     * Empty string when there are no categories; then no recipe matches, and the list shows its
     * empty message.
     */
    private String activeCategory;
    /**
     * Index into visibleRecipes() of the first drawn row; drawRows and mouseScrolled both clamp it
     * to 0..size-rows.
     */
    private int scroll = 0;
    /**
     * Upper bound for quantity, applied by typing, by the plus button, and as the fallback when
     * typed digits overflow an int.
     */
    private static final int MAX_TYPED = 1_000_000_000;
    /**
     * Kept within 1..MAX_TYPED by every path that changes it.
     */
    private int quantity = 1;                               // quantity sent with each craft request
    private boolean typing = false;                         // quantity field being typed into
    /**
     * Digits entered so far while typing, at most ten and digits only (see charTyped); cleared on
     * commit or Esc.
     */
    private String typed = "";

    public CraftingScreen() {
        super(Component.literal("Craftfall Crafting"));
        this.activeCategory = categories.isEmpty() ? "" : categories.get(0);
        // Reports that the menu was opened each time an instance is constructed while the tutorial
        // is active.
        if (TutorialClient.active()) {
            PacketDistributor.sendToServer(new TutorialProgressPayload(TutorialProgressPayload.CRAFTING_OPENED));
        }
    }

    private int panelW() { return ScreenFit.width(PANEL_W); }
    /** Interior panel height below the sheet header; clamps CONTENT so it fits the window. */
    private int panelH() { return ScreenFit.height(PANEL_H + headerH()) - headerH(); }
    /**
     * Centres the sheet horizontally; top() does the same vertically, using the header height plus
     * the list height.
     */
    private int left() { return (this.width - panelW()) / 2; }
    /** Tabs wrap onto multiple rows so every category fits the panel width. */
    private int tabRows() { return Math.max(1, (int) Math.ceil(categories.size() / (double) tabsPerRow())); }
    /**
     * Each tab gets about 62 pixels; e.g. a 340-wide panel gives (340 - 16) / 62 = 5 tabs per row,
     * so 7 categories wrap onto ceil(7/5) = 2 rows.
     */
    private int tabsPerRow() { return Math.max(1, (panelW() - PAD * 2) / 62); }
    /**
     * 18 pixels for the title line, then TAB_H plus a 2-pixel gap for each tab row, then 4 pixels;
     * with 2 tab rows that is 18 + 34 + 4 = 56.
     */
    private int headerH() { return 18 + tabRows() * (TAB_H + 2) + 4; }
    private int top() { return (this.height - (panelH() + headerH())) / 2; }
    /**
     * First y of the list area; rows start PAD - 4 = 4 pixels below it.
     */
    private int listTop() { return top() + headerH(); }

    // [x, y, w, h] rects for the quantity selector: [0]=minus, [1]=count box, [2]=plus, in the title gap.
    private int[] qtyRect(int part) {
        // All three parts share one 12-pixel-high strip 4 pixels below the sheet top, level with
        // the title text.
        int h = 12, y = top() + 4;
        int total = 12 + 54 + 12, startX = left() + panelW() / 2 - total / 2;
        int w = part == 1 ? 54 : 12;
        // The minus button sits at startX, the count box 13 pixels later (12 wide plus a 1-pixel
        // gap), and the plus button 13 + 55 later, so single-pixel gaps separate the parts.
        int x = part == 0 ? startX : (part == 1 ? startX + 13 : startX + 13 + 55);
        return new int[]{x, y, w, h};
    }

    private static boolean hit(int[] r, double mx, double my) {
        // Half-open test: the left and top edges count as inside, but the right and bottom edges
        // do not.
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    /**
     * Finishes an edit: an empty entry keeps the old quantity; otherwise the parsed number is
     * clamped to 1..MAX_TYPED.
     */
    private void commitTyping() {
        if (!typing) return;
        typing = false;
        // Ten digits can exceed an int (e.g. 9999999999), which makes parseInt throw; that case
        // sets quantity to MAX_TYPED instead.
        try { quantity = typed.isEmpty() ? quantity : Math.max(1, Math.min(MAX_TYPED, Integer.parseInt(typed))); }
        catch (NumberFormatException e) { quantity = MAX_TYPED; }
        typed = "";
    }

    private void renderQuantity(GuiGraphics g, int mouseX, int mouseY) {
        int[] minus = qtyRect(0), box = qtyRect(1), plus = qtyRect(2);
        // Each part lights up in the active-tab colour while the mouse is over it.
        for (int[] r : new int[][]{minus, box, plus}) {
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hit(r, mouseX, mouseY) ? TAB_ON : 0xFF23232C);
        }
        g.drawString(font, UiFonts.of("<"), minus[0] + 4, minus[1] + 2, 0xFFD8D8E0, false);
        g.drawString(font, UiFonts.of(">"), plus[0] + 4, plus[1] + 2, 0xFFD8D8E0, false);
        // While typing, this shows the digits with a trailing cursor, e.g. "42_x"; otherwise it
        // shows the current quantity, e.g. "3x".
        String shown = (typing ? (typed.isEmpty() ? "" : typed) + "_" : String.valueOf(quantity)) + "x";
        while (font.width(shown) > box[2] - 6 && shown.length() > 2) shown = shown.substring(1);
        // Leading characters that did not fit the box minus 6 pixels were dropped just above,
        // keeping at least two, so the tail with the cursor and "x" stays visible; the text is
        // then centred in the box.
        g.drawString(font, UiFonts.of(shown), box[0] + (box[2] - font.width(shown)) / 2, box[1] + 2, typing ? ACCENT : 0xFFD8D8E0, false);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Enter, keypad Enter (335), Esc and Backspace are consumed only while typing; other keys,
        // and these keys when not typing, go to the default Screen handling.
        if (typing) {
            if (key == 257 || key == 335) { commitTyping(); return true; }   // ENTER
            if (key == 256) { typing = false; typed = ""; return true; }     // ESC cancels typing (not the screen)
            if (key == 259) { if (!typed.isEmpty()) typed = typed.substring(0, typed.length() - 1); return true; } // BACKSPACE
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean charTyped(char c, int mods) {
        // Only digits enter the field, and digits beyond ten characters are swallowed rather than
        // passed on.
        if (typing && c >= '0' && c <= '9') { if (typed.length() < 10) typed += c; return true; }
        return super.charTyped(c, mods);
    }

    /**
     * Counts whole rows that fit below the list top, e.g. (232 - 8) / 26 = 8 rows for a 232-pixel
     * list area.
     */
    private int visibleRows() { return (panelH() - PAD) / ROW_H; }

    /**
     * Returns indices into CFRecipes.ALL in list order, keeping recipes of the active category
     * that RecipeUnlocks.visible allows for the discovered gear; callers map a row position to a
     * recipe through this list.
     */
    private List<Integer> visibleRecipes() {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < CFRecipes.ALL.size(); i++) {
            if (CFRecipes.ALL.get(i).category().equals(activeCategory)
                    && RecipeUnlocks.visible(i, CFHudState.discoveredGear)) out.add(i);
        }
        return out;
    }

    /** True if the active category still hides some parts (drives the pull-forward teaser line). */
    private boolean hasHidden() {
        // Uses the same filter as visibleRecipes with the visibility test negated, and stops at
        // the first hidden match.
        for (int i = 0; i < CFRecipes.ALL.size(); i++) {
            if (CFRecipes.ALL.get(i).category().equals(activeCategory)
                    && !RecipeUnlocks.visible(i, CFHudState.discoveredGear)) return true;
        }
        return false;
    }

    @Override
    protected void init() {
        // Runs on every (re)initialisation of the screen, so the sync request below is sent again
        // on each window resize, as well as on opening.
        super.init();
        // Recipe index -1 asks the server for a sync rather than a craft.
        PacketDistributor.sendToServer(new CraftRequestPayload(-1, 1));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Drawn back to front: the background, a 1-pixel black border, the header and body fills,
        // then the accent line along the top edge.
        this.renderBackground(g, mouseX, mouseY, partial);
        int x = left(), y = top(), totalH = panelH() + headerH();

        g.fill(x - 1, y - 1, x + panelW() + 1, y + totalH + 1, 0xFF000000);
        g.fill(x, y, x + panelW(), y + headerH(), BG_HEADER);
        g.fill(x, y + headerH(), x + panelW(), y + totalH, BG);
        g.fill(x, y, x + panelW(), y + 1, ACCENT);

        g.drawString(font, UiFonts.of("Crafting"), x + PAD, y + 5, ACCENT, false);
        g.drawString(font, UiFonts.of("right-click: pin"), x + PAD + font.width("Crafting") + 8, y + 5, 0xFF5A5A64, false);
        // Cash is read from CFHudState every frame, so it updates while the screen is open; it is
        // right-aligned PAD pixels from the panel edge.
        String cash = "$ " + CFHudState.cash;
        g.drawString(font, UiFonts.of(cash), x + panelW() - PAD - font.width(cash), y + 5, 0xFFB8A050, false);

        drawTabs(g, x, y, mouseX, mouseY);
        drawRows(g, x, mouseX, mouseY);
        drawHoverTooltip(g, x, mouseX, mouseY);     // rich per-item tooltip for the hovered recipe
        renderQuantity(g, mouseX, mouseY);

        // During the tutorial, spotlight the next tab to visit and show the tutorial overlay.
        if (TutorialClient.onStep(7)) {
            // Step 7 of the tutorial highlights the tab at index tabsSeen(); once every tab has
            // been seen, no spotlight is set but the overlay still renders.
            int[] tab = tutorialTabRect();
            if (tab != null) {
                TutorialClient.spotlight(tab[0], tab[1], tab[2], tab[3]);
            }
            TutorialOverlay.render(g, this.width, this.height);
        }
    }

    /** [x, y, w, h] of the next tab the tutorial wants visited, or null once every tab has been seen. */
    private int[] tutorialTabRect() {
        int seen = TutorialClient.tabsSeen();
        // Tabs are marked seen only in order, so the count of seen tabs is also the index of the
        // next one.
        if (seen >= categories.size()) return null;
        int per = tabsPerRow(), tabW = (panelW() - PAD * 2) / per;
        // Uses the same grid arithmetic as drawTabs, e.g. with 5 tabs per row the seventh tab
        // (seen = 6) is at column 1, row 1.
        int x = this.left() + PAD + (seen % per) * tabW;
        int y = this.top() + 18 + (seen / per) * (TAB_H + 2);
        return new int[]{x, y, tabW - 2, TAB_H};
    }

    private void drawTabs(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        // The inner panel width is split evenly between the tabs of a row, and each tab leaves a
        // 2-pixel gap on its right.
        int per = tabsPerRow(), tabW = (panelW() - PAD * 2) / per;
        for (int i = 0; i < categories.size(); i++) {
            String cat = categories.get(i);
            int col = i % per, row = i / per;
            int tx = x + PAD + col * tabW, ty = y + 18 + row * (TAB_H + 2);
            boolean active = cat.equals(activeCategory);
            boolean hover = mouseX >= tx && mouseX < tx + tabW - 2 && mouseY >= ty && mouseY < ty + TAB_H;
            g.fill(tx, ty, tx + tabW - 2, ty + TAB_H, active ? TAB_ON : (hover ? ROW_HOVER : TAB_OFF));
            // The active tab gets an accent underline on its bottom pixel row.
            if (active) g.fill(tx, ty + TAB_H - 1, tx + tabW - 2, ty + TAB_H, ACCENT);
            // Labels are trimmed to 8 pixels less than the slot width and centred within the tab.
            String label = trim(cat, tabW - 8);
            g.drawString(font, UiFonts.of(label), tx + (tabW - 2) / 2 - font.width(label) / 2, ty + 4, active ? 0xFFFFFFFF : 0xFF9A9AA8, false);
        }
    }

    private void drawRows(GuiGraphics g, int x, int mouseX, int mouseY) {
        List<Integer> vis = visibleRecipes();
        int listTop = listTop(), rows = visibleRows();
        // With 20 recipes and 8 rows, maxScroll is 12; clamping here corrects a scroll left too
        // large after the visible list shrinks or the window gets smaller.
        int maxScroll = Math.max(0, vis.size() - rows);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        for (int slot = 0; slot < rows; slot++) {
            int idx = scroll + slot;
            if (idx >= vis.size()) break;
            // recipeIndex is the position in CFRecipes.ALL, whereas idx is only the position in
            // the filtered list.
            int recipeIndex = vis.get(idx);
            CFRecipe r = CFRecipes.ALL.get(recipeIndex);
            int ry = listTop + PAD - 4 + slot * ROW_H;
            // The row hit area runs from PAD to the scrollbar column, and its right edge is
            // inclusive here, unlike the tab test.
            boolean hover = mouseX >= x + PAD && mouseX <= x + panelW() - PAD - 4 && mouseY >= ry && mouseY < ry + ROW_H;
            boolean affordable = affordable(r);

            // Hover takes priority over the stripe; rows not hovered at an even list index get the
            // faint stripe, so stripes stay with their recipe while scrolling.
            if (hover) g.fill(x + PAD, ry, x + panelW() - PAD - 4, ry + ROW_H - 1, ROW_HOVER);
            else if (idx % 2 == 0) g.fill(x + PAD, ry, x + panelW() - PAD - 4, ry + ROW_H - 1, ROW_ODD);

            // A fresh stack is built for each row on every frame from the recipe's output item and
            // count.
            ItemStack out = new ItemStack(r.output().get(), r.outputCount());
            g.renderItem(out, x + PAD + 3, ry + 4);

            // Name on top, price under it - wide rows so nothing overlaps.
            g.drawString(font, UiFonts.of(trim(out.getHoverName().getString(), panelW() - 70)), x + PAD + 24, ry + 3, affordable ? 0xFFE8E8EE : 0xFF74747E, false);
            // The price line turns green or red from the affordable() preview, which checks
            // materials as well as cash.
            g.drawString(font, UiFonts.of(trim(costText(r), panelW() - 60)), x + PAD + 24, ry + 14, affordable ? 0xFF83C878 : 0xFFA85F58, false);

            if (RecipePins.isPinned(r)) {
                String pin = "PINNED";
                // Right-aligned inside the row, clear of the scrollbar column.
                g.drawString(font, UiFonts.of(pin), x + panelW() - PAD - 4 - 4 - font.width(pin), ry + 3, ACCENT, false);
            }
        }
        // Scrollbar (only when the list overflows).
        if (maxScroll > 0) {
            int trackX = x + panelW() - PAD - 4, trackTop = listTop + PAD - 4, trackH = rows * ROW_H;
            g.fill(trackX, trackTop, trackX + SCROLLBAR_W, trackTop + trackH, 0x40FFFFFF);
            // Thumb length follows the visible fraction, with a 12-pixel minimum; e.g. 8 rows of
            // 20 recipes on a 208-pixel track give 208 * 8 / 20 = 83, and scroll 6 of 12 puts the
            // thumb (208 - 83) * 6 / 12 = 62 pixels down.
            int thumbH = Math.max(12, trackH * rows / vis.size());
            int thumbY = trackTop + (trackH - thumbH) * scroll / maxScroll;
            g.fill(trackX, thumbY, trackX + SCROLLBAR_W, thumbY + thumbH, ACCENT);
        }
        if (vis.isEmpty()) {
            g.drawString(font, UiFonts.of("Nothing here yet."), x + PAD + 4, listTop + 12, 0xFF74747E, false);
        }
        // Pull-forward teaser: progression-locked parts are hidden, so nudge players toward discovering them.
        if (hasHidden()) {
            // Places the teaser just below the last drawn row; the check below draws it only if
            // that point is more than 10 pixels above the panel bottom.
            int shownRows = Math.min(rows, vis.size() - scroll);
            int ty = listTop + Math.max(0, shownRows) * ROW_H + PAD - 4;
            if (ty < listTop + panelH() - 10) {
                g.drawString(font, UiFonts.of("Craft your best to discover more..."), x + PAD + 4, ty, 0xFF5A5A64, false);
            }
        }
    }

    /**
     * Hover tooltip for the hovered row: the output item's tooltip lines plus a "Requires" section (cash cost and
     * each material's have/need).
     */
    private void drawHoverTooltip(GuiGraphics g, int x, int mouseX, int mouseY) {
        // Repeats drawRows' row geometry and hover test, so the tooltip belongs to the row drawn
        // as hovered; only the first hovered row is handled.
        List<Integer> vis = visibleRecipes();
        int listTop = listTop();
        for (int slot = 0; slot < visibleRows(); slot++) {
            int idx = scroll + slot;
            if (idx >= vis.size()) break;
            int ry = listTop + PAD - 4 + slot * ROW_H;
            boolean hover = mouseX >= x + PAD && mouseX <= x + panelW() - PAD - 4 && mouseY >= ry && mouseY < ry + ROW_H;
            if (!hover) continue;
            CFRecipe r = CFRecipes.ALL.get(vis.get(idx));
            ItemStack out = new ItemStack(r.output().get(), r.outputCount());

            List<Component> lines = new ArrayList<>();
            // The name is re-added in white in place of the item's own first tooltip line.
            lines.add(out.getHoverName().copy().withStyle(ChatFormatting.WHITE));
            List<Component> itemLines = out.getTooltipLines(
                    Item.TooltipContext.EMPTY, minecraft.player,
                    minecraft.options.advancedItemTooltips ? TooltipFlag.Default.ADVANCED : TooltipFlag.Default.NORMAL);
            for (int i = 1; i < itemLines.size(); i++) lines.add(itemLines.get(i)); // skip the vanilla name line

            lines.add(Component.empty());
            lines.add(Component.literal("Requires").withStyle(ChatFormatting.GOLD));
            // The cash line appears only for recipes with a positive cash cost, and is green when
            // the shown cash covers it.
            if (r.cashCost() > 0) {
                boolean ok = CFHudState.cash >= r.cashCost();
                lines.add(Component.literal("  " + CFHudState.cash + " / " + r.cashCost() + "  cash")
                        .withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.RED));
            }
            for (CFRecipe.Ingredient in : r.inputs()) {
                // Material counts come from MaterialClient for the local player; with no player,
                // each count reads 0 and every line is red.
                int have = minecraft.player == null ? 0
                        : MaterialClient.count(minecraft.player, in.item().get());
                boolean ok = have >= in.count();
                lines.add(Component.literal("  " + have + " / " + in.count() + "  " + in.item().get().getDescription().getString())
                        .withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.RED));
            }
            g.renderComponentTooltip(this.font, lines, mouseX, mouseY);
            // Stops after drawing one tooltip.
            return;
        }
    }

    /**
     * Builds a short summary for the row, e.g. cash 50 and two inputs give "$50  2 materials
     * (hover for detail)"; without a cash cost, the dollar part is left out.
     */
    private String costText(CFRecipe r) {
        StringBuilder sb = new StringBuilder();
        if (r.cashCost() > 0) sb.append('$').append(r.cashCost()).append("  ");
        sb.append(r.inputs().size()).append(r.inputs().size() == 1 ? " material" : " materials");
        sb.append("   (hover for detail)");
        return sb.toString();
    }

    /**
     * Shortens text to maxWidth pixels by adding characters while the prefix plus "..." still
     * fits; text that already fits is returned unchanged.
     */
    private String trim(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (font.width(sb.toString() + c + "...") > maxWidth) break;
            sb.append(c);
        }
        return sb + "...";
    }

    /** Client-side affordability preview. */
    private boolean affordable(CFRecipe r) {
        // Without a client or player, the row is drawn as unaffordable.
        if (minecraft == null || minecraft.player == null) return false;
        if (CFHudState.cash < r.cashCost()) return false;
        for (CFRecipe.Ingredient in : r.inputs()) {
            if (MaterialClient.count(minecraft.player, in.item().get()) < in.count()) return false;
        }
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = left(), y = top();

        // Quantity selector controls.
        int[] minus = qtyRect(0), box = qtyRect(1), plus = qtyRect(2);
        // Each quantity button first commits any pending typed value, so the step applies to the
        // typed number.
        if (hit(minus, mouseX, mouseY)) { commitTyping(); quantity = Math.max(1, quantity - 1); return true; }
        if (hit(plus, mouseX, mouseY)) { commitTyping(); quantity = Math.min(MAX_TYPED, quantity + 1); return true; }
        // Clicking the box starts a fresh entry; the old quantity stays in force until Enter or
        // another commit.
        if (hit(box, mouseX, mouseY)) { typing = true; typed = ""; return true; }
        // A click anywhere else ends typing but still falls through to the tab and row handling
        // below.
        if (typing) commitTyping();

        // Tabs (hit-test matches drawTabs' multi-row layout).
        int per = tabsPerRow(), tabW = (panelW() - PAD * 2) / per;
        for (int i = 0; i < categories.size(); i++) {
            int tx = x + PAD + (i % per) * tabW, ty = y + 18 + (i / per) * (TAB_H + 2);
            // Selecting a tab resets the scroll to the top of the new list.
            if (mouseX >= tx && mouseX < tx + tabW - 2 && mouseY >= ty && mouseY < ty + TAB_H) {
                activeCategory = categories.get(i);
                scroll = 0;
                // Tutorial order: only tapping the next not-yet-visited tab marks it seen.
                if (TutorialClient.active() && i == TutorialClient.tabsSeen()) {
                    TutorialClient.noteTabSeen();
                }
                return true;
            }
        }

        List<Integer> vis = visibleRecipes();
        int listTop = listTop();
        for (int slot = 0; slot < visibleRows(); slot++) {
            int idx = scroll + slot;
            if (idx >= vis.size()) break;
            int ry = listTop + PAD - 4 + slot * ROW_H;
            if (mouseX >= x + PAD && mouseX <= x + panelW() - PAD - 4 && mouseY >= ry && mouseY < ry + ROW_H) {
                if (button == 1) {                            // right-click pins/unpins the recipe
                    CFRecipe r = CFRecipes.ALL.get(vis.get(idx));
                    // A false result from toggle triggers the pin-limit message, shown in the
                    // action bar because of the true flag.
                    if (!RecipePins.toggle(r) && minecraft != null && minecraft.player != null) {
                        minecraft.player.displayClientMessage(Component.literal("You can pin at most 4 recipes.")
                                .withStyle(ChatFormatting.RED), true);
                    }
                } else {                                      // other clicks craft
                    // Sends the global recipe index and the current quantity; the quantity is left
                    // unchanged afterwards.
                    PacketDistributor.sendToServer(new CraftRequestPayload(vis.get(idx), quantity));
                }
                return true;
            }
        }
        // Clicks outside the controls, tabs and rows go to the default Screen handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        int max = Math.max(0, visibleRecipes().size() - visibleRows());
        // Moves one row per scroll event, whatever the size of the delta; scrolling up (positive
        // dy) lowers the offset toward the first recipe.
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(dy)));
        return true;
    }

    /** Not a pause menu: the game keeps running while it is open. */
    @Override
    public boolean isPauseScreen() { return false; }
}

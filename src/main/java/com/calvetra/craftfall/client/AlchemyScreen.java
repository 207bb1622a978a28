package com.calvetra.craftfall.client;

import com.calvetra.craftfall.alchemy.Ingredients;
import com.calvetra.craftfall.alchemy.PotionData;
import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.network.AlchemyActionPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Brewing UI. A learned-recipe book with search and click-to-brew sits left of the panel in every
 * mode. MAIN shows a BREW button; PICK fills two slots from the bag's materials and potions and brews
 * them; RESULT shows the outcome with TAKE / KEEP BREWING. The mouse wheel scrolls the book or the
 * ingredient list.
 */
public class AlchemyScreen extends Screen {
    private enum Mode { MAIN, PICK, RESULT }

    private static final int PANEL_W = 340, PANEL_H = 236, ROW_H = 18;
    private static final int BOOK_W = 150, BOOK_GAP = 6;

    /** One slot's selection: a material or a saved potion recipe, with its icon and total count. */
    private record Choice(String key, ItemStack icon, long count) {}

    private Mode mode = Mode.MAIN;
    private Choice slotA, slotB;
    private ItemStack result = ItemStack.EMPTY;
    private int scroll = 0;
    private boolean waiting = false;
    private long waitingSince = 0;

    /** Synced recipe book: learned recipes, the pinned ones, and a recipe->preview cache. */
    private static List<String> book = List.of();
    private static Set<String> pinned = Set.of();
    private static final java.util.Map<String, ItemStack> PREVIEWS = new java.util.HashMap<>();

    private EditBox search;
    private int bookScroll = 0;
    private static final int BTN_W = 12; // pin / forget click boxes on each row's right

    public AlchemyScreen() { super(Component.literal("Alchemy")); }

    /** Receive the learned recipes from the server; the first {@code pinnedCount} of them are the
     *  pinned ones. */
    public static void receiveBook(List<String> recipes, int pinnedCount) {
        book = List.copyOf(recipes);
        // Clamp so a negative count pins nothing and an oversized one pins the whole book, e.g.
        // pinnedCount 5 with 3 recipes pins all 3; subList would throw otherwise.
        int n = Math.max(0, Math.min(pinnedCount, book.size()));
        pinned = Set.copyOf(book.subList(0, n));
        // Previews are keyed by recipe string, so they are rebuilt after every sync and the cache
        // only ever holds recipes from the current book.
        PREVIEWS.clear();
    }

    @Override protected void init() {
        int bx = bookLeft();
        search = new EditBox(font, bx + 4, bookTop() + 4, BOOK_W - 8, 14, Component.literal("Search"));
        search.setHint(Component.literal("Search").withStyle(ChatFormatting.DARK_GRAY));
        // A new filter can leave fewer rows, so the list jumps back to the top on every edit.
        search.setResponder(v -> bookScroll = 0);
        addRenderableWidget(search);
        // Ask the server for the current learned book on open.
        PacketDistributor.sendToServer(new AlchemyActionPayload(0, "", ""));
    }

    private int bookLeft() { return left() - BOOK_GAP - BOOK_W; }
    private int bookTop() { return top() + 20; }
    private int bookH() { return PANEL_H - 20; }                 // panel height below the title
    private int bookListTop() { return bookTop() + 22; }         // below the search box
    /**
     * With PANEL_H 236 this is (216 - 26) / 18 = 10 visible book rows.
     */
    private int bookRows() { return (bookH() - 26) / ROW_H; }

    /** Preview (the potion/component item) for a recipe, cached. */
    private static ItemStack preview(String recipe) {
        return PREVIEWS.computeIfAbsent(recipe, r -> {
            var res = com.calvetra.craftfall.alchemy.Brewing.replay(r);
            return res.potion() == null ? ItemStack.EMPTY : res.potion().toStack();
        });
    }

    /** The learned book filtered by the search text (matching the preview's name). */
    private List<String> bookMatches() {
        // search is null until init() runs, so an empty query (match everything) is used then.
        String q = search == null ? "" : search.getValue().toLowerCase(Locale.ROOT).trim();
        List<String> out = new ArrayList<>();
        for (String r : book) {
            ItemStack st = preview(r);
            // Recipes whose replay yields no potion are hidden; mouseClicked indexes this same
            // filtered list, so drawn rows and click targets stay aligned.
            if (st.isEmpty()) continue;
            if (!q.isEmpty() && !st.getHoverName().getString().toLowerCase(Locale.ROOT).contains(q)) continue;
            out.add(r);
        }
        return out;
    }

    /** True if the bag holds every leaf this recipe needs (by raw counts). */
    private static boolean canAfford(String recipe) {
        for (var e : com.calvetra.craftfall.alchemy.Brewing.leafCounts(recipe).entrySet()) {
            // Leaf names carry no namespace; the material map is keyed by full "craftfall:" ids.
            Long have = CFHudState.materials.get("craftfall:" + e.getKey());
            // A leaf missing from the map counts as zero, so the recipe is unaffordable.
            if (have == null || have < e.getValue()) return false;
        }
        return true;
    }

    /** Hover tooltip for a recipe: the potion item effects + the leaf cost (insufficient leaves red). */
    private List<Component> bookTooltip(String recipe) {
        List<Component> lines = new ArrayList<>(
                minecraft == null ? List.<Component>of()
                        : preview(recipe).getTooltipLines(net.minecraft.world.item.Item.TooltipContext.EMPTY,
                                minecraft.player, TooltipFlag.Default.NORMAL));
        for (var e : com.calvetra.craftfall.alchemy.Brewing.leafCounts(recipe).entrySet()) {
            String id = "craftfall:" + e.getKey();
            Long have = CFHudState.materials.get(id);
            net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.tryParse(id);
            // An unparseable id falls back to the bare leaf name for the cost line.
            String name = rl == null ? e.getKey()
                    : new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.get(rl)).getHoverName().getString();
            boolean ok = have != null && have >= e.getValue();
            lines.add(Component.literal(e.getValue() + "x " + name).withStyle(ok ? ChatFormatting.GRAY : ChatFormatting.RED));
        }
        return lines;
    }

    // Per-row pin (◇/◆) and forget (x) buttons on the book rows' right edge.
    private int[] pinRect(int ry) { return new int[]{ bookLeft() + BOOK_W - 2 - 24 - 4, ry + 3, BTN_W, 11 }; }
    private int[] forgetRect(int ry) { return new int[]{ bookLeft() + BOOK_W - 2 - BTN_W - 2, ry + 3, BTN_W, 11 }; }

    private static boolean inRect(int[] r, double mx, double my) {
        // Half-open on the right and bottom, so adjacent boxes never both claim the same pixel.
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    private void drawRowButton(GuiGraphics g, int[] r, int mx, int my, String glyph, int colour) {
        boolean hot = inRect(r, mx, my);
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hot ? 0xFF3A3A46 : 0xFF23232B);
        g.drawCenteredString(font, UiFonts.of(glyph), r[0] + r[2] / 2, r[1] + 2, hot ? colour : 0xFF9A9AA2);
    }

    /** Draws the learned book + search on its left; returns the recipe hovered this frame (if any)
     *  so the caller can render its tooltip last (on top). */
    private String renderBook(GuiGraphics g, int mx, int my) {
        int x = bookLeft(), y = bookTop();
        g.fill(x - 1, y - 1, x + BOOK_W + 1, y + bookH() + 1, 0xFF000000);
        g.fill(x, y, x + BOOK_W, y + bookH(), 0xE6121218);
        g.fill(x, y, x + BOOK_W, y + 1, 0xFFB07CE8);

        List<String> rows = bookMatches();
        // Clamped every frame because a sync or a new filter can shrink the list below the current
        // offset; mouseScrolled only clamps the lower bound.
        bookScroll = Math.max(0, Math.min(bookScroll, Math.max(0, rows.size() - bookRows())));
        String hovered = null;
        for (int r = 0; r < bookRows(); r++) {
            int idx = bookScroll + r;
            if (idx >= rows.size()) break;
            String recipe = rows.get(idx);
            ItemStack st = preview(recipe);
            int ry = bookListTop() + r * ROW_H;
            boolean over = mx >= x + 2 && mx < x + BOOK_W - 2 && my >= ry && my < ry + ROW_H;
            boolean afford = canAfford(recipe);
            g.fill(x + 2, ry, x + BOOK_W - 2, ry + ROW_H - 1,
                    over ? 0xFF31313A : (idx % 2 == 0 ? 0x40202029 : 0));
            g.renderItem(st, x + 4, ry + 1);
            // Truncate the name to fit the row, leaving room for the buttons.
            String full = st.getHoverName().getString();
            String name = full;
            // 124 px for the name, minus 28 while hovered to clear both buttons, minus 8 for the
            // pinned marker.
            int room = BOOK_W - 26 - (over ? 28 : 0) - (pinned.contains(recipe) ? 8 : 0);
            while (font.width(name) > room && name.length() > 4) name = name.substring(0, name.length() - 2) + "\u2026";
            int nameX = x + 22;
            if (pinned.contains(recipe)) { // mark the pinned recipes
                g.drawString(font, UiFonts.of("\u25C6"), nameX, ry + 5, 0xFFE8C447, false);
                nameX += 8;
            }
            g.drawString(font, UiFonts.of(name), nameX, ry + 5, afford ? 0xFFE6E6EC : 0xFF6A6A6A, false);
            if (over) {
                hovered = recipe;
                drawRowButton(g, pinRect(ry), mx, my, pinned.contains(recipe) ? "\u25C6" : "\u25C7", 0xFFE8C447);
                drawRowButton(g, forgetRect(ry), mx, my, "x", 0xFFE87F7F);
            }
        }
        // Returned rather than drawn so the tooltip goes on after the widgets and stays on top.
        return hovered;
    }

    public static void receiveResult(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        // A result that arrives after this screen was closed or replaced is dropped.
        if (mc.screen instanceof AlchemyScreen s) {
            s.result = stack;
            s.mode = Mode.RESULT;
            s.waiting = false;
            // Both slots are cleared so KEEP BREWING starts from a fresh pick.
            s.slotA = null;
            s.slotB = null;
        }
    }

    private int left() { return (width - PANEL_W) / 2; }
    private int top() { return (height - PANEL_H) / 2; }

    /** Selectable materials (qty>0) + saved potion recipes (by recipe key, summed). */
    private List<Choice> choices() {
        List<Choice> out = new ArrayList<>();
        for (var e : CFHudState.materials.entrySet()) {
            if (e.getValue() <= 0) continue;
            // Only materials known as ingredients are offered.
            if (!Ingredients.has(Ingredients.pathOf(e.getKey()))) continue;
            ResourceLocation id = ResourceLocation.tryParse(e.getKey());
            if (id == null) continue;
            Item item = BuiltInRegistries.ITEM.get(id);
            // The "m:" and "p:" prefixes tell the server whether a slot key is a material id or a
            // potion recipe.
            out.add(new Choice("m:" + e.getKey(), new ItemStack(item), e.getValue()));
        }
        // Insertion order keeps bag order; stacks with the same recipe merge into one row with
        // summed count, the icon being the last such stack.
        java.util.Map<String, Choice> potions = new java.util.LinkedHashMap<>();
        for (ItemStack s : CFHudState.bagItems) {
            String recipe = PotionData.recipeOf(s);
            if (recipe.isEmpty()) continue;
            Choice had = potions.get(recipe);
            potions.put(recipe, new Choice("p:" + recipe, s, (had == null ? 0 : had.count()) + s.getCount()));
        }
        out.addAll(potions.values());
        return out;
    }

    private int listTop() { return top() + 62; }
    /**
     * Seven rows of 18 from top+62 end at top+188, above the BREW button at top+208.
     */
    private int visibleRows() { return 7; }

    /** The two ingredient slots (left, right of centre) — click to clear in PICK mode. */
    private int[] slotRect(int which) {
        int cx = left() + PANEL_W / 2;
        // 24-wide slots at cx-40 and cx+16 leave a 32 px gap centred on cx for the "+".
        int x = which == 0 ? cx - 40 : cx + 16;
        return new int[]{x, top() + 26, 24, 24};
    }

    /** Context action button: BREW in MAIN (opens the picker, centred), BREW in the other modes
     *  (brews the two slots, at the panel's bottom). */
    private int[] brewRect() {
        return switch (mode) {
            case MAIN -> new int[]{ left() + PANEL_W / 2 - 50, top() + PANEL_H / 2 - 15, 100, 30 };
            // Used for PICK; RESULT never draws or tests this rect.
            default -> new int[]{ left() + PANEL_W / 2 - 40, top() + PANEL_H - 28, 80, 20 };
        };
    }

    /** RESULT mode: TAKE (back to MAIN) on the left, KEEP BREWING (pick with the current potion
     *  pre-filled in a slot) on the right. */
    private int[] takeRect() { return new int[]{ left() + PANEL_W / 2 - 104, top() + PANEL_H - 34, 96, 20 }; }
    private int[] keepRect() { return new int[]{ left() + PANEL_W / 2 + 8, top() + PANEL_H - 34, 96, 20 }; }

    private static boolean in(int[] r, double mx, double my) {
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    private void button(GuiGraphics g, int[] r, String label, boolean enabled, int mx, int my) {
        boolean over = enabled && in(r, mx, my);
        com.calvetra.craftfall.client.ui.UiFx.pushHover(g, r[0], r[1], r[2], r[3], over);
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3],
                !enabled ? 0xFF1A1A1A : (over ? 0xFF4A3A5A : 0xFF2E2638));
        g.fill(r[0], r[1], r[0] + r[2], r[1] + 1, enabled ? 0xFFB07CE8 : 0xFF3A3A3A);
        // Centres 8 px-high text: a 20-tall button puts it 6 px down.
        g.drawCenteredString(font, UiFonts.of(label), r[0] + r[2] / 2, r[1] + (r[3] - 8) / 2,
                enabled ? (over ? 0xFFFFE08A : 0xFFE8E8E8) : 0xFF6A6A6A);
        com.calvetra.craftfall.client.ui.UiFx.popHover(g);
    }

    @Override public void render(GuiGraphics g, int mx, int my, float partial) {
        renderBackground(g, mx, my, partial);
        int x = left(), y = top();
        g.fill(x - 1, y - 1, x + PANEL_W + 1, y + PANEL_H + 1, 0xFF000000);
        g.fill(x, y, x + PANEL_W, y + PANEL_H, 0xE6121218);
        g.fill(x, y, x + PANEL_W, y + 1, 0xFFB07CE8);
        g.drawString(font, UiFonts.of("Alchemy"), x + 8, y + 7, 0xFFB07CE8, false);

        // The recipe book (always) + a tooltip for a hovered row; tracked here so the pick screen's
        // own tooltip (slots / list) doesn't overwrite it.
        String bookHover = renderBook(g, mx, my);
        ItemStack tooltipStack = ItemStack.EMPTY;
        // After 2000 ms with no result, BREW is enabled again.
        if (waiting && System.currentTimeMillis() - waitingSince > 2000) waiting = false; // give up on a lost response

        switch (mode) {
            case MAIN -> button(g, brewRect(), "BREW", true, mx, my);
            case PICK -> tooltipStack = renderPick(g, mx, my);
            case RESULT -> renderResult(g, mx, my);
        }
        // Widgets (the search box) are drawn before the tooltips so tooltips sit above them.
        search.render(g, mx, my, partial);
        // A hovered book row wins over a hovered slot or ingredient.
        if (bookHover != null) g.renderComponentTooltip(font, bookTooltip(bookHover), mx, my);
        else if (!tooltipStack.isEmpty() && minecraft != null)
            g.renderComponentTooltip(font,
                    tooltipStack.getTooltipLines(net.minecraft.world.item.Item.TooltipContext.EMPTY,
                            minecraft.player, minecraft.options.advancedItemTooltips
                                    ? TooltipFlag.Default.ADVANCED : TooltipFlag.Default.NORMAL), mx, my);
    }

    private ItemStack renderPick(GuiGraphics g, int mx, int my) {
        ItemStack hover = ItemStack.EMPTY;
        Choice[] slots = {slotA, slotB};
        for (int i = 0; i < 2; i++) {
            int[] r = slotRect(i);
            boolean over = in(r, mx, my);
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], over ? 0xFF3A3046 : 0xFF221C2A);
            g.fill(r[0], r[1], r[0] + r[2], r[1] + 1, 0xFFB07CE8);
            if (slots[i] != null) {
                g.renderItem(slots[i].icon(), r[0] + 4, r[1] + 4);
                if (over) hover = slots[i].icon();
            }
        }
        g.drawCenteredString(font, UiFonts.of("+"), left() + PANEL_W / 2, top() + 34, 0xFFB07CE8);

        List<Choice> rows = choices();
        // Fewer choices than rows gives 0, so scroll can never go negative.
        int max = Math.max(0, rows.size() - visibleRows());
        scroll = Math.max(0, Math.min(scroll, max));
        int x = left();
        for (int r = 0; r < visibleRows(); r++) {
            int idx = scroll + r;
            if (idx >= rows.size()) break;
            Choice c = rows.get(idx);
            int ry = listTop() + r * ROW_H;
            boolean over = mx >= x + 8 && mx < x + PANEL_W - 8 && my >= ry && my < ry + ROW_H;
            g.fill(x + 8, ry, x + PANEL_W - 8, ry + ROW_H - 1, over ? 0xFF31313A : (idx % 2 == 0 ? 0x40202029 : 0));
            g.renderItem(c.icon(), x + 10, ry + 1);
            String count = "x" + c.count();
            // Truncate the name to fit beside the count.
            String full = c.icon().getHoverName().getString();
            String name = full;
            // Reserves the icon and left margin (40), the count's width and 16 px of gap.
            int room = PANEL_W - 40 - font.width(count) - 16;
            while (font.width(name) > room && name.length() > 4) name = name.substring(0, name.length() - 2) + "\u2026";
            // The untruncated name keeps the item's own styled component.
            Component shown = name.equals(full)
                    ? c.icon().getHoverName() : Component.literal(name);
            g.drawString(font, UiFonts.of(shown), x + 30, ry + 5, 0xFFE6E6EC, false);
            g.drawString(font, UiFonts.of(count), x + PANEL_W - 12 - font.width(count), ry + 5, 0xFF9FD8F0, false);
            if (over) hover = c.icon();
        }
        button(g, brewRect(), waiting ? "..." : "BREW",
                slotA != null && slotB != null && !waiting, mx, my);
        return hover;
    }

    private void renderResult(GuiGraphics g, int mx, int my) {
        int cx = left() + PANEL_W / 2;
        int y = top() + 24;
        var pose = g.pose();
        pose.pushPose();
        // A 16 px icon scaled 2x is 32 wide, so offsetting by 16 centres it on cx.
        pose.translate(cx - 16, y, 0);
        pose.scale(2f, 2f, 1f);
        g.renderItem(result, 0, 0);
        pose.popPose();
        // MC tooltip (effect names etc.) drawn line by line, stopping before the buttons.
        List<Component> lines = minecraft == null ? List.of() :
                result.getTooltipLines(net.minecraft.world.item.Item.TooltipContext.EMPTY,
                        minecraft.player, TooltipFlag.Default.NORMAL);
        int ly = y + 40;
        // Lines step 10 px and stop before top+192, clear of the buttons at top+202.
        for (int i = 0; i < lines.size() && ly < top() + PANEL_H - 44; i++, ly += 10) {
            g.drawCenteredString(font, UiFonts.of(lines.get(i)), cx, ly, 0xFFFFFFFF);
        }
        button(g, takeRect(), "TAKE", true, mx, my);
        button(g, keepRect(), "KEEP BREWING", true, mx, my);
    }

    @Override public boolean mouseClicked(double mx, double my, int button) {
        // The recipe book on every tab: click a row's buttons to manage, or the row to brew it.
        if (mx >= bookLeft() && mx < bookLeft() + BOOK_W && my >= bookListTop() && my < bookTop() + bookH()) {
            List<String> rows = bookMatches();
            // Resolve the clicked row's recipe + y once, and test its pin/forget button boxes BEFORE
            // brewing — the boxes sit inside the row, so a blanket row-click would swallow them.
            int r = (int) ((my - bookListTop()) / ROW_H);
            int idx = bookScroll + r;
            // The area reaches 14 px past the last row; clicks there hit no recipe.
            if (r < bookRows() && idx >= 0 && idx < rows.size()) {
                int ry = bookListTop() + r * ROW_H;
                String recipe = rows.get(idx);
                if (inRect(pinRect(ry), mx, my)) {
                    // Action 4 is sent from the pin box, 3 from the forget box; the server's reply
                    // is what changes the book.
                    click(); PacketDistributor.sendToServer(new AlchemyActionPayload(4, recipe, "")); return true;
                }
                if (inRect(forgetRect(ry), mx, my)) {
                    click(); PacketDistributor.sendToServer(new AlchemyActionPayload(3, recipe, "")); return true;
                }
            }
            // Otherwise a click on the row (outside its buttons) starts a brew (if we can afford it).
            if (r < bookRows() && idx >= 0 && idx < rows.size() && !waiting && canAfford(rows.get(idx))) {
                // waiting blocks a second send until a result arrives or the timeout passes.
                waiting = true; waitingSince = System.currentTimeMillis();
                click(); PacketDistributor.sendToServer(new AlchemyActionPayload(2, rows.get(idx), ""));
            }
            // Every click inside the book area is consumed, even one that hit nothing.
            return true;
        }
        switch (mode) {
            case MAIN -> {
                // Arrow cases never fall through; an unhandled click goes on to
                // super.mouseClicked.
                if (in(brewRect(), mx, my)) { click(); mode = Mode.PICK; return true; }
            }
            case PICK -> {
                if (in(slotRect(0), mx, my)) { slotA = null; click(); return true; }
                if (in(slotRect(1), mx, my)) { slotB = null; click(); return true; }
                if (in(brewRect(), mx, my) && slotA != null && slotB != null && !waiting) {
                    waiting = true;
                    // Start the timeout for a lost response.
                    waitingSince = System.currentTimeMillis();
                    click();
                    PacketDistributor.sendToServer(new AlchemyActionPayload(1, slotA.key(), slotB.key()));
                    return true;
                }
                List<Choice> rows = choices();
                int x = left();
                for (int r = 0; r < visibleRows(); r++) {
                    int idx = scroll + r;
                    if (idx >= rows.size()) break;
                    int ry = listTop() + r * ROW_H;
                    if (mx < x + 8 || mx >= x + PANEL_W - 8 || my < ry || my >= ry + ROW_H) continue;
                    Choice c = rows.get(idx);
                    // Fill A first, then B; once both are set, each further pick replaces B.
                    if (slotA == null) slotA = c; else slotB = c;
                    waiting = false; // a fresh selection re-enables BREW
                    click();
                    return true;
                }
            }
            case RESULT -> {
                if (in(takeRect(), mx, my)) { click(); mode = Mode.MAIN; return true; }
                if (in(keepRect(), mx, my)) {
                    click();
                    // Re-pick with the finished potion pre-loaded in slot A so one more ingredient
                    // extends its recipe; choice key "p:<recipe>" matches the bag potions in choices().
                    String recipe = PotionData.recipeOf(result);
                    // The count shown is 1; a result without a recipe leaves slot A empty.
                    slotA = recipe.isEmpty() ? null : new Choice("p:" + recipe, result, 1);
                    slotB = null;
                    mode = Mode.PICK;
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Wheel over the learned book scrolls it; otherwise the ingredient list scrolls (any mode).
        if (mx < left()) { bookScroll = Math.max(0, bookScroll - (int) Math.signum(dy)); return true; }
        // Also moves in MAIN and RESULT where the list is hidden; renderPick clamps it before use.
        scroll = Math.max(0, scroll - (int) Math.signum(dy));
        return true;
    }

    @Override public boolean keyPressed(int key, int scan, int mods) {
        // While the search box is focused, typing must reach it rather than the screen's own key
        // handling. Only Escape still passes through.
        if (search != null && search.isFocused() && key != GLFW.GLFW_KEY_ESCAPE) {
            search.keyPressed(key, scan, mods);
            return true;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            // Escape from PICK or RESULT returns to MAIN and re-enables BREW; from MAIN it goes to
            // super, which closes the screen.
            if (mode != Mode.MAIN) { mode = Mode.MAIN; waiting = false; return true; }
        }
        return super.keyPressed(key, scan, mods);
    }

    private static void click() {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f));
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}

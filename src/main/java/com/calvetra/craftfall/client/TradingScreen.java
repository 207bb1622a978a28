/*
 * Client screen for player-to-player trading: it keeps the latest server sync payloads in static
 * fields, draws them, and turns clicks into TradeActionPayload messages. One layout routine, walk,
 * serves both render (with a GuiGraphics, to draw) and mouseClicked (with null, to hit-test). A
 * hit comes back as a "verb:arg" string, which mouseClicked splits and maps to an action code for
 * send. init asks the server for a fresh sync with REFRESH, and receive and receiveMaterials
 * replace the state whenever new payloads arrive.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.alchemy.PotionData;
import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.network.TradeActionPayload;
import com.calvetra.craftfall.network.TradeMaterialSyncPayload;
import com.calvetra.craftfall.network.TradeSyncPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Trading tab of the menu. Two stages, both driven by state the server
 * syncs, so both sides see the same live state:
 *
 *  - Browsing: send a trade request to an online player, or accept/decline one
 *    addressed to you.
 *  - In a trade: each side clicks items, materials and shards into its offer
 *    and toggles Ready. Once both are Ready, both Confirm to execute; either
 *    side can cancel the trade.
 *
 * This screen only sends actions; the server decides what happens.
 */
public class TradingScreen extends Screen {
    /**
     * Static, so the last sync outlives the screen; it stays null until the first payload, and
     * each reader either guards for null or runs only after inTrade(), which needs a non-null
     * state.
     */
    private static TradeSyncPayload state;
    /**
     * Material-side sync; null until the first one arrives, in which case value() returns 0 and no
     * offered chips are drawn.
     */
    private static TradeMaterialSyncPayload matState;
    /**
     * True only once a sync has arrived carrying at least one incoming request name.
     */
    public static boolean hasIncoming() { return state != null && !state.incoming().isEmpty(); }
    /**
     * Picks the bottom block: the inventory picker when false, the material bag when true.
     */
    private boolean materialsTab = false;
    private int matPage = 0;
    /**
     * Four rows of nine tiles, laid out by i % 9 and i / 9; the page arrows sit just below at oy +
     * 4 * 20.
     */
    private static final int MAT_PER_PAGE = 36;
    private EditBox amountBox;
    /**
     * Request names from the previous sync, kept to tell which requests are new.
     */
    private static List<String> lastIncoming = List.of();

    // action codes sent in TradeActionPayload
    private static final int REFRESH = 0;
    private static final int REQUEST = 1;
    private static final int ACCEPT = 2;
    private static final int DECLINE = 3;
    private static final int OFFER = 4;
    private static final int TAKE_BACK = 5;
    private static final int SHARDS = 6;
    private static final int READY = 7;
    private static final int CONFIRM = 8;
    private static final int CANCEL = 9;
    /**
     * MAT_OFFER sends the count in amount and the material id in itemId; MAT_TAKE sends only the
     * id.
     */
    private static final int MAT_OFFER = 10;
    private static final int MAT_TAKE = 11;

    public TradingScreen() { super(Component.literal("Trading")); }

    /**
     * Each name absent from the previous list raises the toast. If [A] becomes [A, B], only B
     * toasts; when several are new, each show call overwrites the last, so the final new name is
     * the one displayed.
     */
    public static void receive(TradeSyncPayload payload) {
        // a fresh incoming request that wasn't there before raises the toast
        for (String r : payload.incoming()) {
            if (!lastIncoming.contains(r)) TradeToast.show(r);
        }
        lastIncoming = new java.util.ArrayList<>(payload.incoming());
        state = payload;
    }
    public static void receiveMaterials(TradeMaterialSyncPayload payload) { matState = payload; }

    /**
     * Indices used here: 0 is your offer value, 1 the partner's, 2 the balanced flag; each falls
     * back to 0 when missing.
     */
    private static long value(int i) { return matState != null && matState.values().size() > i ? matState.values().get(i) : 0; }
    /**
     * Formats a tenths count as a decimal, for example 25 gives "2.5" and 30 gives "3".
     */
    private static String tenths(long v) { return v % 10 == 0 ? String.valueOf(v / 10) : (v / 10) + "." + Math.abs(v % 10); }

    /**
     * Missing state or index reads as 0, so before any sync the screen shows the browsing stage
     * and a cap of 0.
     */
    private static long meta(int i) { return state != null && state.meta().size() > i ? state.meta().get(i) : 0; }

    /**
     * meta(0) is the in-trade flag; any value other than 1 means browsing.
     */
    private static boolean inTrade() { return meta(0) == 1; }

    @Override
    protected void init() {
        // Same centering as walk, so the boxes line up with the drawn panel: shardBox sits beside
        // the Set button at y + 124, and amountBox sits just right of the tab buttons on the py -
        // 14 row.
        int x = (width - PANEL_W) / 2, y = (height - PANEL_H) / 2;
        shardBox = new EditBox(font, x + 14, y + 124, 70, 16, Component.literal("Shards"));
        shardBox.setHint(Component.literal("shards").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        shardBox.setMaxLength(6);
        // The digits-only filter, with at most 6 or 9 characters, keeps Long.parseLong in
        // mouseClicked from overflowing; only the empty string needs special handling there.
        shardBox.setFilter(s -> s.chars().allMatch(Character::isDigit));
        addRenderableWidget(shardBox);
        amountBox = new EditBox(font, x + 130 + 180 + 4, y + 150 - 14, 50, 14, Component.literal("Amount"));
        amountBox.setHint(Component.literal("amount").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        amountBox.setMaxLength(9);
        amountBox.setFilter(v -> v.chars().allMatch(Character::isDigit));
        addRenderableWidget(amountBox);
        // Runs on every init, including the re-init after a window resize, so each opening
        // requests current state from the server.
        send(REFRESH, "", -1, 0, "", 0);
    }

    /**
     * Every action uses the same six-field payload, with "", -1 and 0 in the fields an action
     * doesn't use.
     */
    private static void send(int action, String target, int slot, long amount, String itemId, int count) {
        PacketDistributor.sendToServer(new TradeActionPayload(action, target, slot, amount, itemId, count));
    }

    /**
     * The item id sent with OFFER comes from PotionData.identity.
     */
    private static String idOf(ItemStack s) { return PotionData.identity(s); }

    /** Trim a line until it fits the room, so a long name never overlaps the next panel. */
    private String fit(String text, int room) {
        while (font.width(text) > room && text.length() > 4) text = text.substring(0, text.length() - 2);
        return text;
    }

    private static final int PANEL_W = 440;
    private static final int PANEL_H = 304;
    private EditBox shardBox;

    /** Single source of truth for layout + content: draws it when g is set, and
     *  with g null only hit-tests and returns what the mouse is over. */
    private String walk(GuiGraphics g, double mx, double my, ItemStack[] hover) {
        // Recomputed on every call, so drawing and hit-testing always agree on the current window
        // size.
        int x = (width - PANEL_W) / 2, y = (height - PANEL_H) / 2;
        String hit = null;
        if (g != null) {
            g.fill(x, y, x + PANEL_W, y + PANEL_H, 0xF0121216);
            g.fill(x, y, x + PANEL_W, y + 1, 0xFF4A4A58);
        }

        // The daily shard cap and what's left to send, shown on both screens.
        long capLeft = meta(7);
        // meta(7) is the remaining daily cap and meta(8) the seconds until it resets; 3725 seconds
        // shows as "1h 2m", and 0 hides the reset part.
        long reset = meta(8);
        String capLine = "Shards you can send today: " + capLeft
                + (reset > 0 ? "  (resets in " + (reset / 3600) + "h " + ((reset / 60) % 60) + "m)" : "");

        if (!inTrade()) {
            if (g != null) {
                g.drawString(font, UiFonts.of("Trading"), x + 10, y + 8, 0xFFE8C447, false);
                g.drawString(font, UiFonts.of(fit(capLine, PANEL_W - 20)), x + 10, y + PANEL_H - 14, 0xFF5A5A64, false);
                g.drawString(font, UiFonts.of("Requests for you"), x + 14, y + 28, 0xFF8A8A96, false);
                g.drawString(font, UiFonts.of("Players online"), x + PANEL_W / 2 + 6, y + 28, 0xFF8A8A96, false);
            }
            List<String> incoming = state == null ? List.of() : state.incoming();
            // Only the first ten rows are drawn and clickable, spaced 22 pixels apart.
            for (int i = 0; i < incoming.size() && i < 10; i++) {
                int ry = y + 42 + i * 22;
                String name = incoming.get(i);
                if (g != null) g.drawString(font, UiFonts.of(fit(name, 90)), x + 14, ry + 4, 0xFFE8E8E8, false);
                // A later matching button overwrites hit; these buttons don't overlap, so at most
                // one matches.
                if (button(g, x + 110, ry, 50, "Accept", true, mx, my)) hit = "accept:" + name;
                if (button(g, x + 164, ry, 50, "Decline", true, mx, my)) hit = "decline:" + name;
            }
            if (g != null && incoming.isEmpty())
                g.drawString(font, UiFonts.of("No requests."), x + 14, y + 46, 0xFF5A5A64, false);

            List<String> online = state == null ? List.of() : state.online();
            for (int i = 0; i < online.size() && i < 10; i++) {
                int ry = y + 42 + i * 22;
                String name = online.get(i);
                if (g != null) g.drawString(font, UiFonts.of(fit(name, 110)), x + PANEL_W / 2 + 6, ry + 4, 0xFFE8E8E8, false);
                if (button(g, x + PANEL_W - 70, ry, 56, "Trade", true, mx, my)) hit = "request:" + name;
            }
            if (g != null && online.isEmpty())
                g.drawString(font, UiFonts.of("Nobody else is online."), x + PANEL_W / 2 + 6, y + 46, 0xFF5A5A64, false);
            return hit;
        }

        // value() is in tenths
        String partner = state.partner().isEmpty() ? "?" : state.partner().get(0);
        // meta 3 to 6 are the ready and confirm flags for you and the partner, in that order.
        boolean myReady = meta(3) == 1, theirReady = meta(4) == 1, myConfirm = meta(5) == 1, theirConfirm = meta(6) == 1;

        if (g != null) {
            g.drawString(font, UiFonts.of(fit("Trading with " + partner, PANEL_W - 20)), x + 10, y + 8, 0xFFE8C447, false);
            g.drawString(font, UiFonts.of("Your offer"), x + 14, y + 26, 0xFF8A8A96, false);
            g.drawString(font, UiFonts.of(fit(partner + "'s offer", 150)), x + PANEL_W - 14 - 150, y + 26, 0xFF8A8A96, false);
        }

        // Your 3x3 offer grid sits at the left with your offered materials beside
        // it; the partner's grid and materials sit at the right.
        int gx = x + 14, gy = y + 38;
        // Your 3x3 grid uses 18-pixel slots on a 20-pixel pitch; the index i is what a takeback
        // click sends as the slot.
        for (int i = 0; i < 9; i++) {
            int ix = gx + (i % 3) * 20, iy = gy + (i / 3) * 20;
            ItemStack st = i < state.myOffer().size() ? state.myOffer().get(i) : ItemStack.EMPTY;
            boolean over = mx >= ix && mx < ix + 18 && my >= iy && my < iy + 18;
            if (g != null) {
                g.fill(ix, iy, ix + 18, iy + 18, over && !st.isEmpty() ? 0xFF3A2A2A : 0xFF1C1C22);
                if (!st.isEmpty()) { g.renderItem(st, ix + 1, iy + 1); g.renderItemDecorations(font, st, ix + 1, iy + 1); }
            } else if (over && !st.isEmpty()) hit = "takeback:" + i;
            if (over && !st.isEmpty()) hover[0] = st;
        }
        // Your material chips sit below the value line; the returned hit replaces the grid result
        // only when a chip is clicked.
        hit = walkOfferedMaterials(g, gx + 66, gy + 40, true, mx, my, hover, hit);
        if (g != null) {
            g.drawString(font, UiFonts.of("Value: " + tenths(value(0))), gx + 66, gy + 28, 0xFFB8B8C4, false);
            g.drawString(font, UiFonts.of("Shards: " + meta(1)), gx + 66, gy + 4, 0xFF9FD8F0, false);
            g.drawString(font, UiFonts.of(myConfirm ? "Confirmed" : (myReady ? "Ready" : "Not ready")),
                    gx + 66, gy + 16, myConfirm ? 0xFF6FD08F : (myReady ? 0xFFE8C447 : 0xFF6A6A74), false);
            g.drawString(font, UiFonts.of("Offer shards:"), x + 14, y + 112, 0xFF8A8A96, false);
        }
        // Set sends whatever is typed in shardBox as the new shard offer.
        if (button(g, x + 88, y + 124, 44, "Set", true, mx, my)) hit = "shards";

        int tx = x + PANEL_W - 14 - 150, ty = y + 38;
        // The partner's grid mirrors yours but only feeds hover; it is never clickable.
        for (int i = 0; i < 9; i++) {
            int ix = tx + (i % 3) * 20, iy = ty + (i / 3) * 20;
            ItemStack st = i < state.theirOffer().size() ? state.theirOffer().get(i) : ItemStack.EMPTY;
            boolean over = mx >= ix && mx < ix + 18 && my >= iy && my < iy + 18;
            if (g != null) {
                g.fill(ix, iy, ix + 18, iy + 18, 0xFF1C1C22);
                if (!st.isEmpty()) { g.renderItem(st, ix + 1, iy + 1); g.renderItemDecorations(font, st, ix + 1, iy + 1); }
            }
            if (over && !st.isEmpty()) hover[0] = st;
        }
        // The result is ignored, and with mine false the helper never produces a hit anyway.
        walkOfferedMaterials(g, tx + 66, ty + 40, false, mx, my, hover, null);
        if (g != null) {
            g.drawString(font, UiFonts.of("Value: " + tenths(value(1))), tx + 66, ty + 28, 0xFFB8B8C4, false);
            // value(2) flags whether the two sides are balanced
            boolean balanced = value(2) == 1;
            String status = balanced ? "Values are balanced"
                    : "Too uneven - both sides need similar value";
            g.drawCenteredString(font, UiFonts.of(fit(status, 150)), x + PANEL_W / 2, y + 56,
                    balanced ? 0xFF6FD08F : 0xFFE06A6A);
            g.drawString(font, UiFonts.of("Shards: " + meta(2)), tx + 66, ty + 4, 0xFF9FD8F0, false);
            g.drawString(font, UiFonts.of(theirConfirm ? "Confirmed" : (theirReady ? "Ready" : "Not ready")),
                    tx + 66, ty + 16, theirConfirm ? 0xFF6FD08F : (theirReady ? 0xFFE8C447 : 0xFF6A6A74), false);
        }

        // Bottom block: the player's own inventory to pick from OR their material
        // bag, plus the buttons.
        int px = x + 130, py = y + 150;
        // Places the two 70-pixel tabs to end at px + 180, leaving room for amountBox right after
        // them.
        int tabX = px + 180 - 144;
        // The active tab's button is drawn disabled and its click is ignored, so only the other
        // tab can switch.
        if (button(g, tabX, py - 14, 70, "Inventory", materialsTab, mx, my) && materialsTab) hit = "tab:inv";
        if (button(g, tabX + 74, py - 14, 70, "Materials", !materialsTab, mx, my) && !materialsTab) hit = "tab:mat";
        if (!materialsTab) {
            int picked = InventoryPicker.walk(g, font, px, py, -1, mx, my, hover);
            // A non-negative result is taken as an inventory slot index; mouseClicked reads that
            // slot at click time.
            if (g == null && picked >= 0) hit = "offer:" + picked;
        } else {
            hit = walkMaterialBag(g, px, py, mx, my, hover, hit);
        }

        // The action row sits 40 pixels above the panel bottom, clear of the cap line drawn at
        // PANEL_H - 14.
        int by = y + PANEL_H - 40;
        if (button(g, x + 14, by, 90, myReady ? "Unready" : "Ready", true, mx, my)) hit = "ready";
        // Confirm is offered only when both sides are Ready and you haven't confirmed yet.
        boolean canConfirm = myReady && theirReady && !myConfirm;
        if (button(g, x + 110, by, 90, "Confirm", canConfirm, mx, my) && canConfirm) hit = "confirm";
        if (button(g, x + PANEL_W - 104, by, 90, "Cancel trade", true, mx, my)) hit = "cancel";
        if (g != null) g.drawString(font, UiFonts.of(fit(capLine, PANEL_W - 20)), x + 10, y + PANEL_H - 14, 0xFF5A5A64, false);
        return hit;
    }

    /** One side's offered materials, one chip per material: an item icon and a
     *  quantity below it, up to four chips plus a "+n" for the rest. Shown on
     *  your own side and on the partner's side. Clicking your own chip takes it
     *  back. Returns hit, replaced only when one of your own chips is clicked. */
    private String walkOfferedMaterials(GuiGraphics g, int ox, int oy, boolean mine,
            double mx, double my, ItemStack[] hover, String hit) {
        // Returning hit unchanged keeps any earlier hit when materials haven't synced.
        if (matState == null) return hit;
        List<String> ids = mine ? matState.myIds() : matState.theirIds();
        List<Long> amts = mine ? matState.myAmounts() : matState.theirAmounts();
        // At most four chips are shown; the rest are summed up as "+n".
        int shown = Math.min(4, ids.size());
        for (int i = 0; i < shown; i++) {
            net.minecraft.world.item.Item item = materialItem(ids.get(i));
            // An unknown id leaves its slot empty, because the x position is still taken from i.
            if (item == null) continue;
            int ix = ox + i * 20;
            ItemStack icon = new ItemStack(item);
            boolean over = mx >= ix && mx < ix + 18 && my >= oy && my < oy + 18;
            if (g != null) {
                g.fill(ix, oy, ix + 18, oy + 18, (over && mine) ? 0xFF3A2A2A : 0xFF1C1C22);
                g.renderItem(icon, ix + 1, oy + 1);
                g.drawString(font, shortCount(amts.get(i)), ix + 1, oy + 19, 0xFFD8D8E0, false);
            } else if (over && mine) {
                hit = "matback:" + ids.get(i);
            }
            // Hover is set on both sides, so partner chips also show tooltips.
            if (over) hover[0] = icon;
        }
        if (g != null && ids.size() > shown) {
            g.drawString(font, "+" + (ids.size() - shown), ox + shown * 20 + 2, oy + 5, 0xFF8A8A96, false);
        }
        return hit;
    }

    /** A compact count for a material tile: exact while small, abbreviated after. */
    private static String shortCount(long n) {
        // Truncates rather than rounds: 1500 shows "1k" and 2,500,000 shows "2m".
        if (n < 1000) return String.valueOf(n);
        if (n < 1_000_000) return (n / 1000) + "k";
        return (n / 1_000_000) + "m";
    }

    /**
     * Linear search comparing each material's registry key string; returns null when nothing
     * matches. It runs for every tile on every frame.
     */
    private static net.minecraft.world.item.Item materialItem(String id) {
        for (net.minecraft.world.item.Item it : com.calvetra.craftfall.material.CFMaterials.all())
            if (BuiltInRegistries.ITEM.getKey(it).toString().equals(id)) return it;
        return null;
    }

    /** Your material bag as a paged grid of tiles showing the item icon and the
     *  count; hovering one shows its tooltip, clicking one offers the amount
     *  typed in the amount box (1 when it is empty). */
    private String walkMaterialBag(GuiGraphics g, int ox, int oy, double mx, double my, ItemStack[] hover, String hit) {
        // Paging follows the key order of CFHudState.materials.
        List<String> ids = new java.util.ArrayList<>(com.calvetra.craftfall.client.CFHudState.materials.keySet());
        // Ceiling division with at least one page: 37 ids give 2 pages, and 0 ids give 1.
        int pages = Math.max(1, (ids.size() + MAT_PER_PAGE - 1) / MAT_PER_PAGE);
        // Pulls the page back when the bag has shrunk, and also applies the upper bound that the
        // matpage click doesn't.
        if (matPage >= pages) matPage = pages - 1;
        int start = matPage * MAT_PER_PAGE;
        if (ids.isEmpty() && g != null)
            g.drawString(font, UiFonts.of("Your material bag is empty."), ox, oy + 6, 0xFF5A5A64, false);
        for (int i = 0; i < MAT_PER_PAGE && start + i < ids.size(); i++) {
            String id = ids.get(start + i);
            net.minecraft.world.item.Item item = materialItem(id);
            if (item == null) continue;
            int ix = ox + (i % 9) * 20, iy = oy + (i / 9) * 20;
            ItemStack icon = new ItemStack(item);
            boolean over = mx >= ix && mx < ix + 18 && my >= iy && my < iy + 18;
            if (g != null) {
                g.fill(ix, iy, ix + 18, iy + 18, over ? 0xFF2A3A2A : 0xFF1C1C22);
                g.renderItem(icon, ix + 1, iy + 1);
                String c = shortCount(com.calvetra.craftfall.client.CFHudState.materials.getOrDefault(id, 0L));
                // above the item in z so the count is never drawn under the
                // icon, which covers it and makes it invisible
                g.pose().pushPose();
                // The z shift is needed because counts drawn at the icon's depth end up hidden
                // behind it.
                g.pose().translate(0.0f, 0.0f, 200.0f);
                g.drawString(font, c, ix + 18 - font.width(c), iy + 10, 0xFFFFFFFF, true);
                g.pose().popPose();
            } else if (over) {
                hit = "mat:" + id;
            }
            if (over) hover[0] = icon;
        }
        // Page arrows appear only when there is more than one page.
        if (pages > 1) {
            int ay = oy + 4 * 20 + 2;
            if (button(g, ox, ay, 20, "<", matPage > 0, mx, my) && matPage > 0) hit = "matpage:-1";
            if (button(g, ox + 24, ay, 20, ">", matPage < pages - 1, mx, my) && matPage < pages - 1) hit = "matpage:1";
        }
        return hit;
    }

    /**
     * The drawing pass always returns false. In the hit-test pass the result ignores enabled, so
     * callers check enabled again themselves, as Confirm and the tabs do.
     */
    private boolean button(GuiGraphics g, int bx, int by, int w, String label, boolean enabled, double mx, double my) {
        boolean over = mx >= bx && mx < bx + w && my >= by && my < by + 16;
        if (g != null) {
            com.calvetra.craftfall.client.ui.UiFx.pushHover(g, bx, by, w, 16, over && enabled);
            g.fill(bx, by, bx + w, by + 16, !enabled ? 0xFF18181C : (over ? 0xFF3A3A46 : 0xFF2A2A34));
            g.drawCenteredString(font, UiFonts.of(label), bx + w / 2, by + 4, enabled ? 0xFFE8E8E8 : 0xFF5A5A64);
            com.calvetra.craftfall.client.ui.UiFx.popHover(g);
            return false;
        }
        return over;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        // Visibility is set every frame from the synced state, so the boxes hide as soon as a
        // trade ends.
        shardBox.visible = inTrade();
        amountBox.visible = inTrade() && materialsTab;
        // One-element array used as an out-parameter, letting walk report the hovered stack.
        ItemStack[] hover = { ItemStack.EMPTY };
        walk(g, mouseX, mouseY, hover);
        shardBox.render(g, mouseX, mouseY, partial);
        amountBox.render(g, mouseX, mouseY, partial);
        if (!hover[0].isEmpty() && minecraft != null && minecraft.player != null) {
            // Drawn after the boxes so the tooltip lands on top of them.
            g.renderComponentTooltip(font, hover[0].getTooltipLines(net.minecraft.world.item.Item.TooltipContext.EMPTY, minecraft.player,
                    minecraft.options.advancedItemTooltips ? net.minecraft.world.item.TooltipFlag.Default.ADVANCED
                            : net.minecraft.world.item.TooltipFlag.Default.NORMAL), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Hit-test pass: with null graphics nothing is drawn, and the hover result is thrown away.
        String hit = walk(null, mx, my, new ItemStack[] { ItemStack.EMPTY });
        // Falling through to super when nothing is hit lets the edit boxes take focus.
        if (hit == null) return super.mouseClicked(mx, my, button);
        // Splits at the first colon only, so namespaced material ids such as "craftfall:x" reach
        // arg whole.
        int c = hit.indexOf(':');
        String verb = c < 0 ? hit : hit.substring(0, c);
        String arg = c < 0 ? "" : hit.substring(c + 1);
        switch (verb) {
            case "accept" -> send(ACCEPT, arg, -1, 0, "", 0);
            case "decline" -> send(DECLINE, arg, -1, 0, "", 0);
            case "request" -> send(REQUEST, arg, -1, 0, "", 0);
            case "takeback" -> send(TAKE_BACK, "", Integer.parseInt(arg), 0, "", 0);
            case "offer" -> {
                if (minecraft == null || minecraft.player == null) break;
                int slot = Integer.parseInt(arg);
                ItemStack st = minecraft.player.getInventory().getItem(slot);
                // Id and count are read from the live inventory slot at click time.
                send(OFFER, "", slot, 0, idOf(st), st.getCount());
            }
            case "shards" -> {
                long v = 0;
                // An empty box sends 0.
                try { v = shardBox.getValue().isEmpty() ? 0 : Long.parseLong(shardBox.getValue()); } catch (NumberFormatException ignored) {}
                send(SHARDS, "", -1, v, "", 0);
            }
            // Switching tabs resets paging to the first page.
            case "tab" -> { materialsTab = arg.equals("mat"); matPage = 0; }
            // Only the lower bound is applied here; walkMaterialBag clamps the upper bound on the
            // next pass.
            case "matpage" -> matPage = Math.max(0, matPage + Integer.parseInt(arg));
            case "mat" -> {
                long n = 1;
                try { if (!amountBox.getValue().isEmpty()) n = Long.parseLong(amountBox.getValue()); } catch (NumberFormatException ignored) {}
                // An empty box offers 1; a typed 0 sends nothing.
                if (n > 0) send(MAT_OFFER, "", -1, n, arg, 0);
            }
            case "matback" -> send(MAT_TAKE, "", -1, 0, arg, 0);
            case "ready" -> send(READY, "", -1, 0, "", 0);
            case "confirm" -> send(CONFIRM, "", -1, 0, "", 0);
            case "cancel" -> send(CANCEL, "", -1, 0, "", 0);
        }
        // Any hit consumes the click, even when nothing was sent, such as an offer with no player.
        return true;
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}

package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.network.ProfileRequestPayload;
import com.calvetra.craftfall.network.SkillBindPayload;
import com.calvetra.craftfall.network.SkillBuyPayload;
import com.calvetra.craftfall.skill.SkillData;
import com.calvetra.craftfall.skill.SkillTuning;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Skills screen: a scrollable list of every skill, each with a BUY or EQUIP
 * button, plus up to four bind slots to its right. Equipping has two steps:
 * the first click puts a skill in the cursor, then a click on a bind slot
 * binds it there; CLEAR empties a slot. Never pauses the game. */
public class SkillsScreen extends Screen {
    /**
     * Layout in pixels. 8 list rows of 20 take 160 px from the list top at +26, ending at 186 of
     * the 214-high panel, which leaves room for the description line at PANEL_H - 16.
     */
    private static final int PANEL_W = 380, PANEL_H = 214, ROW_H = 20, LIST_ROWS = 8, LIST_W = 230, BTN_W = 58;

    /** Skill id in the cursor (first click), awaiting a bind slot; empty = none. */
    private String held = "";
    private int scroll;

    public SkillsScreen() { super(Component.literal("Skills")); }

    /** Requests a fresh profile snapshot on open. */
    @Override protected void init() {
        super.init();
        PacketDistributor.sendToServer(new ProfileRequestPayload(0));
    }

    private boolean owned(String id) { return CFHudState.skillUnlocked.contains(id); }
    /**
     * Returns false when the exclusive flags list is shorter than the skill list, so a missing
     * flag reads as "not exclusive".
     */
    private boolean exclusive(int at) { return at < CFHudState.skillExclusive.size() && CFHudState.skillExclusive.get(at); }
    /** Smooth 0..1 beat for the exclusive glow. */
    private static float pulse() { return 0.5f + 0.5f * (float) Math.sin(System.currentTimeMillis() / 220.0); }
    /** Pulsing 1px border so a rare skill reads as special in the list. */
    private static void outline(GuiGraphics g, int x0, int y0, int x1, int y1, int argb) {
        g.fill(x0 - 1, y0 - 1, x1 + 1, y0, argb);
        g.fill(x0 - 1, y1, x1 + 1, y1 + 1, argb);
        g.fill(x0 - 1, y0, x0, y1, argb);
        g.fill(x1, y0, x1 + 1, y1, argb);
    }

    /** Single source of layout: draws when {@code g} != null, else hit-tests a click. */
    private String walk(GuiGraphics g, double mx, double my, int[] hoverRow) {
        int x = (width - PANEL_W) / 2, y = (height - PANEL_H) / 2;
        String hit = null;

        if (g != null) {
            g.fill(x, y, x + PANEL_W, y + PANEL_H, 0xF0121216);
            g.fill(x, y, x + PANEL_W, y + 1, 0xFF4A4A58);
            g.drawString(font, UiFonts.of("Skills"), x + 8, y + 8, 0xFF7FE8FF);
            if (CFHudState.skillIds.isEmpty()) g.drawString(font, UiFonts.of("No skills yet."), x + 10, y + 30, 0xFF8A6A6A);
        }

        // -- left: skill list (buy or equip) --
        int listTop = y + 26;
        float glow = pulse();   // one beat shared by all exclusive borders
        for (int r = 0; r < LIST_ROWS; r++) {
            int at = scroll + r;
            // Rows past the end of the list stop the loop, so a short list draws fewer than
            // LIST_ROWS rows.
            if (at >= CFHudState.skillIds.size()) break;
            String id = CFHudState.skillIds.get(at);
            int ry = listTop + r * ROW_H, rowX0 = x + 8, rowX1 = x + 8 + LIST_W;
            boolean have = owned(id), picked = id.equals(held);
            // The hover box stops 2 px above the next row, matching the drawn row fill, so the gap
            // between rows hovers nothing.
            boolean over = mx >= rowX0 && mx < rowX1 && my >= ry && my < ry + ROW_H - 2;
            if (over) hoverRow[0] = at;

            // button = right side of the row (the name shortens to make room).
            int bx = rowX1 - 3 - BTN_W, by = ry + 2, bh = ROW_H - 6;
            // Cooldowns, names and skill ids are parallel lists read by the same index. The shard
            // price is derived from the recharge ticks.
            int cdTicks = CFHudState.skillCooldowns.get(at);
            int cost = SkillTuning.shardCost(cdTicks);
            boolean afford = CFHudState.shards >= cost;
            if (g != null) {
                g.fill(rowX0, ry, rowX1, ry + ROW_H - 2, picked ? 0xFF2E4A5A : over ? 0xFF2A2A32 : 0xFF1E1E24);
                // Exclusive skill: a pulsing gold border = "this one is rare".
                if (exclusive(at)) {
                    // glow runs 0..1, so alpha runs 0x78..0xFF (120..255) and never exceeds one
                    // byte.
                    int alpha = (int) (0x78 + 0x87 * glow);
                    outline(g, rowX0, ry, rowX1, ry + ROW_H - 2, (alpha << 24) | 0xFFC640);
                }
                String name = CFHudState.skillNames.get(at);
                // Keeps 40 px clear for the recharge label before the button. The trim below drops
                // two characters at a time and stops at 4, even if the name is still too wide.
                int nameRoom = bx - rowX0 - 40;
                while (font.width(name) > nameRoom && name.length() > 4) name = name.substring(0, name.length() - 2);
                g.drawString(font, UiFonts.of(name), rowX0 + 4, ry + 5, have ? 0xFFE8E8E8 : 0xFF8A8A92);
                // Ticks to seconds at 20 ticks per second, e.g. 100 ticks shows "5s".
                String cd = String.format("%.0fs", cdTicks / 20f);   // recharge time
                g.drawString(font, UiFonts.of(cd), bx - 6 - font.width(cd), ry + 5, 0xFF6A6A6A);
            }
            String label; int fill; int text;
            if (!have) { label = "BUY \u25c6" + cost; fill = afford ? 0xFF3A2A4A : 0xFF241C2C; text = afford ? 0xFFD9A8FF : 0xFF6A5A7A; }
            else if (picked) { label = "CANCEL"; fill = 0xFF4A2A2A; text = 0xFFFFB0B0; }
            else { label = "EQUIP"; fill = 0xFF2A3A2A; text = 0xFFB8F0B8; }
            boolean overBtn = mx >= bx && mx < bx + BTN_W && my >= by && my < by + bh;
            // Adding 0x101010 lifts each RGB channel by 16. Every fill channel here is at most
            // 0x4A, so no channel carries into the next.
            if (g != null) { g.fill(bx, by, bx + BTN_W, by + bh, overBtn ? fill + 0x101010 : fill); g.drawCenteredString(font, UiFonts.of(label), bx + BTN_W / 2, by + 3, text); }
            else if (overBtn) {
                // An unaffordable BUY gives no hit, so the click falls through to the default
                // screen handling.
                if (!have) { hit = afford ? "buy:" + id : null; }
                else hit = picked ? "cancel" : "equip:" + id;
            }
        }

        // -- right: up to four bind slots --
        int slotX = x + 8 + LIST_W + 10, slotX1 = x + PANEL_W - 8;
        // Read once before the slot loop. A click that binds clears the cursor only after walk
        // returns.
        boolean equipping = !held.isEmpty();
        // At most four slots, each labelled from SkillData.KEYS. There are fewer when the snapshot
        // holds fewer binds.
        for (int i = 0; i < CFHudState.skillBinds.size() && i < 4; i++) {
            int sy = y + 26 + i * 30; String bound = CFHudState.skillBinds.get(i);
            boolean overSlot = mx >= slotX && mx < slotX1 && my >= sy && my < sy + ROW_H;
            int clearW = 38, clearX = slotX1 - 3 - clearW;
            // CLEAR is hidden while a skill is held, so a click anywhere on the slot binds instead
            // of clearing.
            boolean hasClear = !bound.isEmpty() && !equipping;
            boolean overClear = hasClear && mx >= clearX && mx < clearX + clearW && my >= sy + 3 && my < sy + ROW_H - 3;

            if (g != null) {
                // Bright border/fill while a skill is waiting to be bound.
                g.fill(slotX, sy, slotX1, sy + ROW_H, equipping ? (overSlot ? 0xFF2E4A3A : 0xFF22302A) : 0xFF1E1E24);
                // alpha runs 0x82..0xFF as glow goes 0..1, pulsing in step with the list borders.
                if (equipping) { int alpha = (int) (0x82 + 0x7D * glow); outline(g, slotX, sy, slotX1, sy + ROW_H, (alpha << 24) | 0x7FFFB0); }
                g.drawString(font, UiFonts.of(SkillData.KEYS[i]), slotX + 6, sy + 6, 0xFFFFC66A);
                String label = bound.isEmpty() ? "empty" : CFHudState.skillNameOf(bound);
                if (label.isEmpty()) label = bound;   // bound id missing from catalogue (kept)
                // Shorten (never wrap) the label to the space the CLEAR button
                // leaves free.
                int room = (hasClear ? clearX : slotX1) - slotX - 26;
                while (font.width(label) > room && label.length() > 4) label = label.substring(0, label.length() - 2);
                g.drawString(font, UiFonts.of(label), slotX + 20, sy + 6, bound.isEmpty() ? 0xFF5A5A5A : 0xFFE8E8E8);
                if (hasClear) {
                    g.fill(clearX, sy + 3, clearX + clearW, sy + ROW_H - 3, overClear ? 0xFF5A2A2A : 0xFF3A2222);
                    g.drawCenteredString(font, UiFonts.of("CLEAR"), clearX + clearW / 2, sy + 6, 0xFFFFB0B0);
                }
            } else if (overClear) { hit = "clear:" + i; }
            else if (equipping && overSlot) { hit = "bind:" + i; }
        }
        return hit;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        int[] hover = {-1};
        walk(g, mouseX, mouseY, hover);
        // The hovered index comes from the skill list. The bound check covers a descriptions list
        // shorter than that list.
        if (hover[0] >= 0 && hover[0] < CFHudState.skillDescriptions.size()) {
            int x = (width - PANEL_W) / 2, y = (height - PANEL_H) / 2;
            // Trimmed to the panel width less 20 px, never wrapped.
            String d = CFHudState.skillDescriptions.get(hover[0]);
            while (font.width(d) > PANEL_W - 20 && d.length() > 4) d = d.substring(0, d.length() - 2);
            g.drawString(font, UiFonts.of(d), x + 10, y + PANEL_H - 16, 0xFF9A9A9A);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks rerun the same layout as drawing, so hit areas always match what is on screen.
        String hit = walk(null, mouseX, mouseY, new int[]{-1});
        if (hit == null) return super.mouseClicked(mouseX, mouseY, button);
        // A bind sends the held id and then empties the cursor. A clear sends an empty id for the
        // slot.
        if (hit.startsWith("buy:")) PacketDistributor.sendToServer(new SkillBuyPayload(hit.substring(4)));
        else if (hit.startsWith("equip:")) held = hit.substring(6);
        else if (hit.equals("cancel")) held = "";
        else if (hit.startsWith("bind:")) { PacketDistributor.sendToServer(new SkillBindPayload(Integer.parseInt(hit.substring(5)), held)); held = ""; }
        else if (hit.startsWith("clear:")) PacketDistributor.sendToServer(new SkillBindPayload(Integer.parseInt(hit.substring(6)), ""));
        // Any recognised hit consumes the click.
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (key == 256 && !held.isEmpty()) { held = ""; return true; }   // Esc drops the cursor
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        int maxScroll = Math.max(0, CFHudState.skillIds.size() - LIST_ROWS);
        // One row per wheel notch, clamped to [0, size - 8]. For example, 12 skills allow scroll
        // 0..4.
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(dy)));
        return true;
    }

    @Override public boolean isPauseScreen() { return false; }
}

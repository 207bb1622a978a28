package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.client.ui.UiFx;
import com.calvetra.craftfall.network.PartyActionPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Party panel. You form a party, invite players, see the party XP bonus, and the leader
 * picks whether it is listed in the party finder. The leader can also rename it.
 *
 * The client only sends requests to the server.
 */
public class PartyScreen extends Screen {
    private static final int PANEL_W = 300;
    private static final int PANEL_H = 244;
    private static final int ROW_H = 20;
    private static final int PAD = 10;

    private static final int HEAD_H = 44;

    private static final int BG      = 0xE8101018;
    private static final int ROW     = 0xFF1A1A24;
    private static final int ACCENT  = 0xFFE8C447;

    private EditBox nameBox;
    /**
     * Which part of the panel is showing. {@code false} (the default) your own party and
     * the invite list. {@code true} the party finder, which lists other parties looking
     * for members, so the two never share the panel.
     */
    private boolean finderTab = false;

    public PartyScreen() { super(Component.literal("Party")); }

    private int left() { return (this.width - PANEL_W) / 2; }
    private int top()  { return (this.height - PANEL_H) / 2; }

    @Override
    protected void init() {
        // Open with fresh roster data so the invite-player list is current.
        send(9, "");
        if (finderTab) {
            return; // The finder tab has no controls of its own - you just click a party.
        }
        // nameBox is created only here, so it stays null for a non-leader. The Rename click checks
        // for null because leadership can differ from when init last ran.
        if (CFHudState.partyLeading) {
            nameBox = new EditBox(this.font, left() + PAD, top() + 214,
                    PANEL_W - PAD * 2 - 56 - 6, 18, Component.literal("party name"));
            nameBox.setMaxLength(24);
            nameBox.setValue(CFHudState.partyName);
            nameBox.setHint(Component.literal("party name"));
            addRenderableWidget(nameBox);
        }
    }
 
    // True while the invite dropdown is open; false means the closed, single-line button.
    private boolean picking = false;

    // The online player chosen to invite; "" until you pick one. The closed field shows it.
    private String picked = "";

    // How many dropdown rows show at once (the list scrolls), and which one is at the top.
    private static final int PICK_ROWS = 4;

    /**
     * Index of the invitable entry shown in the top dropdown row. It is clamped before every draw
     * and click.
     */
    private int pickScroll = 0;

    private int pickScrollMax() {
        // For example, 10 invitable players give a maximum of 6. Four or fewer give 0, so the list
        // cannot scroll.
        return Math.max(0, CFHudState.invitable.size() - PICK_ROWS);
    }

    // The Party / Find toggle pair in the top-right corner.
    private int[] tabRect(boolean finder) {
        int w = 56;
        // Find sits at left+234 and Party at left+174. Party is 56 wide, which leaves a 4 px gap
        // between them.
        return new int[]{left() + PANEL_W - PAD - (finder ? w : w * 2 + 4), top() + 6, w, 14};
    }

    private int[] renameRect() { return new int[]{left() + PANEL_W - PAD - 56, top() + 214, 56, 18}; }
    private int[] openRect()   { return new int[]{left() + PAD + 84, top() + 188, 96, 18}; }

    // One row of the finder list; the whole row is the click target.

    private int[] finderRect(int i) {
        // Rows are 20 tall on a 22 px pitch. Seven rows from HEAD_H end at 44 + 6*22 + 20 = 196.
        return new int[]{left() + PAD, top() + HEAD_H + i * 22, PANEL_W - PAD * 2, 20};
    }

    // A pending invite only counts while you are not in a party.
    private boolean hasInvite() {
        return !CFHudState.partyInvite.isEmpty() && CFHudState.partyNames.isEmpty();
    }

    private int[] inviteCardRect() { return new int[]{left() + PAD, top() + HEAD_H, PANEL_W - PAD * 2, 48}; }

    private int[] acceptRect() { int[] c = inviteCardRect(); return new int[]{c[0] + 8, c[1] + 24, 80, 18}; }
    private int[] declineRect() { int[] c = inviteCardRect(); return new int[]{c[0] + 96, c[1] + 24, 80, 18}; }
    /**
     * The picker is 224 wide and ends where the 56-wide Send button begins.
     */
    private int[] pickRect() { return new int[]{left() + PAD, top() + 160, PANEL_W - PAD * 2 - 56, 18}; }
    /**
     * Rows start just under the 18-tall picker button. Four rows span 178..242, which covers
     * Disband (188), Listed/Private (188), the name box and Rename (214).
     */
    private int[] pickRow(int i) { int[] b = pickRect(); return new int[]{b[0], b[1] + 18 + i * 16, b[2], 16}; }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // A fade - darkness building inward from every edge, heavy at the rim and clear
        // at the centre.
        final int OVER = 32;
        // The rings start 32 px outside the screen, so the outermost, darkest rings are never
        // visible.
        int left   = -OVER;
        int top    = -OVER;
        int right  = width + OVER;
        int bottom = height + OVER;
        // The ring count scales with the short side. At 480 px high that gives 80 rings, and never
        // fewer than 24.
        int rings  = Math.max(24, Math.min(width, height) / 6);
        for (int i = 0; i < rings; i++) {
            float t = 1f - (i / (float) rings);      // 1 at the edge, 0 at the centre
            // Halfway in, t = 0.5 and alpha = 0.225.
            float a = t * t * 0.90f;                 // quadratic falloff
            // Alpha drops to 0.004 or below once t falls under about 0.067, so the innermost rings
            // draw nothing.
            if (a <= 0.004f) continue;
            int c = UiFx.withAlpha(0xFF000000, a);
            int x0 = left + i, y0 = top + i, x1 = right - i, y1 = bottom - i;
            // Stop once a ring would collapse to under 2 px across.
            if (x1 - x0 < 2 || y1 - y0 < 2) break;
            g.fill(x0, y0,     x1, y0 + 1, c);   
            g.fill(x0, y1 - 1, x1, y1,     c);   
            // The side strips leave out the top and bottom rows, so the corners are not filled
            // twice and their alpha does not stack.
            g.fill(x0, y0 + 1, x0 + 1, y1 - 1, c); 
            g.fill(x1 - 1, y0 + 1, x1, y1 - 1, c);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);

        int x = left(), y = top();
        // A 1 px black frame is drawn first; the panel fill then covers everything except the
        // border.
        g.fill(x - 1, y - 1, x + PANEL_W + 1, y + PANEL_H + 1, 0xFF000000);
        g.fill(x, y, x + PANEL_W, y + PANEL_H, BG);

        g.drawString(font, UiFonts.of(Component.literal("Party").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)), x + PAD, y + 8, 0xFFFFFF, false);

        drawButton(g, tabRect(false), "Party", mouseX, mouseY);
        drawButton(g, tabRect(true),  "Find",  mouseX, mouseY);

        // This must read against the panel's dark ground.
        int bonus = CFHudState.partyXpBonus;
        // Any bonus of 0 or less shows the no-bonus text.
        String bonusText = bonus > 0 ? "+" + bonus + "% XP" : "no bonus - nobody nearby";
        g.drawString(font, UiFonts.of(bonusText), x + PAD, y + 26, bonus > 0 ? 0xFF8AE88A : 0xFF6A6A74, false);

        // The finder is its own surface. Everything below belongs to your own party,
        // which the tab must not cover up.
        if (finderTab) { renderFinder(g, x, y, mouseX, mouseY); return; }

        java.util.List<String> members = CFHudState.partyNames;
        if (members.isEmpty() && hasInvite()) {
            int[] card = inviteCardRect();
            g.fill(card[0], card[1], card[0] + card[2], card[1] + card[3], ROW);
            g.fill(card[0], card[1], card[0] + 2, card[1] + card[3], ACCENT);
            g.drawString(font, UiFonts.of(CFHudState.partyInvite + " invited you to a party."), card[0] + 8, card[1] + 7, 0xFFE8E8E8, false);
            drawButton(g, acceptRect(),  "Accept",  mouseX, mouseY);
            drawButton(g, declineRect(), "Decline", mouseX, mouseY);
        } else if (members.isEmpty()) {
            g.drawString(font, UiFonts.of("You are not in a party."), x + PAD, y + HEAD_H + 6, 0xFF8A8A98, false);
        } else {
            // At most four names are drawn. Index 0 is styled as leader, so this relies on the
            // leader coming first in partyNames.
            for (int i = 0; i < members.size() && i < 4; i++) {
                // ROW_H*2/2 is ROW_H, plus 2 px per row gives a 22 px pitch. Row 3 lands at HEAD_H
                // + 66, the same spacing as finderRect.
                int ry = y + HEAD_H + i * ROW_H * 2 / 2 + (i * 2);
                g.fill(x + PAD, ry, x + PANEL_W - PAD, ry + ROW_H, ROW);
                boolean leader = (i == 0);
                g.drawString(font, UiFonts.of(members.get(i)), x + PAD + 6, ry + 6, leader ? ACCENT : 0xFFD8D8E0, false);
                if (leader) g.drawString(font, UiFonts.of("leader"), x + PANEL_W - PAD - 6 - font.width("leader"), ry + 6, 0xFF6A6A74, false);
            }
        }

        // The invite picker.
        g.drawString(font, UiFonts.of("Invite"), x + PAD, y + HEAD_H + 104, 0xFF8A8A98, false);
        // The name box draws here, beneath the list. It is drawn only while it is one of the
        // screen's widgets: a rebuild that skips it leaves the old, unused box behind.
        if (nameBox != null && children().contains(nameBox)) nameBox.render(g, mouseX, mouseY, partial);
        java.util.List<String> who = CFHudState.invitable;

        // A picked name wins. Otherwise the label says whether anyone is invitable.
        String label = !picked.isEmpty() ? picked : (who.isEmpty() ? "nobody online" : "choose a player");
        drawButton(g, pickRect(), label, mouseX, mouseY);
        drawButton(g, inviteRect(), "Send", mouseX, mouseY);

        boolean inParty = !members.isEmpty();
        // Leaders get Disband and members get Leave. These send verbs 4 and 3 in mouseClicked.
        if (inParty) drawButton(g, leaveRect(), CFHudState.partyLeading ? "Disband" : "Leave", mouseX, mouseY);

        if (CFHudState.partyLeading && !members.isEmpty()) {
            // The label shows the current state. Clicking it sends the verb for the opposite
            // state.
            drawButton(g, openRect(), CFHudState.partyOpen ? "Listed" : "Private", mouseX, mouseY);
            drawButton(g, renameRect(), "Rename", mouseX, mouseY);
        }

        // The dropdown draws last, over the buttons beneath it and the name box.
        if (picking) drawPickList(g, mouseX, mouseY);
    }

    // Drawn after the name box so it opens OVER the name box and the Disband button, which
    // would otherwise show through. A scrollable list of PICK_ROWS rows with a scroll rail
    // down its right edge.
    private void drawPickList(GuiGraphics g, int mouseX, int mouseY) {
        java.util.List<String> who = CFHudState.invitable;
        if (who.isEmpty()) return;

        int shown = Math.min(PICK_ROWS, who.size());
        // invitable may have shrunk since the last scroll. Clamping keeps i + pickScroll below its
        // size.
        pickScroll = Math.max(0, Math.min(pickScroll, pickScrollMax()));

        int[] first = pickRow(0);
        int left    = first[0];
        int top     = first[1];
        int width   = first[2];
        int listBottom = top + shown * 16;

        g.fill(left - 1, top - 1, left + width + 1, listBottom + 1, 0xFF000000);
        for (int i = 0; i < shown; i++) {
            int[] r = pickRow(i);
            boolean hover = hit(r, mouseX, mouseY);
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFF2A2A38 : ROW);
            g.drawString(font, UiFonts.of(who.get(i + pickScroll)), r[0] + 6, r[1] + 4, hover ? ACCENT : 0xFFD8D8E0, false);
        }

        // A scroll rail down the right edge, only when there is more than will fit.
        if (who.size() > shown) {
            int[] head = pickRow(0);
            // A 2 px rail set 3 px in from the list's right edge.
            int trackX = head[0] + head[2] - 3;
            int trackY = head[1];
            int trackH = shown * 16;
            g.fill(trackX, trackY, trackX + 2, trackY + trackH, 0xFF1A1A22);
            // For example, 10 names give trackH 64 and a thumb of 64*4/10 = 25 px, never under 6.
            int thumbH = Math.max(6, trackH * shown / who.size());
            // At pickScroll 6 of 6, thumbY = trackY + 39, so the thumb ends flush with the track
            // bottom.
            int thumbY = trackY + (trackH - thumbH) * pickScroll / Math.max(1, pickScrollMax());
            g.fill(trackX, thumbY, trackX + 2, thumbY + thumbH, ACCENT);
        }
    }

    /** The party finder - other parties that have asked for members. */
    private void renderFinder(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        java.util.List<String> names = CFHudState.finderNames;
        if (names.isEmpty()) {
            g.drawString(font, UiFonts.of("No parties are looking for anyone."), x + PAD, y + 34, 0xFF8A8A98, false);
            return;
        }
        // finderSizes and finderLeaders are read at the same index, so they must be at least as
        // long as the rows drawn.
        for (int i = 0; i < names.size() && i < 7; i++) {
            int[] r = finderRect(i);
            boolean hover = mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3];
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFF2A2A38 : ROW);
            g.drawString(font, UiFonts.of(names.get(i)), r[0] + 6, r[1] + 6, hover ? ACCENT : 0xFFD8D8E0, false);
            // Party size against the right edge, the leader's name to its left.
            String size = CFHudState.finderSizes.get(i) + "/4";
            g.drawString(font, UiFonts.of(size), r[0] + r[2] - 6 - font.width(size), r[1] + 6, 0xFF6A6A74, false);
            String lead = CFHudState.finderLeaders.get(i);
            // The leader's name is right-aligned 34 px from the edge, which leaves room for the
            // size text.
            g.drawString(font, UiFonts.of(lead), r[0] + r[2] - 34 - font.width(lead), r[1] + 6, 0xFF6A6A74, false);
        }
    }

    private int[] inviteRect() { return new int[]{left() + PANEL_W - PAD - 56, top() + 160, 56, 18}; }
    private int[] leaveRect()  { return new int[]{left() + PAD, top() + HEAD_H + 128 + 16, 76, 18}; }

    private void drawButton(GuiGraphics g, int[] r, String label, int mx, int my) {
        boolean hover = mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFF2A2A38 : ROW);
        // A label wider than the button starts left of it, because nothing clips it.
        int tx = r[0] + (r[2] - font.width(label)) / 2;
        g.drawString(font, UiFonts.of(label), tx, r[1] + 5, hover ? ACCENT : 0xFFD8D8E0, false);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // While the dropdown is open, the wheel scrolls it. Otherwise fall through untouched.
        if (picking && !finderTab && pickScrollMax() > 0) {
            // signum moves one row per notch whatever the delta size. A positive dy moves toward
            // the top.
            pickScroll = Math.max(0, Math.min(pickScrollMax(), pickScroll - (int) Math.signum(dy)));
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // ORDER IS LOAD-BEARING. The dropdown covers the Rename and Disband buttons and the
        // name box, and everything beneath it still receives clicks - so a click on a covered
        // control would land on that control. The open picker must get the click first.
        if (picking && !finderTab) {
            java.util.List<String> who = CFHudState.invitable;
            int shown = Math.min(PICK_ROWS, who.size());
            // This uses the same clamp as drawPickList, so the clicked row maps to the name that
            // was drawn there.
            pickScroll = Math.max(0, Math.min(pickScroll, pickScrollMax()));
            for (int i = 0; i < shown; i++) {
                if (hit(pickRow(i), mx, my)) { picked = who.get(i + pickScroll); picking = false; return true; }
            }
            picking = false;
            // Clicking the closed picker button itself only closes it. Consuming the click keeps
            // the toggle below from reopening it.
            if (hit(pickRect(), mx, my)) return true;
            // A click anywhere else just closes the popup and falls through to whatever it hit.
        }

        if (hit(tabRect(false), mx, my)) { finderTab = false; rebuild(); return true; }

        // The invite card's buttons, on the Party tab only, checked before the Find tab.
        if (!finderTab && hasInvite()) {
            if (hit(acceptRect(), mx, my))  { send(1, "");  return true; }
            if (hit(declineRect(), mx, my)) { send(2, ""); return true; }
        }

        if (hit(tabRect(true), mx, my)) { finderTab = true; send(9, ""); rebuild(); return true; }

        if (finderTab) {
            // The 7-row limit matches renderFinder. The click sends verb 10 with that row's leader
            // name.
            for (int i = 0; i < CFHudState.finderLeaders.size() && i < 7; i++) {
                if (hit(finderRect(i), mx, my)) { send(10, CFHudState.finderLeaders.get(i)); return true; }
            }
            // On the finder tab none of the own-party controls below apply.
            return super.mouseClicked(mx, my, button);
        }

        // The leader session controls (own party only).
        if (CFHudState.partyLeading && !CFHudState.partyNames.isEmpty()) {
            if (hit(openRect(), mx, my)) {
                send(CFHudState.partyOpen ? 7 : 6, "");
                return true;
            }
            if (hit(renameRect(), mx, my) && nameBox != null) {
                // The box's text is sent as it is. The 24-character cap is the only limit applied
                // here.
                send(8, nameBox.getValue());
                return true;
            }
        }

        // Each toggle requests a fresh invitable list, as init does.
        if (hit(pickRect(), mx, my)) { send(9, ""); picking = !picking; return true; }

        if (hit(inviteRect(), mx, my)) {
            // With nothing picked, Send still consumes the click. After sending, the choice resets
            // to "".
            if (!picked.isEmpty()) { send(0, picked); picked = ""; }
            return true;
        }

        // Leave/Disband is drawn only while in a party, so clicks on its spot do nothing
        // otherwise.
        if (!CFHudState.partyNames.isEmpty() && hit(leaveRect(), mx, my)) {
            send(CFHudState.partyLeading ? 4 : 3, "");
            return true;
        }

        return super.mouseClicked(mx, my, button);
    }

    private static boolean hit(int[] r, double mx, double my) {
        // The right and bottom edges are exclusive, so rects that touch are never both hit.
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    private static void send(int verb, String name) {
        PacketDistributor.sendToServer(new PartyActionPayload(verb, name));
    }

    /**
     * clearWidgets drops the name box and init re-adds it only on the Party tab. The picker is
     * closed so it cannot float over the other tab.
     */
    private void rebuild() { this.clearWidgets(); this.picking = false; init(); }

    @Override
    public boolean isPauseScreen() { return false; }
}

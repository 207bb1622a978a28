/*
 * Client-side bestiary screen that lists catalogue entries by section, using kill counts and
 * claimed levels held in static maps. Opening the screen sends a BestiaryRequestPayload, and
 * receive replaces both maps; every draw and hit-test reads those maps. Each frame draws the
 * title, the wrapping section tabs, an optional claim-all button, the scrolled entry list, a model
 * pane to the right of the panel and, while an entry is selected, a detail strip at the bottom.
 * mouseClicked and mouseScrolled rebuild the same geometry through walkTabs, claimAllButton,
 * collectionButton and visibleRows, so click areas line up with what was drawn. The selected id is
 * the state that links the list, the model pane, the detail strip and how many rows fit.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.bestiary.BestiaryCatalogue;
import com.calvetra.craftfall.bestiary.BestiaryService;
import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.network.BestiaryClaimPayload;
import com.calvetra.craftfall.network.BestiaryRequestPayload;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Bestiary: discovered entries show their level and bonus; undiscovered ones stay hidden. */
public class BestiaryScreen extends Screen {

    /**
     * The main panel is centred on screen. The model pane sits outside it, 6 pixels to its right,
     * so the whole layout is wider than PANEL_W.
     */
    private static final int PANEL_W = 460;
    private static final int PANEL_H = 320;
    private static final int ROW_H = 14;
    private static final int ROWS = 14;
    /**
     * Height kept free at the bottom of the panel for the detail strip; the model pane is also
     * shortened by this amount.
     */
    private static final int DETAIL_H = 76;
    private static final int MODEL_W = 96;

    private static final java.util.Map<net.minecraft.world.entity.EntityType<?>, net.minecraft.world.entity.LivingEntity> DUMMIES = new java.util.HashMap<>();

    /**
     * Having a key at all marks an entry as discovered, because known uses containsKey, so an id
     * whose count is 0 still counts as seen. Being static, the data outlives each screen instance.
     */
    private static java.util.Map<String, Integer> kills = new java.util.HashMap<>();

    private BestiaryCatalogue.Section tab = BestiaryCatalogue.Section.FRONTIER;
    private int scroll;
    private String selected;

    public BestiaryScreen() {
        super(Component.literal("Bestiary"));
    }

    public static void receive(java.util.Map<String, Integer> incoming,
            java.util.Map<String, Integer> claimedIn) {
        // Both maps are replaced with fresh copies rather than merged, so ids missing from the
        // incoming maps stop being known or claimed.
        kills = new java.util.HashMap<>(incoming);
        claimed = new java.util.HashMap<>(claimedIn);
    }

    private static java.util.Map<String, Integer> claimed = new java.util.HashMap<>();

    /** True when the entry's level is above the level already claimed. */
    public static boolean claimable(String id) {
        // Entries missing from either map count as 0. For example, if the kills give level 3 and
        // level 1 was claimed, then 3 > 1 and the entry is claimable.
        return BestiaryService.levelFor(kills.getOrDefault(id, 0))
                > claimed.getOrDefault(id, 0);
    }

    public static int claimedOf(String id) {
        return claimed.getOrDefault(id, 0);
    }

    public static int killsFor(String id) {
        return kills.getOrDefault(id, 0);
    }

    /** True when at least one discovered entry has an unclaimed reward. */
    public static boolean anyClaimable() {
        // Only ids with a kill record are checked, and ids that the catalogue does not know are
        // skipped.
        for (String id : kills.keySet()) {
            if (BestiaryCatalogue.get(id) != null && claimable(id)) return true;
        }
        return false;
    }

    /** True when any entry of the section still has an unclaimed reward. */
    private static boolean sectionClaimable(BestiaryCatalogue.Section s) {
        // Drives the " !" marker on each tab label.
        for (BestiaryCatalogue.Entry e : BestiaryCatalogue.section(s)) {
            if (claimable(e.id())) return true;
        }
        return false;
    }

    @Override
    protected void init() {
        // Runs whenever the screen initialises, so the data is refreshed from the server on each
        // open.
        PacketDistributor.sendToServer(new BestiaryRequestPayload());
    }

    private static int killsOf(String id) {
        return kills.getOrDefault(id, 0);
    }

    private static boolean known(String id) {
        return kills.containsKey(id);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        int x = (width - PANEL_W) / 2;
        int y = (height - PANEL_H) / 2;
        // Translucent dark panel with a one-pixel lighter rule along the top edge.
        g.fill(x, y, x + PANEL_W, y + PANEL_H, 0xE0121216);
        g.fill(x, y, x + PANEL_W, y + 1, 0xFF4A4A58);
        g.drawCenteredString(font, UiFonts.of(Component.literal("Bestiary")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)),
                x + PANEL_W / 2, y + 7, 0xFFFFFF);

        // drawTabs returns the y just below the last tab row; the section header is drawn there
        // and the rows start one ROW_H lower.
        int listTop = drawTabs(g, x, y);

        // Claim everything that is owed, in one press.
        int claimable = claimableCount();
        // The button exists only while something is owed; mouseClicked applies the same check, so
        // a hidden button cannot be clicked.
        if (claimable > 0) {
            int[] ca = claimAllButton(x, y, claimable);
            boolean hover = mouseX >= ca[0] && mouseX < ca[0] + ca[2]
                    && mouseY >= ca[1] && mouseY < ca[1] + ca[3];
            g.fill(ca[0], ca[1], ca[0] + ca[2], ca[1] + ca[3], hover ? 0xFF4A4028 : 0xFF3A3420);
            g.drawCenteredString(font, UiFonts.of(claimAllLabel(claimable)), ca[0] + ca[2] / 2,
                    ca[1] + 2, 0xFFFFD23F);
        }

        List<BestiaryCatalogue.Entry> rows = BestiaryCatalogue.section(tab);
        drawHeader(g, x, listTop, rows);
        drawRows(g, x, listTop + ROW_H, rows, mouseX, mouseY);
        // Drawn every frame; with no selection the pane only shows a prompt.
        drawModel(g, x, y, mouseX, mouseY);
        if (selected != null) drawDetail(g, x, y);
    }

    /** Lays the tabs out in rows that wrap, shared between drawing and hit-testing. */
    private int walkTabs(GuiGraphics g, int x, int y, double[] hit, int[] hitOut) {
        // One walk serves two purposes. With graphics it draws the tabs; with a hit point it
        // writes the index of the tab under that point into hitOut[0]. Both passes build the same
        // labels, so tab widths and wrapping match exactly.
        int tx = x + 6;
        int ty = y + 22;
        int i = 0;
        for (BestiaryCatalogue.Section s : BestiaryCatalogue.Section.values()) {
            int found = 0;
            for (BestiaryCatalogue.Entry e : BestiaryCatalogue.section(s)) {
                if (known(e.id())) found++;
            }
            // A label such as "Frontier 9/14 !" sets the tab width, so discovery counts and the
            // claim marker can change where tabs wrap.
            String label = s.display + " " + found + "/" + BestiaryCatalogue.sizeOf(s)
                    + (sectionClaimable(s) ? " !" : "");
            int w = font.width(label) + 8;
            // Wraps when the tab would pass 6 pixels inside the right edge. The next row starts 13
            // pixels lower, which is a 12-pixel tab plus a 1-pixel gap.
            if (tx + w > x + PANEL_W - 6) {
                tx = x + 6;
                ty += 13;
            }
            if (g != null) {
                boolean active = s == tab;
                g.fill(tx, ty, tx + w, ty + 12, active ? 0xFF2A2A34 : 0xFF1A1A20);
                g.drawString(font, UiFonts.of(Component.literal(label)
                        .withStyle(active ? s.colour : ChatFormatting.DARK_GRAY)),
                        tx + 4, ty + 2, 0xFFFFFF, false);
            }
            if (hit != null && hit[0] >= tx && hit[0] < tx + w && hit[1] >= ty && hit[1] < ty + 12) {
                hitOut[0] = i;
            }
            tx += w + 3;
            i++;
        }
        // Leaves 3 pixels below the last 12-pixel tab row.
        return ty + 15;
    }

    private int drawTabs(GuiGraphics g, int x, int y) {
        return walkTabs(g, x, y, null, null);
    }

    /** "Frontier  -  9 of 14 discovered". */
    private void drawHeader(GuiGraphics g, int x, int top, List<BestiaryCatalogue.Entry> rows) {
        int found = 0;
        for (BestiaryCatalogue.Entry e : rows) if (known(e.id())) found++;
        g.drawString(font, UiFonts.of(Component.literal(tab.display + "  -  " + found + " of "
                + rows.size() + " discovered").withStyle(tab.colour)),
                x + 8, top, 0xFFFFFF, false);
    }

    private void drawRows(GuiGraphics g, int x, int top, List<BestiaryCatalogue.Entry> rows,
            int mouseX, int mouseY) {
        // Stops at whichever comes first: the rows that fit, or the end of the section after the
        // scroll offset.
        for (int i = 0; i < visibleRows(top) && i + scroll < rows.size(); i++) {
            BestiaryCatalogue.Entry e = rows.get(i + scroll);
            int ry = top + i * ROW_H;
            boolean hover = mouseX >= x + 8 && mouseX < x + PANEL_W - 8
                    && mouseY >= ry && mouseY < ry + ROW_H;
            if (hover) g.fill(x + 8, ry, x + PANEL_W - 8, ry + ROW_H, 0x30FFFFFF);
            boolean seen = known(e.id());
            // The level is computed even for unseen entries but is only shown when seen.
            int level = BestiaryService.levelFor(killsOf(e.id()));
            String name = seen ? e.name() : "?????????";
            g.drawString(font, UiFonts.of(Component.literal(name)
                    .withStyle(seen ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY)),
                    x + 12, ry + 2, 0xFFFFFF, false);
            // A reward that has not been collected.
            if (seen && claimable(e.id())) {
                // The marker is drawn one pixel higher than the name, with a shadow, right after
                // the name text.
                g.drawString(font, UiFonts.of("!"), x + 12 + font.width(name) + 2, ry - 1,
                        0xFFFFD23F, true);
            }
            // The level cap of 15 is written directly here. At level 15 or more the text turns
            // gold instead of green.
            String right = seen ? "Lv " + level + "/15" : "- - -";
            g.drawString(font, UiFonts.of(Component.literal(right).withStyle(seen
                            ? (level >= 15 ? ChatFormatting.GOLD : ChatFormatting.GREEN) : ChatFormatting.DARK_GRAY)),
                    x + PANEL_W - 12 - font.width(right), ry + 2, 0xFFFFFF, false);
        }
    }

    /** The live model of the selected creature, beside the list. */
    private void drawModel(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        // Pane height is PANEL_H minus DETAIL_H, so it ends level with the top of the detail
        // strip.
        int mx = x + PANEL_W + 6;
        int mh = PANEL_H - DETAIL_H;

        g.fill(mx, y, mx + MODEL_W, y + mh, 0xE0121216);
        g.fill(mx, y, mx + MODEL_W, y + 1, 0xFF4A4A58);
        if (selected == null) {
            g.drawCenteredString(font, UiFonts.of("Select an entry"), mx + MODEL_W / 2, y + mh / 2 - 4,
                    0xFF5A5A62);
            return;
        }
        BestiaryCatalogue.Entry entry = BestiaryCatalogue.get(selected);
        // A selected id that the catalogue does not know leaves the pane with only its background.
        if (entry == null) return;
        net.minecraft.world.entity.EntityType<?> type = entry.modelType();
        if (type == null) {
            g.drawCenteredString(font, UiFonts.of("No model"), mx + MODEL_W / 2, y + mh / 2 - 4,
                    0xFF5A5A62);
            return;
        }
        net.minecraft.world.entity.LivingEntity dummy = dummyFor(type, entry);
        if (dummy == null) return;

        boolean seen = known(entry.id());
        g.drawCenteredString(font, UiFonts.of(seen ? entry.name() : "?????????"), mx + MODEL_W / 2, y + 7,
                seen ? 0xFFE8E8E8 : 0xFF4A4A52);
        int pad = 8;
        int top = y + 20;
        // Draws the dummy inside the padded box at scale 26 and turns it toward the mouse.
        InventoryScreen.renderEntityInInventoryFollowsMouse(g, mx + pad, top, mx + MODEL_W - pad,
                y + mh - 10, 26, 0.0625F, mouseX, mouseY, dummy);
        // The model is drawn first and then covered with a nearly opaque fill, so only a faint
        // outline could show through.
        if (!seen) {
            // Obscure an undiscovered model so it is not free information.
            g.fill(mx + 1, top - 2, mx + MODEL_W - 1, y + mh - 1, 0xE6000000);
            g.drawCenteredString(font, UiFonts.of("?"), mx + MODEL_W / 2, y + mh / 2 - 4, 0xFF6A6A72);
        }
    }

    /** A dummy of the right type, cached so it is not rebuilt every frame. */
    private net.minecraft.world.entity.LivingEntity dummyFor(
            net.minecraft.world.entity.EntityType<?> type, BestiaryCatalogue.Entry entry) {
        // Without a client level no dummy can be built, and the model pane is skipped for that
        // frame.
        if (minecraft == null || minecraft.level == null) return null;
        // Keyed by entry id rather than entity type, so two entries that share a type still get
        // their own name and role. A null result is not stored by computeIfAbsent, so a non-living
        // type is tried again on every frame.
        return ENTRY_DUMMIES.computeIfAbsent(entry.id(), k -> {
            net.minecraft.world.entity.Entity made = type.create(minecraft.level);
            if (!(made instanceof net.minecraft.world.entity.LivingEntity living)) return null;
            // A name-based UUID built from the id gives the same UUID each time the same entry's
            // dummy is rebuilt.
            living.setUUID(java.util.UUID.nameUUIDFromBytes(
                    entry.id().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            // Named after the entry, with the name tag hidden.
            living.setCustomName(net.minecraft.network.chat.Component.literal(entry.name()));
            living.setCustomNameVisible(false);
            // A Riven foe takes its role from the entry name.
            if (living instanceof com.calvetra.craftfall.entity.RivenFoe foe) {
                com.calvetra.craftfall.entity.FoeRole role =
                        com.calvetra.craftfall.bestiary.BestiaryModels.foeRoleFor(entry.name());
                if (role != null) foe.setRole(role);
            }
            return living;
        });
    }

    /** One cached dummy per entry id. */
    private static final java.util.Map<String, net.minecraft.world.entity.LivingEntity> ENTRY_DUMMIES
            = new java.util.HashMap<>();

    /** The collection panel for the selection, in the space below the list. */
    private void drawDetail(GuiGraphics g, int x, int y) {
        BestiaryCatalogue.Entry e = BestiaryCatalogue.get(selected);
        if (e == null) return;
        // Top of the detail strip; the background starts 4 pixels above it and stops 6 pixels
        // above the panel bottom.
        int dy = y + PANEL_H - DETAIL_H;
        g.fill(x + 8, dy - 4, x + PANEL_W - 8, y + PANEL_H - 6, 0xFF1A1A20);
        boolean seen = known(e.id());
        int count = killsOf(e.id());
        int level = BestiaryService.levelFor(count);

        if (!seen) {
            g.drawString(font, UiFonts.of(Component.literal("?????????").withStyle(ChatFormatting.DARK_GRAY)),
                    x + 12, dy, 0xFFFFFF, false);
            g.drawString(font, UiFonts.of(Component.literal("Kill one to learn what this is.")
                    .withStyle(ChatFormatting.DARK_GRAY)), x + 12, dy + 12, 0xFFFFFF, false);
            return;
        }

        g.drawString(font, UiFonts.of(Component.literal(e.name())
                .withStyle(e.section().colour, ChatFormatting.BOLD)),
                x + 12, dy, 0xFFFFFF, false);
        // The collection button is highlighted while a reward is unclaimed.
        int[] cb = collectionButton(x, y);
        boolean ready = claimable(e.id());
        g.fill(cb[0], cb[1], cb[0] + cb[2], cb[1] + cb[3], ready ? 0xFF3A3420 : 0xFF26262E);
        g.drawCenteredString(font, UiFonts.of(ready ? "Collection !" : "Collection"),
                cb[0] + cb[2] / 2, cb[1] + 2, ready ? 0xFFFFD23F : 0xFFB0B0BA);
        g.drawString(font, UiFonts.of(Component.literal(e.where()).withStyle(ChatFormatting.GRAY)),
                x + 12, dy + 11, 0xFFFFFF, false);
        String drops = String.join(",  ", e.drops());
        g.drawString(font, UiFonts.of(Component.literal("Drops: " + drops).withStyle(ChatFormatting.DARK_AQUA)),
                x + 12, dy + 22, 0xFFFFFF, false);

        // Progress to the next level.
        int next = BestiaryService.toNext(count);
        // For example, 40 kills at level 15 reads "40 kills  -  maxed"; below the cap it shows how
        // many kills toBNext reports for the next level.
        String progress = level >= 15
                ? count + " kills  -  maxed"
                : count + " kills  -  " + next + " more for level " + (level + 1);
        g.drawString(font, UiFonts.of(Component.literal(progress).withStyle(ChatFormatting.GRAY)),
                x + 12, dy + 33, 0xFFFFFF, false);
        // The bonus text grows with the level. At level 3 it reads "+3% drops, damage dealt, gold
        // and XP  -  3% less damage taken".
        String bonus = level == 0
                ? "No bonus yet."
                : "+" + level + "% drops, damage dealt, gold and XP  -  " + level + "% less damage taken";
        g.drawString(font, UiFonts.of(Component.literal(bonus).withStyle(level == 0 ? ChatFormatting.DARK_GRAY
                : ChatFormatting.GREEN)), x + 12, dy + 44, 0xFFFFFF, false);
    }

    private static int claimableCount() {
        int n = 0;
        // Counts across every catalogue entry, so the claim-all total can span all sections and
        // not just the open tab.
        for (BestiaryCatalogue.Entry e : BestiaryCatalogue.all()) {
            if (claimable(e.id())) n++;
        }
        return n;
    }

    private static String claimAllLabel(int n) {
        return "Claim all (" + n + ")";
    }

    private int[] claimAllButton(int x, int y, int count) {
        // Width follows the label, so the button widens as the count gains digits. It stays
        // anchored 8 pixels inside the panel's right edge.
        int w = font.width(claimAllLabel(count)) + 12;
        int h = 12;
        return new int[] { x + PANEL_W - 8 - w, y + 5, w, h };
    }

    private int[] collectionButton(int x, int y) {
        int w = 76;
        int h = 12;
        // Sits at the right of the detail strip, one pixel above its top line.
        return new int[] { x + PANEL_W - 14 - w, y + PANEL_H - DETAIL_H - 1, w, h };
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        int x = (width - PANEL_W) / 2;
        int y = (height - PANEL_H) / 2;

        // Claim everything that is owed.
        int claimable = claimableCount();
        if (claimable > 0) {
            int[] ca = claimAllButton(x, y, claimable);
            if (mx >= ca[0] && mx < ca[0] + ca[2] && my >= ca[1] && my < ca[1] + ca[3]) {
                // The "*all*" id in the claim payload stands for every owed reward in a single
                // request.
                PacketDistributor.sendToServer(new BestiaryClaimPayload("*all*"));
                return true;
            }
        }

        // The collection button only exists when something is selected.
        if (selected != null && known(selected)
                && BestiaryCatalogue.get(selected) != null) {
            int[] cb = collectionButton(x, y);
            if (mx >= cb[0] && mx < cb[0] + cb[2] && my >= cb[1] && my < cb[1] + cb[3]) {
                // This screen is passed along so the collection screen can return to it.
                if (minecraft != null) minecraft.setScreen(new BestiaryCollectionScreen(selected, this));
                return true;
            }
        }

        int[] hitTab = { -1 };
        // Null graphics makes this a pure hit test; the returned list top is reused below for row
        // hits.
        int listTop = walkTabs(null, x, y, new double[] { mx, my }, hitTab);
        if (hitTab[0] >= 0) {
            // Changing tab resets the scroll and clears the selection, because the old offset and
            // id belong to the previous section.
            tab = BestiaryCatalogue.Section.values()[hitTab[0]];
            scroll = 0;
            selected = null;
            return true;
        }
        List<BestiaryCatalogue.Entry> rows = BestiaryCatalogue.section(tab);
        int top = listTop + ROW_H;
        // Uses the same bounds and row spacing as drawRows, so only visible rows can be clicked.
        for (int i = 0; i < visibleRows(top) && i + scroll < rows.size(); i++) {
            int ry = top + i * ROW_H;
            if (mx >= x + 8 && mx < x + PANEL_W - 8 && my >= ry && my < ry + ROW_H) {
                // Selecting any entry — known or not — opens its detail; the detail redacts if needed.
                selected = rows.get(i + scroll).id();
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        int top = walkTabs(null, (width - PANEL_W) / 2, (height - PANEL_H) / 2, null, null) + ROW_H;
        int max = Math.max(0, BestiaryCatalogue.section(tab).size() - visibleRows(top));
        // Each wheel step moves one row, since only the sign of dy is used. The value is clamped
        // to 0..max; for example, 20 entries with 14 visible allows offsets 0 to 6.
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(dy)));
        return true;
    }

    /** Rows that fit above the detail strip while an entry is selected, else ROWS. */
    private int visibleRows(int top) {
        if (selected == null) return ROWS;
        // The bottom limit is the top of the detail strip minus a 4-pixel gap. For example, with
        // height 400 the panel top is 40, so the limit is 40 + 320 - 76 - 4 = 280; a top of 91
        // then gives (280 - 91) / 14 = 13 rows.
        int limit = (height - PANEL_H) / 2 + PANEL_H - DETAIL_H - 4;
        return Math.max(0, Math.min(ROWS, (limit - top) / ROW_H));
    }

    @Override
    public void removed() {
        super.removed();
        // The dummies belong to the current level; they are rebuilt on demand.
        ENTRY_DUMMIES.clear();
    }

    @Override
    public boolean isPauseScreen() {
        // Leaves the game running while the bestiary is open.
        return false;
    }
}

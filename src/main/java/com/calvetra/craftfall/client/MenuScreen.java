package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.tutorial.TutorialClient;
import com.calvetra.craftfall.client.tutorial.TutorialOverlay;
import com.calvetra.craftfall.client.ui.CFHotbar;
import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.client.ui.UiFx;
import com.calvetra.craftfall.gear.GearScore;
import com.calvetra.craftfall.gear.NameStyle;
import com.calvetra.craftfall.network.ProfileRequestPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** The "home" menu: a grid of buttons that open the other panels. */
public class MenuScreen extends Screen {
    /**
     * Locked entries carry no open action, and their label is replaced by "???".
     */
    private record Entry(String label, Runnable open, boolean enabled, String tip) {} // tip: shown on hover when locked

    private final List<Entry> entries = new ArrayList<>();
    private static final int COLS = 3;
    private static final int BW = 104, BH = 26, GAP = 6;
    // Character-level gates for the locked panels.
    public static final int UNLOCK_SKILL_TREE = 10;
    public static final int UNLOCK_RECORDS_TIER = 40;
    public static final int UNLOCK_SKILLS = 50;
    public static final int UNLOCK_PLATE_UPGRADES = 100;
    public static final int UNLOCK_CHEATS = 150;
    // Title strip above the grid.
    private static final int HEADER_H = 20;
    // Fallback grid rows anchoring the gear column, and its slot size.
    private static final int COLUMN_TOP_ROW = 0;     // entryRow("Materials", 0)
    private static final int COLUMN_BOTTOM_ROW = 3;  // entryRow("Bestiary", 3)
    private static final int TILE = 20;
    // Set while the base render runs, since some platform versions draw the background there too.
    private boolean skipBackground;

    public MenuScreen() { super(Component.literal("Menu")); }

    @Override
    protected void init() {
        MoveClient.request();
        // init runs again on every resize. Clearing first stops the buttons from doubling and
        // re-reads the level gates.
        entries.clear();
        entries.add(new Entry("Crafting", () -> minecraft.setScreen(new CraftingScreen()), true, null));
        entries.add(new Entry("Party", () -> minecraft.setScreen(new PartyScreen()), true, null));
        entries.add(new Entry("Materials", () -> minecraft.setScreen(new MaterialsScreen()), true, null));
        entries.add(new Entry("Bag", () -> minecraft.setScreen(new BagScreen()), true, null));
        entries.add(gated(UNLOCK_SKILL_TREE, "Skill Tree", () -> minecraft.setScreen(new SkillTreeScreen())));
        entries.add(gated(UNLOCK_SKILLS, "Skills", () -> minecraft.setScreen(new SkillsScreen())));
        // The profile sync is requested before the screen opens, so it can arrive while the screen
        // is showing.
        entries.add(new Entry("Profile", () -> { PacketDistributor.sendToServer(new ProfileRequestPayload(0)); minecraft.setScreen(new ProfileScreen()); }, true, null));
        entries.add(new Entry("Stats", () -> run("stats"), true, null));
        entries.add(new Entry("Progress", () -> run("progress"), true, null));
        entries.add(gated(UNLOCK_RECORDS_TIER, "Titles", () -> { ask(); minecraft.setScreen(new TitlesScreen()); }));
        entries.add(gated(UNLOCK_RECORDS_TIER, "Leaderboard", () -> minecraft.setScreen(new LeaderboardScreen())));
        entries.add(new Entry("Bestiary", () -> minecraft.setScreen(new BestiaryScreen()), true, null));
        entries.add(gated(UNLOCK_RECORDS_TIER, "Records", () -> { ask(); minecraft.setScreen(new RecordsScreen()); }));
        entries.add(new Entry("Pathways", () -> { ask(); minecraft.setScreen(new PathwayScreen()); }, true, null));
        entries.add(new Entry("Classes", () -> { ask(); minecraft.setScreen(new ClassSwapScreen()); }, true, null));
        entries.add(gated(UNLOCK_CHEATS, "Cheats", () -> minecraft.setScreen(new CheatsScreen())));
        entries.add(new Entry("Quests", () -> minecraft.setScreen(new QuestsScreen()), true, null));
        entries.add(gated(UNLOCK_PLATE_UPGRADES, "Plate Upgrades", () -> minecraft.setScreen(new PlateUpgradesScreen())));
        // Market and Trading unlock together at level 25.
        boolean tradeUnlocked = CFHudState.level >= 25;
        // Locked entries are all labelled "???". Lookups by label, such as entryRow, cannot find a
        // panel that is still locked.
        entries.add(tradeUnlocked
                ? new Entry("Market", () -> minecraft.setScreen(new MarketScreen()), true, null)
                : new Entry("???", null, false, "Be at least level 25 to access this"));
        entries.add(tradeUnlocked
                ? new Entry("Trading", () -> minecraft.setScreen(new TradingScreen()), true, null)
                : new Entry("???", null, false, "Be at least level 25 to access this"));
        // Alchemy unlocks at level 35.
        entries.add(CFHudState.level >= 35
                ? new Entry("Alchemy", () -> minecraft.setScreen(new AlchemyScreen()), true, null)
                : new Entry("???", null, false, "Be at least level 35 to access this"));
        entries.add(new Entry("Changelog", () -> minecraft.setScreen(new ChangelogScreen()), true, null));
        // The Admin entry adds a 23rd button. That can change the row count and so the block
        // height and the vertical centring.
        if (CFHudState.operator) entries.add(new Entry("Admin", () -> minecraft.setScreen(new AdminScreen()), true, null));
    }

    /** A panel that opens only at/above {@code required} level; otherwise it shows locked with the why on hover. */
    private Entry gated(int required, String label, Runnable open) {
        if (CFHudState.level >= required) return new Entry(label, open, true, null);
        return new Entry("???", null, false, "Be at least level " + required + " to access this");
    }

    /** Run a command as the player and return to the world (they see its feedback in chat). */
    private void run(String command) {
        // The menu closes first so the command's chat feedback is visible.
        minecraft.setScreen(null);
        if (minecraft.player != null) minecraft.player.connection.sendCommand(command);
    }

    /** Asks the server for a fresh profile sync. */
    private static void ask() { PacketDistributor.sendToServer(new ProfileRequestPayload(0)); }

    private int gridLeft() {
        // With 3 columns this is 3 * 104 + 2 * 6 = 324 px.
        int gridW = COLS * BW + (COLS - 1) * GAP;
        // Shift the button grid left of centre to clear the gear column on the mid-axis; clamped so it never
        // slips off-screen on a very narrow window.
        int wanted = (width / 2) - gridW - 96;
        // At width 1200, wanted is 600 - 324 - 96 = 180, below the centred 438, so the grid sits
        // at 180. At width 854, wanted is 7, which the floor lifts to 8.
        return Math.max(8, Math.min(wanted, (width - gridW) / 2));
    }

    // --- grid geometry ---
    private int panelW() { return COLS * BW + (COLS - 1) * GAP; }
    /**
     * Ceiling division. 22 entries gives 8 rows, which is 8 * 26 + 7 * 6 = 250 px.
     */
    private int panelH() { int rows = (entries.size() + COLS - 1) / COLS; return rows * BH + (rows - 1) * GAP; }
    private static List<ItemStack> equipped() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < CFHudState.bagItems.size(); i++) {
            // bagStates may be shorter than bagItems. A missing state reads as -1, so that item is
            // never collected. Only state 2 is collected.
            int state = i < CFHudState.bagStates.size() ? CFHudState.bagStates.get(i) : -1;
            if (state == 2) out.add(CFHudState.bagItems.get(i));
        }
        return out;
    }

    /** Gear Score readout under the gear column, computed from the equipped bag items plus the main hand. */
    private void drawGearScore(GuiGraphics g) {
        List<ItemStack> worn = equipped();
        // worn is a new list, so adding the main hand leaves the bag data untouched.
        if (minecraft != null && minecraft.player != null) worn.add(minecraft.player.getMainHandItem());
        int score = GearScore.total(worn);
        String label = "GEAR SCORE";
        String value = String.valueOf(score);
        int cx = width / 2;
        // Label dim, number gold.
        int y = columnBottom() + 8;
        MutableComponent labelText = UiFonts.of(label);
        g.drawString(font, labelText, cx - font.width(labelText) / 2, y, 0xFF8A8A98, true);
        Component styled = UiFonts.of(NameStyle.styleNumber(value));
        g.drawString(font, styled, cx - font.width(styled) / 2, y + 11, 0xFFFFD37A, true);
    }

    /**
     * The move row sits 26 px under the gear score label, clear of the number drawn 11 px below
     * that label.
     */
    private int moveRowY() { return columnBottom() + 8 + 26; }

    // --- centered layout: title + button grid vertically centred as one block. ---
    private int blockTop() {
        // Exact block height: header + button rows + gaps between them.
        int rows = (entries.size() + COLS - 1) / COLS;
        int total = HEADER_H + rows * BH + (rows - 1) * GAP;
        // With 8 rows the block is 20 + 208 + 42 = 270 px. At height 480 the top is 105 + 6 = 111.
        // On short windows the top is held at 8.
        return Math.max(8, (height - total) / 2 + 6);
    }
    private int gridTop() { return blockTop() + HEADER_H; }

    // Grid row of the named button — so the gear column tracks wherever the button actually
    // landed (absent entries keep whatever row was passed as fallback).
    private int entryRow(String label, int fallback) {
        // i / COLS turns the list position into a grid row, and the first match wins. For example,
        // index 11 falls on row 3.
        for (int i = 0; i < entries.size(); i++) if (label.equals(entries.get(i).label())) return i / COLS;
        return fallback;
    }
    // The gear column spans from the Materials row to the bottom of the Bestiary row, so it stays anchored when entries shift.
    private int columnTop() { return gridTop() + entryRow("Materials", COLUMN_TOP_ROW) * (BH + GAP); }
    private int columnBottom() { return gridTop() + entryRow("Bestiary", COLUMN_BOTTOM_ROW) * (BH + GAP) + BH; }
    private int panelCx() { return gridLeft() + panelW() / 2; }

    // --- gear column + hotbar ---

    // No vanilla background — just a themed vignette darkening toward the edges.
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        if (skipBackground) return;
        // Concentric frames inward from past the edges, the alpha ramping up FAST (squared) so the
        // border darkens quickly and the centre stays fully see-through.
        final int OVER = 32; // darkening extends past each edge so the corners/top aren't left bare
        int left = -OVER, top = -OVER, right = width + OVER, bottom = height + OVER;
        // At least 24 rings, otherwise one per 6 px of the shorter side. At 854x480 that is 80
        // rings.
        int rings = Math.max(24, Math.min(width, height) / 6);
        for (int i = 0; i < rings; i++) {
            float t = 1f - (float) i / rings;            // 1 at the very edge -> 0 at the centre-most ring
            // Squared falloff. Halfway in, t is 0.5 and the alpha is 0.5 * 0.5 * 0.9 = 0.225.
            float a = t * t * 0.90f;                     // ease-in: dark sharply near the edge, then fade to zero
            if (a <= 0.004f) continue;
            int c = UiFx.withAlpha(0xFF000000, a);
            int x0 = left + i, y0 = top + i, x1 = right - i, y1 = bottom - i;
            // On small windows the rings can meet before all of them are drawn.
            if (x1 - x0 < 2 || y1 - y0 < 2) break;       // rings collapsed into the centre
            // The left and right strips skip the corner pixels the top and bottom strips already
            // cover, so corners are not darkened twice.
            g.fill(x0, y0, x1, y0 + 1, c);               // top
            g.fill(x0, y1 - 1, x1, y1, c);               // bottom
            g.fill(x0, y0 + 1, x0 + 1, y1 - 1, c);       // left
            g.fill(x1 - 1, y0 + 1, x1, y1 - 1, c);       // right
        }
    }

    // Five slots stacked on the mid-axis: helmet, chest, legs, boots, mainhand.
    // The spacing is flexible so the column spans the Materials..Bestiary rows of the grid.
    private int[][] gearSpots() {
        int top = columnTop();
        // With Materials on row 0 and Bestiary on row 3, the span is 3 * 32 + 26 = 122. That
        // leaves gap (122 - 100) / 4 = 5. The floor is 2 px.
        int span = Math.max(5 * TILE, columnBottom() - top);
        int gap = Math.max(2, (span - 5 * TILE) / 4);         // 4 seams across 5 slots
        // 8 px left of centre.
        int x = width / 2 - 10 + 2; // centred on the mid-axis
        int[][] spots = new int[5][2];
        for (int i = 0; i < 5; i++) spots[i] = new int[]{x, top + 2 + i * (TILE + gap)};
        return spots;
    }
    private ItemStack gearAt(int index) {
        if (minecraft == null || minecraft.player == null) return ItemStack.EMPTY;
        var inv = minecraft.player.getInventory();
        return switch (index) {
            case 0 -> inv.getArmor(3); // helmet
            case 1 -> inv.getArmor(2); // chest
            case 2 -> inv.getArmor(1); // legs
            case 3 -> inv.getArmor(0); // boots
            default -> minecraft.player.getMainHandItem(); // 4: mainhand
        };
    }
    private void hoverHotbar(GuiGraphics g, int mouseX, int mouseY) {
        if (minecraft == null || minecraft.player == null) return;
        var inv = minecraft.player.getInventory();
        // i = -1 is read as the offhand. Slots 0..8 are the main inventory's hotbar. Each rect is
        // square, so r[2] serves as both width and height.
        for (int i = -1; i < 9; i++) {
            int[] r = CFHotbar.slotRect(i, width, height);
            if (mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[2]) {
                ItemStack stack = i < 0 ? minecraft.player.getOffhandItem() : inv.items.get(i);
                if (stack.isEmpty()) return;
                g.fill(r[0], r[1], r[0] + r[2], r[1] + r[2], UiFx.withAlpha(0xFFB07CE8, 0.25f));
                g.renderTooltip(font, stack, mouseX, mouseY);
                return;
            }
        }
    }

    private void drawGear(GuiGraphics g, int mouseX, int mouseY) {
        int[][] spots = gearSpots();
        for (int i = 0; i < spots.length; i++) {
            ItemStack stack = gearAt(i);
            if (stack.isEmpty()) continue; // nothing worn/held -> leave the slot empty, no empty frame
            int x = spots[i][0], y = spots[i][1];
            // The hover box matches the 20x20 frame drawn around the 16 px item.
            boolean over = mouseX >= x - 2 && mouseX < x + 18 && mouseY >= y - 2 && mouseY < y + 18;
            g.fill(x - 2, y - 2, x + 18, y + 18, UiFx.withAlpha(over ? 0xFFB07CE8 : 0xFF000000, over ? 0.45f : 0.35f));
            g.renderItem(stack, x, y);
            if (over) g.renderTooltip(font, stack, mouseX, mouseY);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        // Title centred over the grid.
        g.drawCenteredString(this.font, UiFonts.of(Component.literal("Craftfall").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)), panelCx(), blockTop(), 0xFFFFFF);
        drawGearScore(g);
        String hover = null;
        int left = gridLeft(), top = gridTop();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            int x = left + (i % COLS) * (BW + GAP), y = top + (i / COLS) * (BH + GAP);
            // On tutorial step 7 the Crafting button is spotlit at its current grid position.
            if (TutorialClient.onStep(7) && "Crafting".equals(entries.get(i).label()))
                TutorialClient.spotlight(x, y, BW, BH);
            boolean over = mouseX >= x && mouseX < x + BW && mouseY >= y && mouseY < y + BH;
            if (over && e.tip() != null) hover = e.tip();
            // Locks stay VISIBLE but dim — the menu shows what waits at higher levels.
            UiFx.button(g, x, y, BW, BH, Component.literal(e.label()), over, e.enabled(), 0xFF26262E, 0xFF3A3A46, 0xFF1A1A1A, 0xFFE8E8E8, 0xFFFFD37A, 0xFF6A6A6A, 0xFF4A4A58);
            // Notification badge: bestiary rewards waiting, a trade offer incoming, or a party invite.
            boolean badge = "Bestiary".equals(e.label()) && BestiaryScreen.anyClaimable()
                    || "Trading".equals(e.label()) && TradingScreen.hasIncoming()
                    || "Party".equals(e.label()) && !CFHudState.partyInvite.isEmpty();
            if (badge) {
                g.fill(x + BW - 11, y + 2, x + BW - 2, y + 12, 0xFFB8860B);
                g.drawCenteredString(this.font, UiFonts.of("!"), x + BW - 6, y + 3, 0xFFFFFFFF);
            }
        }
        // Gear column on the mid-axis.
        drawGear(g, mouseX, mouseY);
        // Drawn before super.render. Its tooltip is kept and shown after everything else.
        List<Component> moveTip = MoveClient.drawRow(g, font, width / 2, moveRowY(), mouseX, mouseY);
        hoverHotbar(g, mouseX, mouseY);
        // Tutorial overlay sits above everything when the tour is running.
        if (TutorialClient.active())
            TutorialOverlay.render(g, width, height);
        // Both tooltips are drawn after super.render so they sit above every widget.
        skipBackground = true;
        try {
            super.render(g, mouseX, mouseY, partial);
        } finally {
            skipBackground = false;
        }
        if (hover != null) g.renderTooltip(this.font, Component.literal(hover), mouseX, mouseY);
        if (!moveTip.isEmpty()) g.renderComponentTooltip(this.font, moveTip, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The move row is tested before the grid and takes the click if it hits.
        if (MoveClient.clickRow(width / 2, moveRowY(), mouseX, mouseY)) return true;
        int left = gridLeft(), top = gridTop();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            int x = left + (i % COLS) * (BW + GAP), y = top + (i / COLS) * (BH + GAP);
            if (mouseX < x || mouseX >= x + BW || mouseY < y || mouseY >= y + BH) continue; // not this one
            if (!e.enabled() || e.open() == null) return true; // locked: swallow the click
            // The click sound plays only for enabled entries.
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f));
            e.open().run();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}

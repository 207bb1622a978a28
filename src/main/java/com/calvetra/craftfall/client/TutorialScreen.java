/*
 * Draws a fixed, paged guide inside a centred panel and lets the player step through it with Back
 * and Next buttons. The render method and mouseClicked both work from the same geometry, left(),
 * top(), panelW() and panelH(), so the buttons that are drawn and the areas that respond to clicks
 * always line up. The only state that changes is the page index, and only mouseClicked moves it.
 * Closing goes through onClose, which on a first join opens class selection instead of simply
 * dismissing the screen.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.client.ui.UiFx;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The in-game guide, shown as pages with Back and Next buttons.
 *
 * It does not pause the game and closes on Esc.
 */
public class TutorialScreen extends Screen {

    /**
     * One guide page. The title goes in the header band, and each string in lines is drawn as its
     * own row, so an empty string gives a blank row.
     */
    private record Page(String title, List<String> lines) {}

    /**
     * Pages appear in list order, and both the "n / total" counter and the Next limit read
     * PAGES.size(). With these 18 entries the index runs from 0 to 17. Lines are drawn with one
     * drawString each and are never wrapped, so each string has to stay narrow enough for the
     * panel by itself.
     */
    private static final List<Page> PAGES = List.of(
            new Page("Keys and commands", List.of(
                    "C   choose or change class      G   crafting",
                    "M   materials bank              K   skill tree",
                    "P   cycle your particle density",
                    "F   dash, or PARRY where a parry boss stands",
                    "LEFT ALT  toggle shiftlock",
                    "",
                    "/tutorial   this guide          /drops   loot index",
                    "/loadout    see a player's gear /trade   swap items",
                    "/party      invite accept leave summon",
                    "/materials  bank contents       /level   your level",
                    "/spawn      your own plate      /loadout  wardrobe",
                    "/merchant   dismiss the trader  /clean   tidy the plate")),
            new Page("Your plate and the mine", List.of(
                    "You live on a floating plate. It cannot be built on or",
                    "dug into, and every player has their own.",
                    "",
                    "Enemies come to you. Between waves an event rolls: the",
                    "ground changes colour and tougher enemies arrive.",
                    "Only one event runs on a plate at a time.",
                    "",
                    "Gates on the plate corners, unlocked by level:",
                    "  The Mine     from the start",
                    "  The Rush     level 20, solo only",
                    "  The Frontier level 50",
                    "  Judgement    level 100",
                    "  The Deep     after hardmode",
                    "",
                    "Ore needs a pickaxe of its tier, and every swing has a",
                    "cooldown. Better picks swing faster; clicking faster",
                    "does nothing.")),
            new Page("Shards and the skill tree", List.of(
                    "Shards are the violet count above your gold.",
                    "",
                    "  1  per ten levels",
                    "  5  the first time you beat each raid boss",
                    "  1  the first time you beat each event boss",
                    "     and very rarely from a Frontier cache",
                    "",
                    "Press K for the skill tree. Every node costs 1 shard and",
                    "needs the node before it. Paths are generated for you,",
                    "so no two players have the same tree.",
                    "",
                    "Reroll costs 3 shards and refunds the rest.",
                    "Refund costs 3 levels and a third of your gold.",
                    "",
                    "Shards are also the only currency merchants take.")),
            new Page("Luck", List.of(
                    "Luck is a percentage that keeps going past 100.",
                    "",
                    "  100  every reward doubles",
                    "  101  doubles, and 1% of the time triples",
                    "  201  triples, and 1% of the time quadruples",
                    "",
                    "It applies to materials, ores, experience, gold, Rush",
                    "winnings, cache contents and cache quality.",
                    "",
                    "Luck talismans give almost nothing else, and they are",
                    "meant to be expensive.")),
            new Page("The Rush", List.of(
                    "Five waves, solo. Parties cannot enter.",
                    "Always starts at wave one.",
                    "",
                    "Nothing drops on the floor. Materials, gold and",
                    "experience are held until you leave properly:",
                    "",
                    "  Clear wave 3  a gate opens in the middle. Take it",
                    "                and everything is yours.",
                    "  Clear wave 5  pays out and sends you home.",
                    "  Die or leave  you lose all of it.",
                    "",
                    "Ten seconds between waves, to decide.")),
            new Page("The Frontier", List.of(
                    "One shared world, 1000 blocks across, four quarters:",
                    "plains, desert, a nether waste and an end reach.",
                    "",
                    "Blocks cannot be broken or placed there, and ordinary",
                    "Minecraft drops are discarded.",
                    "",
                    "Enemy bands appear near you and belong to you: nobody",
                    "else can hit them or be hit by them. Break one and it",
                    "leaves a cache.",
                    "",
                    "Landmarks hold their own caches on a long cooldown, and",
                    "those roll richer than a wandering band.")),
            new Page("The Plate", List.of(
                    "You live on a floating plate. It cannot be built on or",
                    "dug into, and you cannot die permanently.",
                    "",
                    "Enemies come to you. Between waves, world events roll:",
                    "the ground changes colour, scenery rises, and tougher",
                    "mobs spawn for the duration.",
                    "",
                    "Dying costs half your gold and some progress toward the",
                    "next level. You keep your levels and your items.")),
            new Page("Camera & Controls", List.of(
                    "Third person by default. Scroll to zoom; zooming all the",
                    "way in becomes normal first person.",
                    "",
                    "LEFT ALT toggles shiftlock.",
                    "  Shiftlock on   - the mouse turns you, as in vanilla.",
                    "  Shiftlock off  - a free cursor. Hold RIGHT MOUSE to",
                    "                   swing the camera without turning.",
                    "                   Ranged weapons fire at the cursor,",
                    "                   so you can shoot behind yourself.",
                    "",
                    "Melee always swings in a cone in front of you.",
                    "F dashes. The hotbar is selected with number keys.")),
            new Page("Gear & Crafting", List.of(
                    "G opens crafting. Hover any recipe for the full cost.",
                    "M opens your materials: they never touch your inventory",
                    "and are counted as whole totals, not stacks.",
                    "",
                    "Weapons act on left and right click. Right click is the",
                    "weapon's own move: a nova, a beam, a volley, orbiting",
                    "blades. Hover the weapon to see which one it has.",
                    "",
                    "Your MAIN HAND sets your damage. Off-hand passives such",
                    "as lifesteal still apply, so it works as a stat stick.",
                    "",
                    "Armour gives a set bonus only with all four pieces.")),
            new Page("Mining", List.of(
                    "The gate at the plate's corner leads to the mine.",
                    "",
                    "Ore needs a pickaxe of its tier or better, and every",
                    "swing has a cooldown: better picks swing faster.",
                    "Spam-clicking does nothing.",
                    "",
                    "Ore pays gold and experience by tier, and nodes regrow",
                    "after a while. Duality Cores appear only in the Deep,",
                    "below y=34, and only rarely.")),
            new Page("Bosses & Raids", List.of(
                    "World events can bring a boss. They telegraph every",
                    "strike with a red ring on the ground: move out of it.",
                    "",
                    "Judgement Hall opens at level 100. Three acts, four",
                    "crystals on a timer, a choir of adds, and a finale.",
                    "",
                    "You have ONE life. Dying sends you home and forfeits",
                    "your loot; the rest of the party fights on.",
                    "",
                    "Beating the Warden opens hardmode: the Deep, ten new",
                    "events, and trading.")),
            new Page("The Crucible", List.of(
                    "Unlocks at level 80, on the far corner of the plate.",
                    "It works on the weapon in your main hand.",
                    "",
                    "REFORGE rolls a prefix: Strong, Quick, Savage, and",
                    "twenty more. The best are rare. Cost scales with the",
                    "weapon's power.",
                    "",
                    "TRANSMUTE binds an effect - Frosty, Leeching, Radiant,",
                    "Venomous and others. Far more expensive, and visible",
                    "as an aura on the weapon.",
                    "",
                    "Armour and talismans cannot be worked here.")),
            new Page("Classes", List.of(
                    "Four classes, and your choice sets your starting weapon.",
                    "",
                    "FIGHTER   - melee, highest raw damage, has to close in.",
                    "RANGER    - bows fire continuously with no ammo.",
                    "MAGE      - staves and bolts, strong against Veiled bosses.",
                    "SUMMONER  - fights through minions that scale with you.",
                    "",
                    "Your class is not a cage: any weapon works in any hand.",
                    "It sets your starting kit and your bonus, not your limits.")),
            new Page("Damage & Defence", List.of(
                    "Your MAIN HAND weapon sets your damage outright. Off-hand",
                    "passives such as lifesteal still apply.",
                    "",
                    "No single hit can take more than 55% of your health, so",
                    "you always get a chance to react.",
                    "",
                    "F dashes: shorter than it looks, but it grants invulnerable",
                    "frames. Dashing THROUGH an attack beats it.",
                    "",
                    "Armour gives health per piece and much more as a full set.",
                    "Talismans only work in your HOTBAR, not your inventory.")),
            new Page("Parrying", List.of(
                    "Inside the Gauntlet of Duality, F becomes PARRY.",
                    "",
                    "Tap it as an attack lands. The window is generous on both",
                    "sides, so a slightly early or late read still counts.",
                    "",
                    "A parry negates the damage and costs the attacker poise.",
                    "Four parries break a boss's guard and stun it. That is the",
                    "ONLY time those bosses can be hurt.",
                    "",
                    "Consecutive parries mend you: 5%, then 10%, up to 25%.",
                    "Taking a hit resets the chain.")),
            new Page("Materials", List.of(
                    "Materials never enter your inventory. They go to a bank,",
                    "opened with M, and are counted as whole totals.",
                    "",
                    "Each world event has its own three:",
                    "  ESSENCE - uncommon from its enemies, needed in bulk.",
                    "  ORB     - rare from its enemies.",
                    "  CORE    - guaranteed from its boss, and only from there.",
                    "",
                    "Boss summon items are built from all three, so you must",
                    "beat an event fairly before you can call it at will.")),
            new Page("World Events", List.of(
                    "Events roll on your plate: the ground changes colour and",
                    "tougher enemies arrive for the duration.",
                    "",
                    "Higher tiers are rarer and far more dangerous. From tier 6",
                    "a boss ALWAYS appears; below that it is a chance.",
                    "",
                    "Every boss fights under a rule, announced when it lands:",
                    "some only take magic, some only weapons, some mend, some",
                    "silence your abilities, one kills you if you are too slow.",
                    "",
                    "Read the rule before you commit.")),
            new Page("Multiplayer", List.of(
                    "Every player has their own plate and their own",
                    "progress. Events, merchants and hardmode are yours",
                    "alone; the mine is shared.",
                    "",
                    "/party invite, accept, leave",
                    "/party summon  - pulls your party to your plate.",
                    "                 Needs levels within 15 of each other.",
                    "",
                    "/trade <player> swaps held items, reforges and effects",
                    "included. Both sides must have beaten the Warden.")));

    /**
     * Zero-based index into PAGES. mouseClicked only changes it while it stays inside
     * 0..PAGES.size()-1, so PAGES.get(page) in render cannot go out of range.
     */
    private int page = 0;
    /**
     * Fixed at construction; it decides whether onClose opens class selection or just closes.
     */
    private final boolean firstRun;

    /** Base panel size, fitted to the window by ScreenFit. */
    private static final int W = 400;
    private static final int H = 250;
    /**
     * ScreenFit is asked again on every call instead of the result being cached, so the panel
     * follows the window's current size.
     */
    private int panelW() { return ScreenFit.width(W); }
    private int panelH() { return ScreenFit.height(H); }
    /**
     * Centres the panel using Screen's width and height. Every draw position and every click test
     * is an offset from these two values.
     */
    private int left() { return (width - panelW()) / 2; }
    private int top() { return (height - panelH()) / 2; }

    /**
     * A screen made this way has firstRun false, so Esc just closes it.
     */
    public TutorialScreen() { this(false); }

    /** @param firstRun true on first join: leaving flows on to class selection. */
    public TutorialScreen(boolean firstRun) {
        // The Component passed to super becomes the screen's title; the panel header shows the
        // page title instead.
        super(Component.literal("How to play"));
        this.firstRun = firstRun;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // The background is drawn first, because every later fill paints over whatever came before
        // it.
        renderBackground(g, mouseX, mouseY, partial);
        int x = left(), y = top();

        // A black rectangle one pixel larger on each side, which shows as a one-pixel border once
        // the panel fills are drawn over it.
        g.fill(x - 1, y - 1, x + panelW() + 1, y + panelH() + 1, 0xFF000000);
        // The header band is 26 pixels tall and holds the title and counter; the body fill starts
        // right below it.
        g.fill(x, y, x + panelW(), y + 26, 0xF01A1A22);
        g.fill(x, y + 26, x + panelW(), y + panelH(), 0xE6121218);
        // A one-pixel gold strip along the top edge. It is drawn after the header band so that it
        // stays visible on top of it.
        g.fill(x, y, x + panelW(), y + 1, 0xFFE8C447);

        Page current = PAGES.get(page);
        // The title starts 12 pixels in from the left edge, vertically inside the 26-pixel header.
        g.drawString(font, UiFonts.of(current.title()), x + 12, y + 9, 0xFFE8C447, false);

        // One-based for display: page index 0 with 18 pages reads "1 / 18".
        String counter = (page + 1) + " / " + PAGES.size();
        // Right-aligned: subtracting the counter's measured width puts its right end 12 pixels
        // inside the panel edge.
        g.drawString(font, UiFonts.of(counter), x + panelW() - 12 - font.width(counter),
                y + 9, 0xFF7A7A86, false);

        // Body rows start 10 pixels below the header and are 11 pixels apart. On the 17-line page
        // the last row lands at y+36+16*11 = y+212. With a panel height of 250 that is above the
        // button row at y+226.
        int ly = y + 36;
        for (String line : current.lines()) {
            // Blank strings are still drawn, and ly still advances after them, so they hold their
            // 11-pixel gap.
            g.drawString(font, UiFonts.of(line), x + 12, ly,
                    line.isEmpty() ? 0x0 : 0xFFC8C8D2, false);
            ly += 11;
        }

        // Both buttons sit 24 pixels above the panel bottom. Their enabled flags use the same page
        // bounds as mouseClicked, so a greyed button also ignores clicks.
        drawButton(g, x + 12, y + panelH() - 24, "< Back", mouseX, mouseY, page > 0);
        drawButton(g, x + panelW() - 72, y + panelH() - 24, "Next >", mouseX, mouseY,
                page < PAGES.size() - 1);

        // The fixed -28 offset places the hint roughly in the middle instead of measuring its
        // width.
        g.drawString(font, UiFonts.of("Esc to close"), x + panelW() / 2 - 28,
                y + panelH() - 18, 0xFF60606A, false);
    }

    /**
     * Draws a 60x16 button. A disabled button never shows the hover fill, and its label is centred
     * by half its measured width.
     */
    private void drawButton(GuiGraphics g, int bx, int by, String label, int mouseX,
                            int mouseY, boolean enabled) {
        // The bounds are inclusive on both ends, matching the inclusive tests in mouseClicked.
        boolean hover = enabled && mouseX >= bx && mouseX <= bx + 60
                && mouseY >= by && mouseY <= by + 16;
        // pushHover and popHover enclose the fill and the label, so they have to stay paired
        // around both.
        UiFx.pushHover(g, bx, by, 60, 16, hover);
        g.fill(bx, by, bx + 60, by + 16, hover ? 0xFF2E2E3A : 0xFF1A1A22);
        g.drawString(font, UiFonts.of(label), bx + 30 - font.width(label) / 2, by + 4,
                enabled ? 0xFFE6E6EC : 0xFF4A4A54, false);
        // Closes the hover effect opened above; drawing anything else before this line would put
        // it inside that effect.
        UiFx.popHover(g);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = left(), y = top();
        // Checks the shared button row first: from 24 to 8 pixels above the panel bottom, which is
        // the 16 pixels that drawButton fills.
        if (mouseY >= y + panelH() - 24 && mouseY <= y + panelH() - 8) {
            // Back covers x+12..x+72, the same 60 pixels drawButton uses. Returning true consumes
            // the click so that Screen does not also handle it.
            if (mouseX >= x + 12 && mouseX <= x + 72 && page > 0) { page--; return true; }
            // Next mirrors Back from the right edge, covering x+panelW()-72..x+panelW()-12.
            if (mouseX >= x + panelW() - 72 && mouseX <= x + panelW() - 12
                    && page < PAGES.size() - 1) { page++; return true; }
        }
        // Clicks outside the two buttons, or on a button whose limit has been reached, fall
        // through to Screen's default handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void leave() {
        if (firstRun) minecraft.setScreen(new ClassSelectScreen());
        else onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the guide is open.
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // With this set to true, Esc goes through onClose, so a first-run guide leads on to class
        // selection instead of back to the game.
        return true;
    }

    @Override
    public void onClose() {
        // On this branch setScreen replaces the guide directly and super.onClose is never called.
        if (firstRun) {
            // On first join, closing leads on to class selection.
            minecraft.setScreen(new ClassSelectScreen());
        } else {
            // On later runs the default Screen close applies.
            super.onClose();
        }
    }
}

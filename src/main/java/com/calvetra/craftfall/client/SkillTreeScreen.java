/*
 * Shows and edits the player's skill tree, with the server holding the data. On init the screen
 * asks the server for the tree, and accept stores the reply's seed, owned node indices and shard
 * count in static fields. Each render rebuilds the layout from the seed with SkillTree.layout,
 * draws links and then nodes, and records the node under the cursor. A click sends a
 * SkillActionPayload for that node or for one of the two side buttons, and the screen shows the
 * change only after the next accept.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.client.ui.UiFx;
import com.calvetra.craftfall.network.SkillActionPayload;
import com.calvetra.craftfall.player.SkillTree;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The skill tree: nodes bought with shards, each only once the node before it
 * is owned. The layout comes from a seed and can be rerolled; owned nodes can
 * be refunded.
 */
public class SkillTreeScreen extends Screen {

    /**
     * Static state shared by every instance and written only by accept; until the first reply
     * arrives, the tree is drawn from seed 0 with nothing owned and no shards.
     */
    private static long seed = 0;
    private static List<Integer> owned = new ArrayList<>();
    private static long shards = 0;

    /**
     * Set during render and read by mouseClicked, so a click acts on the node hovered in the last
     * drawn frame.
     */
    private SkillTree.Node hovered = null;

    private static final int DOT = 11;
    private static final int BTN_W = 118;
    private static final int BTN_H = 26;

    public SkillTreeScreen() {
        super(Component.literal("Skill Tree"));
    }

    @Override
    protected void init() {
        super.init();
        // Ask the server for the current tree on open.
        PacketDistributor.sendToServer(new SkillActionPayload(-2));
    }

    /**
     * Called with the server's reply; the owned list is copied, so later changes to the caller's
     * list do not reach the screen.
     */
    public static void accept(long newSeed, List<Integer> newOwned, long newShards) {
        seed = newSeed;
        owned = new ArrayList<>(newOwned);
        shards = newShards;
    }

    private int panelW() { return ScreenFit.width(360); }
    private int panelH() { return ScreenFit.height(280); }

    private int left() { return (this.width - panelW()) / 2; }
    private int top() { return (this.height - panelH()) / 2; }

    /** Screen position of a node. */
    private int nodeX(SkillTree.Node n) {
        int w = panelW();
        // The panel width is split into fifths and columns start at the first fifth: at width 360
        // the step is 72, so column 0 sits 72 pixels right of the panel edge and column 3 sits at
        // 288.
        int step = w / 5;
        return left() + step * (n.column() + 1);
    }

    private int nodeY(SkillTree.Node n) {
        // Ninety pixels are kept for the header and footer, and the rest is split into fifths: at
        // height 280 the usable height is 190 and the step is 38, so row r sits at top + 56 + 38r.
        int usable = panelH() - 90;
        int step = usable / 5;
        return top() + 56 + step * n.row();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        // Cleared each frame so that a node counts as hovered only while the cursor is on it.
        hovered = null;

        int x = left(), y = top(), w = panelW(), h = panelH();

        // Panel shell.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF000000);
        g.fill(x, y, x + w, y + 26, 0xF01A1A22);
        g.fill(x, y + 26, x + w, y + h, 0xE6121218);
        g.fill(x, y, x + w, y + 1, 0xFFB44BE8);

        g.drawString(this.font, UiFonts.of("Skill Tree"), x + 10, y + 9, 0xFFB44BE8, false);
        String purse = "\u25C6 " + shards;
        g.drawString(this.font, UiFonts.of(purse), x + w - 10 - this.font.width(purse),
                y + 9, 0xFFB44BE8, false);

        List<SkillTree.Node> nodes = SkillTree.layout(seed);

        // Connections first, so the nodes sit on top of them.
        for (SkillTree.Node n : nodes) {
            if (n.parent() < 0) continue;
            SkillTree.Node p = nodes.get(n.parent());
            // A link is lit only when both of its ends are owned.
            boolean lit = owned.contains(n.index()) && owned.contains(p.index());
            line(g, nodeX(p), nodeY(p), nodeX(n), nodeY(n), lit ? 0xFF4CC85E : 0xFF2E2E38);
        }

        for (SkillTree.Node n : nodes) {
            int nx = nodeX(n), ny = nodeY(n);
            boolean has = owned.contains(n.index());
            // A node is buyable when it is not yet owned and is either a root, with a parent below
            // zero, or has an owned parent.
            boolean open = !has && (n.parent() < 0 || owned.contains(n.parent()));
            // The hit box is the full 22-pixel square with its edges included; where squares
            // overlap, the later node in the list wins.
            boolean hover = mouseX >= nx - DOT && mouseX <= nx + DOT && mouseY >= ny - DOT && mouseY <= ny + DOT;
            if (hover) hovered = n;

            int fill = has ? 0xFF2E7D3E : (open ? 0xFF54545E : 0xFF2A2A32);
            g.fill(nx - DOT, ny - DOT, nx + DOT, ny + DOT, 0xFF101014);
            g.fill(nx - DOT + 1, ny - DOT + 1, nx + DOT - 1, ny + DOT - 1, fill);
            if (open) {
                // Available: a bright rim, so the eye finds what it can buy.
                g.fill(nx - DOT, ny - DOT, nx + DOT, ny - DOT + 1, 0xFFB44BE8);
                g.fill(nx - DOT, ny + DOT - 1, nx + DOT, ny + DOT, 0xFFB44BE8);
            }

            // Icon for the node's effect.
            drawIcon(g, n.effect(), nx - 8, ny - 8);
        }

        drawFooter(g, x, y + h, w);
        drawButtons(g, mouseX, mouseY);
    }

    private void drawFooter(GuiGraphics g, int x, int bottom, int w) {
        if (hovered == null) return;
        boolean has = owned.contains(hovered.index());
        g.drawString(this.font, UiFonts.of(hovered.effect().label), x + 12, bottom - 32,
                hovered.effect().colour.getColor(), false);
        g.drawString(this.font, UiFonts.of(hovered.effect().blurb), x + 12, bottom - 21,
                0xFFC8C8D2, false);

        // Ownership is checked first, then the parent rule, matching the open test in render.
        String state = has ? "Owned"
                : (hovered.parent() >= 0 && !owned.contains(hovered.parent()))
                        ? "Locked - buy the node before it"
                        : "Click to buy for 1 shard";
        g.drawString(this.font, UiFonts.of(state), x + w - 12 - this.font.width(state),
                bottom - 21, has ? 0xFF4CC85E : 0xFF9AA8BE, false);
    }

    private void drawIcon(GuiGraphics g, SkillTree.Effect effect, int x, int y) {
        if (effect == SkillTree.Effect.HEALTH) {
            // The HUD's full heart sprite.
            g.blitSprite(ResourceLocation.withDefaultNamespace("hud/heart/full"), x + 3, y + 3, 9, 9);
            return;
        }
        Item item = switch (effect) {
            case DAMAGE -> Items.IRON_SWORD;
            case ATTACK_SPEED -> Items.SUGAR;
            case LIFESTEAL -> Items.REDSTONE;
            case LUCK -> Items.NETHER_STAR;
            case GOLD -> Items.GOLD_INGOT;
            case EXPERIENCE -> Items.EXPERIENCE_BOTTLE;
            // Any effect without its own case falls back to paper.
            default -> Items.PAPER;
        };
        g.renderItem(new ItemStack(item), x, y);
    }

    /** A one-pixel line between two points, drawn pixel by pixel. */
    private void line(GuiGraphics g, int x1, int y1, int x2, int y2, int colour) {
        // The longer axis sets the step count, so each pixel along it gets one dot; the shorter
        // axis advances by integer division and can repeat a row or column.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        for (int i = 0; i <= steps; i++) {
            int px = x1 + (x2 - x1) * i / steps;
            int py = y1 + (y2 - y1) * i / steps;
            g.fill(px, py, px + 1, py + 1, colour);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The side buttons are tested before the hovered node, so a click on either button never
        // also buys a node.
        if (inButton(mouseX, mouseY, rerollY())) {
            PacketDistributor.sendToServer(new SkillActionPayload(-1));
            return true;
        }
        if (inButton(mouseX, mouseY, resetY())) {
            PacketDistributor.sendToServer(new SkillActionPayload(-3));
            return true;
        }
        if (hovered != null) {
            // Any hovered node is sent, owned or locked ones included; the screen itself checks
            // neither the price nor the parent rule.
            PacketDistributor.sendToServer(new SkillActionPayload(hovered.index()));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    // Column beside the right edge of the panel: reroll first, then refund.
    private int buttonX() { return left() + panelW() + 8; }
    private int rerollY() { return top() + 40; }
    /**
     * Placed 34 pixels below the reroll button, which is its 26-pixel height plus an 8-pixel gap.
     */
    private int resetY() { return top() + 74; }

    private void drawButtons(GuiGraphics g, int mouseX, int mouseY) {
        drawButton(g, buttonX(), rerollY(), mouseX, mouseY,
                "Reroll paths", "3 shards", 0xFFB44BE8);
        drawButton(g, buttonX(), resetY(), mouseX, mouseY,
                "Refund nodes", "3 levels + gold", 0xFFE07A3C);
    }

    private void drawButton(GuiGraphics g, int x, int y, int mouseX, int mouseY,
                            String label, String cost, int accent) {
        // The bounds include the far edge, the same test inButton uses for clicks, so the drawn
        // hover and the clickable area agree.
        boolean hover = mouseX >= x && mouseX <= x + BTN_W && mouseY >= y && mouseY <= y + BTN_H;
        UiFx.pushHover(g, x, y, BTN_W, BTN_H, hover);
        g.fill(x - 1, y - 1, x + BTN_W + 1, y + BTN_H + 1, 0xFF000000);
        g.fill(x, y, x + BTN_W, y + BTN_H, hover ? 0xFF2E2E3A : 0xFF1A1A22);
        // A thin accent line along the top tells the two actions apart.
        g.fill(x, y, x + BTN_W, y + 1, accent);
        g.drawString(this.font, UiFonts.of(label), x + 6, y + 5, 0xFFE6E6EC, false);
        g.drawString(this.font, UiFonts.of(cost), x + 6, y + 16, 0xFF8A8A96, false);
        UiFx.popHover(g);
    }

    private boolean inButton(double mx, double my, int y) {
        return mx >= buttonX() && mx <= buttonX() + BTN_W && my >= y && my <= y + BTN_H;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the tree is open.
        return false;
    }
}

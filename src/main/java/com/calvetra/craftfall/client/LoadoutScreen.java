/*
 * Lays out a LoadoutPayload held for the screen's lifetime: stat label/value pairs down the left
 * 55% of the panel, and item icons in a wrapping grid on the right. The panel size passes through
 * ScreenFit, and every coordinate is derived from left(), top() and splitX(), so both columns
 * follow any change to the panel size. Icons are rebuilt from the payload's id strings on every
 * frame. Icons at or after talismanStart are grouped under a Talismans header. The mouse wheel
 * moves the stat offset; the icon column does not scroll.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.network.LoadoutPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Read-only view of a loadout: scrollable stat lines on the left, item icons
 * on the right with talismans in their own section.
 */
public class LoadoutScreen extends Screen {
    private static final int PANEL_W = 340;
    private static final int PANEL_H = 232;
    private static final int ROW_H = 12;
    private static final int PAD = 8;

    private static final int ICON = 18;

    /**
     * Never reassigned after construction; everything drawn comes from this payload.
     */
    private final LoadoutPayload data;
    /** Scroll offset into the stats column once it overflows the panel. */
    private int scroll = 0;

    public LoadoutScreen(LoadoutPayload data) {
        super(Component.literal(data.title()));
        this.data = data;
    }

    /**
     * The horizontal and vertical step between icons: an 18 px slot plus 2 px of spacing.
     */
    private static final int ROW_STRIDE = 20;

    private record Icon(ItemStack stack, String label, boolean talisman) {}

    /** Resolve the payload's icon ids back to item stacks; unknown ids are skipped. */
    private List<Icon> icons() {
        List<Icon> out = new ArrayList<>();
        for (int i = 0; i < data.iconIds().size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(data.iconIds().get(i));
            if (id == null) continue;
            Item item = BuiltInRegistries.ITEM.get(id);
            if (!BuiltInRegistries.ITEM.containsKey(id)) continue;
            // The label index follows the payload index, not the output index, so a skipped id
            // does not shift the labels; a missing label gives an empty tooltip.
            String label = i < data.iconLabels().size() ? data.iconLabels().get(i) : "";
            // Talisman status uses the raw payload index, so talismans must come after the other
            // items in iconIds.
            out.add(new Icon(new ItemStack(item), label, i >= data.talismanStart()));
        }
        return out;
    }

    private int panelW() { return ScreenFit.width(PANEL_W); }
    private int panelH() { return ScreenFit.height(PANEL_H); }

    private int left() { return (this.width - panelW()) / 2; }

    private int top() { return (this.height - panelH()) / 2; }

    /** Stats take the left 55%, icons the right. */
    private int splitX() { return left() + panelW() * 55 / 100; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.renderBackground(g, mouseX, mouseY, partial);
        int x = left();
        int y = top();
        // A one-pixel black border is drawn first, then the 22 px header strip and the body on top
        // of it.
        g.fill(x - 1, y - 1, x + panelW() + 1, y + panelH() + 1, 0xFF000000);
        g.fill(x, y, x + panelW(), y + 22, 0xF01A1A22);
        g.fill(x, y + 22, x + panelW(), y + panelH(), 0xE00E0E14);
        // The divider sits at splitX; with a 340 px panel that is 187 px from the left edge.
        g.fill(splitX(), y + 22, splitX() + 1, y + panelH(), 0x40FFFFFF);
        g.drawString(this.font, UiFonts.of(data.title()), x + PAD, y + 7, 0xFFD9A0, false);

        renderStats(g, x, y);
        renderIcons(g, mouseX, mouseY, y);
    }

    /** Stat lines in the left column; values are right-aligned and shortened with an ellipsis if they don't fit. */
    private void renderStats(GuiGraphics g, int x, int y) {
        int row = y + 30;
        int maxY = y + panelH() - PAD;
        // Starts at the scroll offset and stops at the end of the labels or when the next 12 px
        // row would cross the bottom padding, whichever comes first.
        for (int i = scroll; i < data.statLabels().size() && row + ROW_H <= maxY; i++, row += ROW_H) {
            String label = data.statLabels().get(i);
            String value = i < data.statValues().size() ? data.statValues().get(i) : "";
            // An empty label still uses up its row through the loop update, so it acts as a blank
            // spacer line.
            if (label.isEmpty()) continue;
            g.drawString(this.font, UiFonts.of(label), x + PAD, row, 0x9AA0B0, false);
            int labelEnd = x + PAD + this.font.width(label) + 8;
            // The room runs from the end of the label plus 8 px to the padding before the divider;
            // the value is right-aligned against that padding.
            int room = splitX() - PAD - labelEnd;
            String shown = value;
            while (this.font.width(shown) > room && shown.length() > 1)
                shown = shown.substring(0, shown.length() - 2) + "…";
            g.drawString(this.font, UiFonts.of(shown), splitX() - PAD - this.font.width(shown), row, 0xFFFFFF, false);
        }
    }

    /** Item icons flow along the right column. */
    private void renderIcons(GuiGraphics g, int mouseX, int mouseY, int y) {
        List<Icon> icons = icons();
        int startX = splitX() + PAD;
        int row = y + 30;
        int col = 0;
        // The number of 20 px steps that fit between the column start and the right padding, never
        // less than one.
        int perRow = Math.max(1, (left() + panelW() - PAD - startX) / ROW_STRIDE);
        Icon hovered = null;
        int hx = 0, hy = 0;
        boolean headerDrawn = false;
        for (Icon icon : icons) {
            // On the first talisman, a partly filled row is closed first so the Talismans header
            // starts on a fresh line, with an extra 6 px above it.
            if (icon.talisman() && !headerDrawn) {
                // Talismans get their own section below the other items.
                if (col != 0) { col = 0; row += ROW_STRIDE; }
                row += 6;
                g.drawString(this.font, UiFonts.of("Talismans"), startX, row, 0x9AA0B0, false);
                row += ROW_H;
                headerDrawn = true;
            }
            int ix = startX + col * ROW_STRIDE;
            int iy = row;
            // Stops at the first icon that would cross the bottom padding; later icons, including
            // any talismans, are not drawn.
            if (iy + ICON > y + panelH() - PAD) break; // out of room
            g.fill(ix, iy, ix + ICON, iy + ICON, 0x40000000);
            g.renderItem(icon.stack(), ix + 1, iy + 1);
            if (mouseX >= ix && mouseX < ix + ICON && mouseY >= iy && mouseY < iy + ICON) {
                hovered = icon; hx = mouseX; hy = mouseY;
            }
            if (++col >= perRow) { col = 0; row += ROW_STRIDE; }
        }
        // The tooltip is drawn after the loop so it sits above every icon.
        if (hovered != null) g.renderTooltip(this.font, Component.literal(hovered.label()), hx, hy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Scrolling stops once only 14 stat lines remain below the offset.
        int rows = Math.max(0, data.statLabels().size() - 14);
        // Scrolling the wheel up (positive dy) lowers the offset; with 20 stat labels the offset
        // stays between 0 and 6.
        scroll = Math.max(0, Math.min(rows, scroll - (int) Math.signum(dy)));
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

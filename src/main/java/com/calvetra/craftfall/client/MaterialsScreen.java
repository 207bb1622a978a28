/*
 * Shows the synced materials pool as a scrollable list of item icons, names and counts, with the
 * player's cash and a header button that toggles item-pickup popups. Each frame, render rebuilds
 * the rows from CFHudState.materials, clamps the shared scroll offset to the current row count,
 * then draws the visible window and a proportional scrollbar. mouseScrolled moves that same
 * offset, and mouseClicked tests the toggle rectangle that render also uses for its hover
 * highlight.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side viewer of the materials pool. It reads only the materials the server already pushed to
 * {@link CFHudState#materials}.
 */
public class MaterialsScreen extends Screen {
    private static final int PANEL_W = 300;
    private static final int PANEL_H = 232;
    private static final int ROW_H = 20;
    private static final int PAD = 8;

    /**
     * Index of the first visible row. It is clamped in render and in mouseScrolled because the
     * synced map can shrink between frames.
     */
    private int scroll = 0;

    public MaterialsScreen() {
        super(Component.literal("Materials"));
    }

    /**
     * One drawable line of the list: a display stack for the material and its pooled count, which
     * is held apart from the stack's own size.
     */
    private record Row(ItemStack stack, long count) {}

    /** Resolves the synced material ids to item stacks; unparsable or unknown ids are skipped. */
    private List<Row> rows() {
        List<Row> out = new ArrayList<>();
        for (Map.Entry<String, Long> e : CFHudState.materials.entrySet()) {
            ResourceLocation id = ResourceLocation.tryParse(e.getKey());
            if (id == null) continue;
            Item item = BuiltInRegistries.ITEM.get(id);
            // The item registry falls back to a default entry for unknown ids, so the containsKey
            // check is what drops ids that the server sent but the client does not know.
            if (item == null || !BuiltInRegistries.ITEM.containsKey(id)) continue;
            out.add(new Row(new ItemStack(item), e.getValue()));
        }
        return out;
    }

    private int panelW() {
        return ScreenFit.width(PANEL_W);
    }

    private int panelH() {
        return ScreenFit.height(PANEL_H);
    }

    private int left() {
        return (width - panelW()) / 2;
    }

    private int top() {
        return (height - panelH()) / 2;
    }

    private int visibleRows() {
        return ScreenFit.rows(panelH(), 30, ROW_H);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        int x = left(), y = top();
        // Outer rim, header strip and body
        g.fill(x - 1, y - 1, x + panelW() + 1, y + panelH() + 1, 0xFF000000);
        g.fill(x, y, x + panelW(), y + 22, 0xF01A1A22);
        g.fill(x, y + 22, x + panelW(), y + panelH(), 0xE6121218);
        // Top accent line + title
        g.fill(x, y, x + panelW(), y + 1, 0xFFE8C447);
        g.drawString(this.font, UiFonts.of("Materials"), x + PAD, y + 7, 0xFFE8C447, false);

        // Centred header toggle — flips the item-pickup popups
        int[] t = toggleRect();
        boolean on = ClientToggles.materialToasts();
        boolean over = mouseX >= t[0] && mouseX < t[0] + t[2] && mouseY >= t[1] && mouseY < t[1] + t[3];
        g.fill(t[0], t[1], t[0] + t[2], t[1] + t[3], over ? 0xFF3A3A4A : 0xFF23232C);
        String label = on ? "Popups: On" : "Popups: Off";
        g.drawString(this.font, UiFonts.of(label), t[0] + (t[2] - this.font.width(label)) / 2, t[1] + 4, on ? 0xFF9BE07A : 0xFF9A9AA4, false);

        // Cash counter, right-aligned in the header.
        String cash = "$ " + CFHudState.cash;
        g.drawString(this.font, UiFonts.of(cash), x + panelW() - PAD - this.font.width(cash), y + 7, 0xFFB8A050, false);

        List<Row> rows = rows();
        // The scroll offset can run from zero up to the number of rows that do not fit. For
        // example, 12 rows with 9 visible gives a max of 3.
        int max = Math.max(0, rows.size() - visibleRows());
        // Re-clamping on every frame keeps the window valid when the server pushes a smaller pool
        // while the screen is open.
        scroll = Math.max(0, Math.min(scroll, max));

        if (rows.isEmpty()) {
            g.drawString(this.font, UiFonts.of("Nothing gathered yet."), x + PAD, y + 34, 0xFF74747E, false);
        }
        for (int slot = 0; slot < visibleRows(); slot++) {
            int idx = scroll + slot;
            if (idx >= rows.size()) break;
            Row r = rows.get(idx);
            // List rows start 26 px below the panel top, which clears the 22 px header strip.
            int ry = y + 26 + slot * ROW_H;
            // The stripe is keyed on the absolute row index rather than the slot, so stripes stay
            // with their rows as the list scrolls.
            if (idx % 2 == 0)
                g.fill(x + PAD, ry, x + panelW() - PAD, ry + ROW_H - 1, 0x40202029);
            g.renderItem(r.stack(), x + PAD + 2, ry + 2);
            g.drawString(this.font, UiFonts.of(r.stack().getHoverName().getString()), x + PAD + 24, ry + 6, 0xFFE6E6EC, false);
            String n = "x" + r.count();
            // The count is right-aligned 4 px further in than the header text so it does not run
            // under the scroll track at the panel's right edge.
            g.drawString(this.font, UiFonts.of(n), x + panelW() - PAD - 4 - this.font.width(n), ry + 6, 0xFF9FD8F0, false);
        }
        // Scroll affordance: a thin track along the right edge, thumb sized to the visible/total ratio. Only
        // drawn when the list actually overflows, so short lists stay clean.
        if (max > 0) {
            int trackX = x + panelW() - 4;
            int trackTop = y + 26, trackH = visibleRows() * ROW_H;
            g.fill(trackX, trackTop, trackX + 3, trackTop + trackH, 0x40FFFFFF);
            // The thumb is sized by the visible share of the list and is never shorter than 12 px.
            // With 9 visible rows the track is 180 px, so 18 rows give a 90 px thumb.
            int thumbH = Math.max(12, trackH * visibleRows() / Math.max(1, rows.size()));
            // Dividing by max is safe here because this branch only runs when max > 0. Using the
            // example above, scroll 3 of max 9 puts the thumb (180 - 90) * 3 / 9 = 30 px down the
            // track.
            int thumbY = trackTop + (trackH - thumbH) * scroll / max;
            g.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, 0xFFE8C447);
        }
        g.drawString(this.font, UiFonts.of("M or Esc to close"), x + PAD, y + panelH() - 12, 0xFF7A7A86, false);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        int[] t = toggleRect();
        // This uses the same half-open bounds as the hover test in render, so the highlighted area
        // and the clickable area match.
        if (mx >= t[0] && mx < t[0] + t[2] && my >= t[1] && my < t[1] + t[3]) {
            ClientToggles.setMaterialToasts(!ClientToggles.materialToasts());
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    /** {x, y, w, h} of the centred header toggle. */
    private int[] toggleRect() {
        // The button is 68 px wide, so subtracting 34 from the panel centre centres it
        // horizontally. It is 14 px tall and starts 4 px down, which keeps it inside the 22 px
        // header.
        return new int[] {left() + panelW() / 2 - 34, top() + 4, 68, 14};
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        int max = Math.max(0, rows().size() - visibleRows());
        // Only the sign of the wheel delta is used, so each notch moves exactly one row whatever
        // its magnitude. Scrolling up gives a positive delta, which lowers the offset.
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(dy)));
        return true;
    }

    /**
     * Returning false keeps a single-player world running while the list is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}

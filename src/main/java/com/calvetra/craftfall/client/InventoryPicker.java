package com.calvetra.craftfall.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Shared 9x4 inventory-grid renderer for item-picker panels. Caller owns panel
 * frame + selection state; this just draws the slot walk and reports the
 * hovered slot for tooltip rendering.
 */
public final class InventoryPicker {
    private InventoryPicker() {}

    public static final int CELL = 20;
    public static final int WIDTH = CELL * 9;
    /** Total vertical extent: 3 storage rows + a 4px gap + hotbar row. */
    public static final int HEIGHT = CELL * 4 + 4;

    /**
     * Renders the player's main inventory at {@code (x, y)}: 3 storage rows
     * (slots 9..35) above a tight gap and the hotbar (slots 0..8). Returns
     * the hovered slot index or -1, and writes the hovered ItemStack into
     * {@code hover[0]} so the caller can drive tooltip rendering after the
     * panel is done drawing. With a null {@code g} nothing is drawn and only
     * the hit test runs.
     */
    public static int walk(GuiGraphics g, Font font, int x, int y, int selected,
            double mx, double my, ItemStack[] hover) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return -1;
        Inventory inv = mc.player.getInventory();
        int hovered = -1;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 9; col++) {
                int slot;
                // Rows 0..2 map to storage slots 9..35, e.g. row 1, col 2 gives 9 + 9 + 2 = 20;
                // row 3 is the hotbar, slots 0..8.
                if (row < 3) slot = 9 + row * 9 + col;
                else slot = col;
                int ax = x + col * CELL;
                // The hotbar row is pushed down 4 px, which is the extra 4 in HEIGHT.
                int ay = y + row * CELL + (row == 3 ? 4 : 0);
                ItemStack stack = inv.getItem(slot);
                // The hit box is 18 px inside a 20 px cell, so the 2 px gutter between slots
                // hovers nothing.
                boolean over = mx >= ax && mx < ax + 18 && my >= ay && my < ay + 18;
                if (g != null) {
                    g.fill(ax, ay, ax + 18, ay + 18, slot == selected ? 0xFF4A3A12 : (over ? 0xFF33333D : 0xFF1C1C22));
                    if (!stack.isEmpty()) {
                        g.renderItem(stack, ax + 1, ay + 1);
                        g.renderItemDecorations(font, stack, ax + 1, ay + 1);
                    }
                }
                // Empty slots never count as hovered. hover[0] is only written on a hit, so the
                // caller has to clear it beforehand, and hover needs at least one element.
                if (over && !stack.isEmpty()) { hover[0] = stack; hovered = slot; }
            }
        }
        return hovered;
    }

}

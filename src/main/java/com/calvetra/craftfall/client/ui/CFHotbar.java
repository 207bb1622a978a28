/*
 * Replaces vanilla's hotbar and floating held-item name with a custom cluster of tiles drawn after
 * the GUI each frame. onLayer cancels both vanilla layers, and onRender draws nine slot tiles, the
 * offhand tile and a fading name label. lastHeld and nameUntil carry the held-name timer from one
 * frame to the next. slotRect repeats onRender's geometry for callers that need a slot's on-screen
 * position.
 */
package com.calvetra.craftfall.client.ui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.calvetra.craftfall.client.CFHud;
import com.calvetra.craftfall.client.LobbyClient;
import com.calvetra.craftfall.client.MenuScreen;
import com.calvetra.craftfall.crucible.ItemNaming;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * CF arena hotbar: replaces vanilla's gray hotbar AND the floating held-item name with one pixel
 * cluster — offhand, 9 tiles (selected one highlighted + lifted), and the held item's decorated
 * name on item switch. Not drawn in the lobby. Pure pixels.
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class CFHotbar {

    private static final int SLOT = 34, GAP = 5, SLOTS = 9;
    /**
     * With SLOT 34 and GAP 5 this is 9 * 39 - 5 = 346 px, so on a 480 px wide screen the bar
     * starts at x = 240 - 173 = 67.
     */
    private static final int BAR_W = SLOTS * (SLOT + GAP) - GAP; // tiles plus the gaps between them
    /**
     * A 16 px icon scaled by 1.6 is 25.6 px, which leaves (34 - 25.6) / 2 = 4.2 px on each side;
     * the 4.2f translates below centre it.
     */
    private static final float ITEM_SCALE = 1.6f;              // render icons chonkier in their tiles
    private static final int LIFT = 4;
    private static final int NAME_TICKS = 40;

    /**
     * Held when the name timer last restarted; kept as a copy so that later changes to the live
     * stack cannot change the comparison.
     */
    private static ItemStack lastHeld = ItemStack.EMPTY;
    /**
     * Wall-clock time in milliseconds until which the held-item name is shown.
     */
    private static long nameUntil = 0;

    /** GUI-pixel rect {x, y, size} of hotbar slot `index` (0..8); a negative index is the offhand. */
    public static int[] slotRect(int index, int screenW, int screenH) {
        // Same formula as onRender, so a rect returned here lines up with the drawn tile; change
        // both together.
        int barX = screenW / 2 - BAR_W / 2, y = screenH - SLOT - 6;
        if (index < 0) return new int[] { barX - SLOT - 10, y, SLOT };
        // With no player there is no selected slot, so no tile is lifted.
        boolean sel = Minecraft.getInstance().player != null
                && Minecraft.getInstance().player.getInventory().selected == index;
        return new int[] { barX + index * (SLOT + GAP), sel ? y - LIFT : y, SLOT };
    }

    @SubscribeEvent
    public static void onLayer(RenderGuiLayerEvent.Pre event) {
        ResourceLocation name = event.getName();
        if (!name.equals(VanillaGuiLayers.HOTBAR) && !name.equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;
        // Cancelled regardless of lobby or open screens, so in the lobby neither vanilla nor this
        // class draws a hotbar.
        event.setCanceled(true); // we own both (the floating name is folded into our cluster)
    }

    @SubscribeEvent
    public static void onRender(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        // MenuScreen is the one kind of open screen that still allows the bar to be drawn.
        if (mc.screen != null && !(mc.screen instanceof MenuScreen)) return;
        if (LobbyClient.inLobby()) return;

        GuiGraphics g = event.getGuiGraphics();
        int w = g.guiWidth(), h = g.guiHeight();
        int barX = w / 2 - BAR_W / 2, y = h - SLOT - 6;
        Inventory inv = mc.player.getInventory();

        // Held-name watch: any item switch (slot change, swap) re-triggers the name.
        ItemStack held = inv.getSelected();
        // Compares item and components but not count, so using up part of the stack does not
        // restart the name, while switching slot or item does.
        if (!ItemStack.isSameItemSameComponents(held, lastHeld)) {
            lastHeld = held.copy();
            // Starts a 2000 ms display window that drawHeldName counts down.
            nameUntil = System.currentTimeMillis() + 2000;
        }

        for (int i = 0; i < SLOTS; i++) {
            boolean sel = inv.selected == i;
            int x = barX + i * (SLOT + GAP), sy = sel ? y - LIFT : y;
            tile(g, x, sy, sel);
            ItemStack stack = inv.items.get(i);
            if (!stack.isEmpty()) {
                PoseStack pose = g.pose();
                // Push and pop keep the scale from carrying over to the next tile.
                pose.pushPose();
                pose.translate(x + 4.2f, sy + 4.2f, 0);
                pose.scale(ITEM_SCALE, ITEM_SCALE, 1);
                g.renderItem(stack, 0, 0);
                g.renderItemDecorations(mc.font, stack, 0, 0);
                pose.popPose();
            }
        }
        // Offhand, just left of the bar.
        drawOffhand(g, mc, barX, y);

        // Held item's name above the bar on switch.
        drawHeldName(g, mc, w, y);
    }

    /** Square tile with a one-pixel border (brighter when selected) and clipped corners. */
    private static void tile(GuiGraphics g, int x, int y, boolean selected) {
        // A shadow 2 px larger than the tile on every side.
        g.fill(x - 2, y - 2, x + SLOT + 2, y + SLOT + 2, UiFx.withAlpha(0xFF000000, 0.55f));
        g.fill(x, y, x + SLOT, y + SLOT, UiFx.withAlpha(selected ? 0xFF2A2436 : 0xFF14141A, 0.94f));
        int edge = selected ? 0xFFFFD37A : 0xFF4A4458;
        float a = selected ? 1f : 0.75f;
        g.fill(x, y, x + SLOT, y + 1, UiFx.withAlpha(edge, a));
        g.fill(x, y + SLOT - 1, x + SLOT, y + SLOT, UiFx.withAlpha(edge, a));
        g.fill(x, y, x + 1, y + SLOT, UiFx.withAlpha(edge, a));
        g.fill(x + SLOT - 1, y, x + SLOT, y + SLOT, UiFx.withAlpha(edge, a));
        // The four corner pixels are repainted in the body colour over the border, which gives the
        // clipped-corner look.
        int cut = UiFx.withAlpha(selected ? 0xFF2A2436 : 0xFF14141A, 0.94f);
        g.fill(x, y, x + 1, y + 1, cut);
        g.fill(x + SLOT - 1, y, x + SLOT, y + 1, cut);
        g.fill(x, y + SLOT - 1, x + 1, y + SLOT, cut);
        g.fill(x + SLOT - 1, y + SLOT - 1, x + SLOT, y + SLOT, cut);
    }

    private static void drawOffhand(GuiGraphics g, Minecraft mc, int barX, int y) {
        ItemStack off = mc.player.getOffhandItem();
        // An empty offhand draws no tile at all.
        if (off.isEmpty()) return;
        // Sits 10 px left of the first slot and is never lifted.
        int x = barX - SLOT - 10;
        tile(g, x, y, false);
        g.pose().pushPose();
        g.pose().translate(x + 4.2f, y + 4.2f, 0);
        g.pose().scale(ITEM_SCALE, ITEM_SCALE, 1);
        g.renderItem(off, 0, 0);
        g.renderItemDecorations(mc.font, off, 0, 0);
        g.pose().popPose();
    }

    private static void drawHeldName(GuiGraphics g, Minecraft mc, int w, int y) {
        long left = nameUntil - System.currentTimeMillis();
        // An empty held item never shows a label, even inside its window.
        if (left <= 0 || lastHeld.isEmpty()) return;
        // Full opacity until the last 600 ms, then a linear fade; for example, 300 ms left gives
        // alpha 0.5.
        float alpha = Math.min(1f, left / 600f);
        Component name = UiFonts.of(ItemNaming.decorate(lastHeld));
        int tw = mc.font.width(name);
        // Placed 13 px above the top of CFHud's bottom cluster and centred horizontally.
        int tx = w / 2 - tw / 2, ty = CFHud.bottomClusterTop(g.guiHeight()) - 13;
        g.fill(tx - 4, ty - 2, tx + tw + 4, ty + 10, UiFx.withAlpha(0xFF08080C, 0.55f * alpha));
        g.drawString(mc.font, name, tx, ty, UiFx.withAlpha(0xFFFFFFFF, alpha), true);
    }
}

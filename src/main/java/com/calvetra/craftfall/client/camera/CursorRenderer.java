package com.calvetra.craftfall.client.camera;

import com.calvetra.craftfall.client.MenuScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Replaces the game crosshair with a ring reticle. It sits on the cursor while
 * the cursor is free, otherwise on the aim point from {@link AimReticle} (or the
 * screen centre). Not drawn while the menu screen is open.
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class CursorRenderer {

    @SubscribeEvent
    public static void onLayer(RenderGuiLayerEvent.Pre event) {
        // Only the vanilla crosshair layer is cancelled; every other HUD layer still draws.
        if (event.getName().equals(VanillaGuiLayers.CROSSHAIR)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn while there is no player or while the GUI is hidden.
        if (mc.player == null || mc.options.hideGui) return;
        if (mc.screen instanceof MenuScreen) return; // the menu view has no aim to show
        GuiGraphics g = event.getGuiGraphics();
        boolean free = CameraState.cursorFree();

        // With the cursor showing, the reticle follows the cursor.
        // Without it, it sits on the projected aim point, or the screen centre.
        int cx = free ? (int) Math.round(CameraState.cursorX) : g.guiWidth() / 2;
        int cy = free ? (int) Math.round(CameraState.cursorY) : g.guiHeight() / 2;
        if (!free) {
            // A null result leaves the reticle at the screen centre set above.
            double[] spot = AimReticle.screenPos(mc, g.guiWidth(), g.guiHeight());
            if (spot != null) {
                cx = (int) Math.round(spot[0]);
                cy = (int) Math.round(spot[1]);
            }
        }

        // Parked means the cursor is free while orbiting, which gives a gold ring with no dashes.
        boolean parked = free && CameraState.orbiting;
        int ring = parked ? 0xFFE8C447 : 0xFFFFFFFF;
        int shadow = 0xA0000000;

        // cursor / target ring
        drawRing(g, cx, cy, 5, shadow);
        // The shadow ring sits one pixel further out and is drawn first, so the coloured ring goes
        // on top.
        drawRing(g, cx, cy, 4, ring);

        // centre dot, plus four dashes unless the camera is orbiting
        g.fill(cx - 1, cy - 1, cx + 1, cy + 1, ring);
        if (!parked) {
            // Each dash is 2 px long and runs 6 to 8 px from the centre, leaving a gap outside the
            // ring.
            g.fill(cx - 8, cy, cx - 6, cy + 1, ring);
            g.fill(cx + 6, cy, cx + 8, cy + 1, ring);
            g.fill(cx, cy - 8, cx + 1, cy - 6, ring);
            g.fill(cx, cy + 6, cx + 1, cy + 8, ring);
        }
    }

    private static void drawRing(GuiGraphics g, int cx, int cy, int r, int colour) {
        // The ring is 16 points, one every 22.5 degrees, each rounded to a pixel. At r=4 the
        // 45-degree point is 2.83, which rounds to 3, so it lands at (cx+3, cy+3).
        for (int i = 0; i < 16; i++) {
            double a = i * (Math.PI * 2.0 / 16.0);
            int px = cx + (int) Math.round(Math.cos(a) * r);
            int py = cy + (int) Math.round(Math.sin(a) * r);
            g.fill(px, py, px + 1, py + 1, colour);
        }
    }
}

package com.calvetra.craftfall.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Forces the vanilla GUI scale to 2 whenever a Craftfall-owned screen is open,
 * and restores whatever the user had before as soon as it closes.
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class GuiScaleLock {
    private static final int DESIGN_SCALE = 2;
    /** -1 = lock not engaged; -2 = engaged but the user was already at the
     *  design scale; ≥0 = the user's saved scale while the lock is engaged. */
    private static int saved = -1;

    /** Match Craftfall's own client screens by package. */
    private static boolean ours(Screen screen) {
        if (screen == null) return false;
        // Any class under the package counts, nested and anonymous screen classes included.
        return screen.getClass().getName().startsWith("com.calvetra.craftfall.");
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        boolean wantLock = ours(mc.screen);

        if (wantLock && saved < 0) {
            saved = mc.options.guiScale().get();
            // The user is already at the design scale, so the lock engages as -2 with no resize
            // and nothing to restore later.
            if (saved == DESIGN_SCALE) { saved = -2; return; }
            mc.options.guiScale().set(DESIGN_SCALE);
            mc.resizeDisplay();
        } else if (!wantLock && saved != -1) {
            // Only a real saved scale is written back; -2 just drops the lock.
            if (saved >= 0) {
                mc.options.guiScale().set(saved);
                mc.resizeDisplay();
            }
            saved = -1;
        }
    }
}

package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * A short-lived banner shown near the top of the screen when you receive a trade
 * request, so you don't have to open the menu just to notice one — the request
 * itself is accepted or declined from the Trading window. Purely cosmetic:
 * shown a few seconds then fades and disappears on its own.
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class TradeToast {
    /**
     * Total time on screen in ms; the last 1000 ms of it are the fade-out.
     */
    private static final long LIFE_MS = 6000;
    private static String from = null;
    private static long shownAt = 0;

    /**
     * Only one toast exists: a new sender replaces the current one and restarts its timer.
     */
    public static void show(String sender) {
        from = sender;
        shownAt = System.currentTimeMillis();
    }

    @SubscribeEvent
    public static void onRender(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (from == null || mc.player == null || mc.options.hideGui) return;

        long age = System.currentTimeMillis() - shownAt;
        // Clearing from after expiry makes later frames return at the null check.
        if (age > LIFE_MS) { from = null; return; }
        // Full alpha until 5000 ms, then linear to zero, e.g. age 5500 gives 255 * 0.5 = 127.
        int a = age < LIFE_MS - 1000 ? 255 : (int) (255f * ((LIFE_MS - age) / 1000f));
        // Alpha falls under 8 in the last ~31 ms (255 * 0.031 ≈ 8), so that tail is not drawn.
        if (a < 8) return;

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.font;
        String line1 = "Trade request from " + from;
        String line2 = "Open M > Trading to accept";
        // Sized to the wider line plus 8 px padding on each side.
        int w = Math.max(font.width(line1), font.width(line2)) + 16;
        int x = (g.guiWidth() - w) / 2;
        int y = 24;
        // Background alpha is capped at 220, so it stays translucent even at full opacity; the
        // shift packs alpha into ARGB.
        g.fill(x, y, x + w, y + 26, (Math.min(220, a) << 24) | 0x121216);
        g.fill(x, y, x + w, y + 1, (a << 24) | 0xE8C447);
        g.drawCenteredString(font, UiFonts.of(line1), x + w / 2, y + 4, (a << 24) | 0xE8C447);
        g.drawCenteredString(font, UiFonts.of(line2), x + w / 2, y + 15, (a << 24) | 0xB0B0BA);
    }
}

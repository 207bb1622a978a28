package com.calvetra.craftfall.client;

import com.calvetra.craftfall.network.BossBarPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Draws the stacked boss health bars the server sends.
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class CFBossBars {

    /** The live set, replaced wholesale by each sync. */
    private static final List<BossBarPayload.Bar> BARS = new ArrayList<>();

    /** When set, the vanilla boss overlay is hidden. */
    public static boolean hideVanillaBar = false;

    /** Boss music flag, as sent by the server. */
    public static boolean bossMusic = false;

    /** Biome flag, as sent by the server. */
    public static boolean biomeActive = false;

    public static void accept(BossBarPayload payload) {
        bossMusic = payload.bossMusic();
        biomeActive = payload.biomeActive();
        // The sync replaces the whole list, so a boss missing from the payload disappears at once.
        BARS.clear();
        BARS.addAll(payload.bars());
        hideVanillaBar = payload.hideEventBar();
    }

    public static void clear() {
        BARS.clear();
    }

    // Hides the vanilla boss overlay while the server asks for it.
    @SubscribeEvent
    public static void onLayer(RenderGuiLayerEvent.Pre event) {
        // Only the vanilla boss overlay layer is affected. Every other layer draws as usual.
        if (!event.getName().equals(VanillaGuiLayers.BOSS_OVERLAY)) return;
        if (hideVanillaBar) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRender(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || BARS.isEmpty()) return;

        GuiGraphics g = event.getGuiGraphics();
        int screenW = g.guiWidth();
        // Up to 360 px, keeping 30 px of margin per side on narrow screens. A 300 px screen gives
        // a 240 px bar at x = 30.
        int barW = Math.min(360, screenW - 60);
        int x = (screenW - barW) / 2;
        int y = 12;
        for (BossBarPayload.Bar bar : BARS) {
            drawBar(g, bar, x, y, barW);
            // Each bar takes 30 px: the name line, then the bar starting 11 px below it.
            y += 30; // stack downward
        }
    }

    private static void drawBar(GuiGraphics g, BossBarPayload.Bar bar, int x, int y, int w) {
        Minecraft mc = Minecraft.getInstance();
        net.minecraft.client.gui.Font font = mc.font;

        // Name above the bar.
        g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of(bar.name()),
                x + 2, y, 0xFFFFFFFF, true);

        int top = y + 11;
        int h = 11;
        // dark frame and track
        g.fill(x - 1, top - 1, x + w + 1, top + h + 1, 0xFF101014);
        g.fill(x, top, x + w, top + h, 0xFF2A2A30);

        // A max of 0 or less draws an empty bar instead of dividing by it. Overheal and negative
        // health are clamped to 0..1.
        float frac = bar.max() <= 0 ? 0f : Math.max(0f, Math.min(1f, bar.current() / bar.max()));
        int filled = (int) (w * frac);
        if (filled > 0) {
            g.fill(x, top, x + filled, top + h, bar.colour());
            // a lighter top strip for a little depth
            g.fill(x, top, x + filled, top + 2, lighten(bar.colour()));
        }

        // "current / max" overlaid on the bar.
        String numbers = format(bar.current()) + " / " + format(bar.max());
        g.drawString(font, com.calvetra.craftfall.client.ui.UiFonts.of(numbers),
                x + w - font.width(numbers) - 3, top + 2, 0xFFE8E8F0, true);
    }

    private static int lighten(int argb) {
        // Each channel gains 60, capped at 255, and alpha is forced opaque. 0xFFC03030 becomes
        // 0xFFFC6C6C.
        int r = Math.min(255, ((argb >> 16) & 0xFF) + 60);
        int gr = Math.min(255, ((argb >> 8) & 0xFF) + 60);
        int b = Math.min(255, (argb & 0xFF) + 60);
        return (0xFF << 24) | (r << 16) | (gr << 8) | b;
    }

    private static String format(float v) {
        // 1,234,567 gives "1.23M", 45,600 gives "45.6K", and 9,876.4 rounds to "9876".
        if (v >= 1_000_000f) return String.format("%.2fM", v / 1_000_000f);
        if (v >= 10_000f) return String.format("%.1fK", v / 1_000f);
        return String.valueOf(Math.round(v));
    }
}

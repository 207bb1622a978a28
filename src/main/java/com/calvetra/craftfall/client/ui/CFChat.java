package com.calvetra.craftfall.client.ui;

import com.calvetra.craftfall.client.MenuScreen;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * CF-styled chat: keeps the last 100 received messages and draws them as a fading feed in place
 * of vanilla's chat layer (up to 6 lines, 20 while the chat screen is open).
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class CFChat {

    /**
     * at is the wall-clock arrival time in ms, which drives expiry and fading.
     */
    private record Line(Component text, long at) {}

    private static final int HISTORY = 100;          // lines kept in the log
    private static final long LIFETIME = 10_000L;    // how long a line stays visible outside the chat screen
    private static final long FADE = 1500L;
    private static final int LINE = 9, WIDTH = 320;

    private static final Deque<Line> LINES = new ArrayDeque<>();

    @SubscribeEvent
    public static void onMessage(ClientChatReceivedEvent event) {
        // Action-bar ("overlay") messages belong to the action bar, never to the chat log.
        if (event instanceof ClientChatReceivedEvent.System sys && sys.isOverlay()) return;
        // LINES stays in arrival order; the oldest entries are dropped once there are more than
        // HISTORY.
        LINES.addLast(new Line(event.getMessage(), System.currentTimeMillis()));
        while (LINES.size() > HISTORY) LINES.removeFirst();
    }

    @SubscribeEvent
    public static void onLayer(RenderGuiLayerEvent.Pre event) {
        // Vanilla's chat layer is cancelled except when a vanilla chat screen is open and styled()
        // is false. In that case the vanilla chat screen draws its own log.
        if (!event.getName().equals(VanillaGuiLayers.CHAT)) return;
        // Vanilla's chat layer only stays while an unstyled chat screen is open.
        if (Minecraft.getInstance().screen instanceof ChatScreen
                && !CFChatScreen.styled()) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRender(RenderGuiEvent.Post event) {
        // Inside the chat screen the CFChatScreen draws its own feed.
        if (Minecraft.getInstance().screen instanceof ChatScreen) return;
        drawFeed(event.getGuiGraphics());
    }

    /** The stacked message lines (newest at the bottom) — shared with CFChatScreen. */
    public static void drawFeed(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        if (mc.screen instanceof MenuScreen) return;
        long now = System.currentTimeMillis();
        // In the chat screen the input bar sits low: keep the log ABOVE it (no overlap), up to 20.
        boolean open = mc.screen instanceof ChatScreen;
        // The feed's bottom row sits 40 px above the screen bottom in the chat screen, or 100 px
        // above it otherwise.
        int bottom = g.guiHeight() - (open ? 40 : 100);
        int drawn = 0, maxLines = open ? 20 : 6;
        List<Line> recent = new ArrayList<>(LINES);
        for (int i = recent.size() - 1; i >= 0 && drawn < maxLines; i--) {
            Line line = recent.get(i);
            long age = now - line.at();
            // Lines are scanned newest first. Once one has expired, every older line has too, so
            // the loop stops.
            if (!open && age > LIFETIME) break;
            // The line fades out over its last FADE ms. Example: age 9250 gives 1-(9250-8500)/1500
            // = 0.5. In the chat screen, lines never expire and stay fully opaque.
            float alpha = (!open && age > LIFETIME - FADE) ? 1f - (age - (LIFETIME - FADE)) / (float) FADE : 1f;
            List<FormattedCharSequence> wrapped =
                    mc.font.split(UiFonts.of(line.text()), WIDTH);
            // Wrapped rows are laid out from the bottom up, so a message's last row sits lowest.
            // maxLines counts rows, not messages.
            for (int w = wrapped.size() - 1; w >= 0; w--) {
                int y = bottom - drawn * LINE;
                g.fill(2, y - 1, 2 + WIDTH + 10, y + LINE - 1, UiFx.withAlpha(0xFF08080C, 0.45f * alpha));
                g.fill(2, y - 1, 3, y + LINE - 1, UiFx.withAlpha(0xFFB07CE8, 0.55f * alpha));
                g.drawString(mc.font, wrapped.get(w), 8, y, UiFx.withAlpha(0xFFFFFFFF, alpha), true);
                // Spawn of Chaos lines get their signature purple shimmer (pure pixels).
                if (w == 0 && SpawnOfChaosFx.startsWithTag(line.text().getString())) {
                    SpawnOfChaosFx.draw(g, mc.font, wrapped.get(w), 8, y, alpha);
                }
                // God of Time lines get a golden glow and streaks (first line only).
                if (w == 0
                        && GodOfTimeFx.matches(line.text().getString())) {
                    GodOfTimeFx.draw(g, mc.font, wrapped.get(w), 8, y, alpha);
                }
                // This exits the inner loop; the outer loop's drawn < maxLines check then stops
                // the scan.
                if (++drawn >= maxLines) break;
            }
        }
    }

    @SubscribeEvent
    public static void onChatScreen(ScreenEvent.Render.Pre event) {
        if (!(event.getScreen() instanceof ChatScreen)) return;
        // CFChatScreen owns the chat-screen styling.
    }
}

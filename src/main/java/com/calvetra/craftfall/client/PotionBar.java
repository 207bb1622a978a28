package com.calvetra.craftfall.client;

import com.calvetra.craftfall.alchemy.PotionService;
import com.calvetra.craftfall.network.PotionSyncPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * The row of active-potion icons sitting just above the hotbar's left end,
 * plus the tooltip that opens when the cursor hovers one inside a menu.
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class PotionBar {
    private static final int BOX = 9;
    private static final int GAP = 1;
    private static List<ItemStack> icons = List.of();
    private static List<String> names = List.of();
    private static List<String> details = List.of();
    private static List<Integer> remaining = List.of();
    /**
     * Wall-clock time of the last sync; ticksLeft counts down from it between syncs.
     */
    private static long receivedAt = 0;

    /**
     * Each list is replaced whole, so the four stay in step with each other as sent.
     */
    public static void receive(PotionSyncPayload payload) {
        icons = payload.icons();
        names = payload.names();
        details = payload.details();
        remaining = payload.remaining();
        receivedAt = System.currentTimeMillis();
    }

    /** Directly above the hotbar, both in normal play and in menus ({@link #onScreen}). */
    private static int rowY(int screenH) {
        return screenH - 58;
    }

    private static int rowX(int screenW) {
        return screenW / 2 - 91; // left edge of the 9-slot hotbar
    }

    @SubscribeEvent
    public static void onHud(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // null screen only: menus get the bar drawn by onScreen below instead.
        if (mc.player == null || mc.options.hideGui || mc.screen != null) return;
        if (LobbyClient.inLobby()) return;
        GuiGraphics g = event.getGuiGraphics();
        draw(g, g.guiWidth(), g.guiHeight());
    }

    @SubscribeEvent
    public static void onScreen(ScreenEvent.Render.Post event) {
        Screen s = event.getScreen();
        if (!(s instanceof BagScreen || s instanceof MenuScreen || s instanceof AlchemyScreen)) return; // menus only
        // Nothing to draw or hover when there are no potions and no blessing.
        if (icons.isEmpty() && MoveClient.blessing <= 0) return;
        if (LobbyClient.inLobby()) return;
        GuiGraphics g = event.getGuiGraphics();
        int w = g.guiWidth(), h = g.guiHeight();
        draw(g, w, h);

        int hovered = at(w, h, event.getMouseX(), event.getMouseY());
        if (hovered < 0) return;

        Font font = Minecraft.getInstance().font;
        List<Component> lines = new ArrayList<>();
        // at() returns icons.size() for the blessing, so any index at or past that is the
        // blessing.
        if (hovered >= icons.size()) { // the Rift blessing, not a potion
            lines.add(Component.literal("Blessing of the Rift")
                    .withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD));
            lines.add(Component.literal("+" + MoveClient.blessing + "% Damage")
                    .withStyle(ChatFormatting.AQUA));
            g.renderComponentTooltip(font, lines, event.getMouseX(), event.getMouseY());
            return;
        }
        lines.add(Component.literal(names.get(hovered)).withStyle(ChatFormatting.LIGHT_PURPLE));
        // Detail lines starting with "-" are drawn red and the rest green. Blank lines are
        // skipped.
        if (hovered < details.size()) for (String line : details.get(hovered).split("\n")) if (!line.isEmpty())
            lines.add(Component.literal(line).withStyle(line.startsWith("-")
                    ? ChatFormatting.RED : ChatFormatting.GREEN));
        lines.add(Component.literal(PotionService.formatTime(ticksLeft(hovered))).withStyle(ChatFormatting.GRAY));
        g.renderComponentTooltip(font, lines, event.getMouseX(), event.getMouseY());
    }

    /** Ticks left, counted down locally since the last sync. */
    private static int ticksLeft(int i) {
        // An index with no remaining entry reads as 0 ticks.
        if (i >= remaining.size()) return 0;
        // 50 ms per tick, so 3000 ms since the sync subtracts 60 ticks. The result never goes
        // below 0.
        long elapsed = (System.currentTimeMillis() - receivedAt) / 50;
        return (int) Math.max(0, remaining.get(i) - elapsed);
    }

    private static final ItemStack BLESSING_ICON = new ItemStack(Items.ECHO_SHARD);

    private static int count() {
        return icons.size() + (MoveClient.blessing > 0 ? 1 : 0); // blessing sits last
    }

    private static void draw(GuiGraphics g, int w, int h) {
        int x0 = rowX(w);
        int y = rowY(h);
        if (MoveClient.blessing > 0) { // Rift blessing: an echo shard, after the potions
            // The blessing takes the slot after the last potion, the same index that count() and
            // at() give it.
            int x = x0 + icons.size() * (BOX + GAP);
            g.fill(x, y, x + BOX, y + BOX, 0xC0101018);
            g.fill(x, y, x + BOX, y + 1, 0xFF3FD0D0);
            var pose = g.pose();
            // Push and pop keep the half scale from leaking into later draws.
            pose.pushPose();
            pose.translate(x + 1, y + 1, 0f);
            pose.scale(0.5f, 0.5f, 1f);
            g.renderItem(BLESSING_ICON, 0, 0);
            pose.popPose();
        }
        for (int i = 0; i < icons.size(); i++) {
            int x = x0 + i * (BOX + GAP);
            g.fill(x, y, x + BOX, y + BOX, 0xC0101018); // dark backing box
            // Within 200 ticks (10 s) of expiry, the stripe toggles every 400 ms.
            boolean ending = ticksLeft(i) <= 200 && (System.currentTimeMillis() / 400) % 2 == 0;
            g.fill(x, y, x + BOX, y + 1, ending ? 0xFFFF5A5A : 0xFF6A4A8A); // status stripe; pulses red when ending
            var pose = g.pose();
            pose.pushPose();
            pose.translate(x + 1, y + 1, 0f); // 16px icon scaled to half size inside the box
            pose.scale(0.5f, 0.5f, 1f);
            g.renderItem(icons.get(i), 0, 0);
            pose.popPose();
        }
    }

    /** The icon index under the cursor (the blessing counts last), or -1. */
    private static int at(int w, int h, double mx, double my) {
        int x0 = rowX(w);
        int y = rowY(h);
        // The row is one BOX high, so a cursor above or below it misses every icon.
        if (my < y || my >= y + BOX) return -1;
        for (int i = 0; i < count(); i++) {
            // Icons repeat every BOX + GAP = 10 px; the 1 px gap between them counts as no icon.
            int x = x0 + i * (BOX + GAP);
            if (mx >= x && mx < x + BOX) return i;
        }
        return -1;
    }
}

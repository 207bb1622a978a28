/*
 * Shows short "+amount item" notices on the client HUD for items the server grants. The server
 * calls send, which resolves the item to its registry id and sends a MaterialToastPayload to one
 * player; on the client, accept turns the id back into an item and puts an entry on the shared
 * QUEUE, merging repeats of the same item. onRender draws queued entries as a right-aligned
 * column, and onClientTick counts them down and drops expired ones, so each entry lasts LIFETIME
 * ticks after its last refresh.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.network.MaterialToastPayload;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class MaterialToast {
    private static final int LIFETIME = 90; // ticks; fades out over the last 20
    /**
     * Cap on queued entries; accept drops the oldest beyond it.
     */
    private static final int MAX_SHOWN = 5;

    private static final class Entry {
        final ItemStack stack;
        int amount;
        int ticksLeft = LIFETIME;

        Entry(ItemStack stack, int amount) {
            this.stack = stack;
            this.amount = amount;
        }
    }

    /**
     * Newest entry first, and drawn top to bottom in that order.
     */
    private static final Deque<Entry> QUEUE = new ArrayDeque<>();

    /** Server → one client: show a toast for an item that was just granted. */
    public static void send(ServerPlayer player, Item item, int amount) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) return;
        PacketDistributor.sendToPlayer(player, new MaterialToastPayload(id.toString(), amount));
    }

    public static void accept(String itemId, int amount) {
        // Toasts arriving while the toggle is off are discarded, not held back.
        if (!ClientToggles.materialToasts()) return;
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        if (id == null) return;
        Item item = BuiltInRegistries.ITEM.get(id);
        if (!BuiltInRegistries.ITEM.containsKey(id)) return;
        for (Entry e : QUEUE) {
            if (e.stack.getItem() == item) { // coalesce: refresh instead of stacking duplicates
                // Amounts add up, so +3 then +2 of the same item shows +5, and the timer restarts.
                e.amount += amount;
                e.ticksLeft = LIFETIME;
                return;
            }
        }
        // With six distinct items arriving in quick succession, the sixth push evicts the first.
        QUEUE.addFirst(new Entry(new ItemStack(item), amount));
        while (QUEUE.size() > MAX_SHOWN) QUEUE.removeLast();
    }

    @SubscribeEvent
    public static void onRender(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || QUEUE.isEmpty()) return;
        GuiGraphics g = event.getGuiGraphics();
        int right = g.guiWidth() - 8;
        int y = 78;
        for (Entry e : QUEUE) {
            if (e.ticksLeft <= 0) continue;
            // Full opacity until the last 20 ticks, then linear: ticksLeft 10 gives 255 * 0.5 =
            // 127.
            int alpha = e.ticksLeft > 20 ? 255 : (int) (255f * (e.ticksLeft / 20f)); // fade out
            if (alpha < 8) continue;
            String text = "+" + e.amount + " " + e.stack.getHoverName().getString();
            int w = mc.font.width(text) + 26;
            int x = right - w;
            // The background is black at half the text alpha (127 becomes 63 in the top byte); the
            // accent strip and text use the full alpha over fixed RGB.
            g.fill(x, y, right, y + 20, (alpha / 2) << 24);
            g.fill(x, y, x + 1, y + 20, (alpha << 24) | 0x00E8C447);
            g.renderItem(e.stack, x + 4, y + 2);
            g.drawString(mc.font, text, x + 24, y + 6, (alpha << 24) | 0x00FFFFFF, true);
            // Rows are 20px tall with a 3px gap.
            y += 23;
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Pre-decrement then test, so an entry with ticksLeft 1 is removed on this tick; timers
        // keep running while onRender skips drawing for a hidden GUI.
        QUEUE.removeIf(e -> --e.ticksLeft <= 0);
    }
}

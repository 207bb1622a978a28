package com.calvetra.craftfall.player;

import com.calvetra.craftfall.abyss.AbyssRules;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.shield.ShieldItem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The off hand holds a shield, a light source or the Equinox Sigil, and nothing else.
 *
 * <p>Whatever does not belong is moved back into the inventory rather than dropped.
 */
public class OffhandLock {

    private static final int EVERY = 10; // every half second

    public static boolean allowed(ItemStack stack) {
        // An empty off hand counts as allowed.
        if (stack.isEmpty()) return true;
        if (stack.is(CFItems.EQUINOX_SIGIL.get())) return true;
        if (stack.getItem() instanceof ShieldItem) return true;
        return stack.getItem() instanceof AbyssRules.LightSource;
    }

    @SubscribeEvent
    public void onTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % EVERY != 0) return;
        for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) {
            ItemStack off = p.getOffhandItem();
            if (allowed(off)) continue;
            // carry it rather than drop it; if the inventory is full then nothing can go, and
            // that is told rather than silent
            // Emptied first, or add() would stack the copy back onto the off hand itself; what
            // does not fit goes back.
            ItemStack rest = off.copy();
            p.getInventory().offhand.set(0, ItemStack.EMPTY);
            p.getInventory().add(rest);
            if (!rest.isEmpty()) {
                p.getInventory().offhand.set(0, rest);
                p.displayClientMessage(Component.literal("Your off hand is blocked \u2014 make room in your inventory.")
                        .withStyle(ChatFormatting.RED), true);
                continue;
            }
            p.displayClientMessage(Component.literal("Only a shield or a torch goes in your off hand.")
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }
}

package com.calvetra.craftfall.inferno;

import com.calvetra.craftfall.bag.BagService;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * What you're permitted to bring to the Vessel.
 *
 * <p>The hotbar is emptied on entry and kept empty: its contents go to the
 * bag, or failing that to the main inventory.
 *
 * <p>Thralls get bully stats: more HP and no knockback resistance, so they
 * can be shoved around.
 */
public final class VesselRules {
    private VesselRules() {
    }

    public static final boolean BULLY_MODE = true;

    public static final double SHOVE = 3.2;
    public static final double BULLY_HEALTH = 60.0;

    // players whose hotbar is currently locked
    private static final Set<UUID> LOCKED = ConcurrentHashMap.newKeySet();

    public static boolean isLocked(ServerPlayer player) {
        return LOCKED.contains(player.getUUID());
    }

    // Moves every hotbar item out; returns false if something had nowhere to go.
    public static boolean lockHotbar(ServerPlayer player) {
        Inventory inv = player.getInventory();
        boolean complete = true;
        // Slots 0 to 8 are the hotbar.
        for (int slot = 0; slot < 9; slot++) {
            ItemStack held = inv.getItem(slot);
            if (held.isEmpty()) {
                continue;
            }
            if (!relocate(player, held)) {
                complete = false;
                continue;                          // leave it; never delete items
            }
            inv.setItem(slot, ItemStack.EMPTY);
        }
        inv.setChanged();
        // The player is locked even when an item stayed behind. The tick hook then reruns this,
        // and repeats the message, each tick while any hotbar slot is full.
        LOCKED.add(player.getUUID());
        if (!complete) {
            player.displayClientMessage(Component.literal("Your hands are not empty - free some space and they will be")
                    .withStyle(ChatFormatting.RED), true);
        }
        return complete;
    }

    public static void unlock(ServerPlayer player) {
        LOCKED.remove(player.getUUID());
    }

    public static void unlock(UUID player) {
        LOCKED.remove(player);
    }

    // Bag first, then the first empty main-inventory slot.
    private static boolean relocate(ServerPlayer player, ItemStack stack) {
        // A copy is deposited, and the hotbar slot is cleared only after relocate returns true.
        if (BagService.deposit(player, stack.copy())) {
            return true;
        }
        Inventory inv = player.getInventory();
        // Only empty slots are taken; it never merges onto a matching stack.
        for (int i = 9; i < 36; i++) {               // main inventory, not the hotbar
            if (inv.getItem(i).isEmpty()) {
                inv.setItem(i, stack.copy());
                return true;
            }
        }
        return false;
    }

    public static void applyBullyStats(Mob add) {
        AttributeInstance hp = add.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) {
            hp.setBaseValue(BULLY_HEALTH);
        }
        // Health is set after raising the maximum, so the Thrall starts full at 60.
        add.setHealth(add.getMaxHealth());
        AttributeInstance kb = add.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (kb != null) {
            // Zero resistance leaves the shove in InfernoTicker fully effective.
            kb.setBaseValue(0.0);
        }
    }
}

/*
 * On every fourth server tick, each level that has players is scanned for live item drops. Each
 * drop with no pickup delay goes to the nearest living player within 14 blocks, unless it is
 * reserved for a different player. A copy of the drop's stack is offered to MaterialBank.deposit
 * and is placed in the inventory when that call returns false. The drop entity is then discarded,
 * and a pickup sound plays at the player.
 */
package com.calvetra.craftfall.mob;

import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.util.Entities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Pulls nearby dropped items straight to the nearest player: into the
 *  material bank where it accepts them, otherwise into the inventory. */
public class ItemMagnet {

    /** Pickup range in blocks. */
    private static final double RANGE = 14.0;

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Scan every 4 ticks.
        if (event.getServer().getTickCount() % 4 != 0) {
            return;
        }
        for (ServerLevel level : event.getServer().getAllLevels()) {
            if (level.players().isEmpty()) {
                continue;
            }
            // Dead drops are skipped here, drops with a pickup delay below.
            List<ItemEntity> pending = new ArrayList<>();
            for (Entity e : Entities.snapshot(level)) {
                if (e instanceof ItemEntity item && item.isAlive()) {
                    pending.add(item);
                }
            }
            if (pending.isEmpty()) {
                continue;
            }
            for (ItemEntity item : pending) {
                if (item.hasPickUpDelay()) {
                    continue;
                }
                // Nearest living player in range.
                ServerPlayer nearest = null;
                // Starting at the squared range means only players strictly closer than 14 blocks
                // (squared distance below 196) can be chosen, and comparing squares avoids a
                // square root.
                double best = RANGE * RANGE;
                for (ServerPlayer p : List.copyOf(level.players())) {
                    if (!p.isAlive()) {
                        continue;
                    }
                    double d = p.distanceToSqr(item);
                    if (d < best) {
                        best = d;
                        nearest = p;
                    }
                }
                if (nearest == null) {
                    continue;
                }
                // A drop whose target names another player is left for that player, even when they
                // are farther away or out of range; a drop with no target goes to anyone.
                if (item.getTarget() != null && !item.getTarget().equals(nearest.getUUID())) {
                    continue;
                }
                ItemStack stack = item.getItem().copy();
                if (stack.isEmpty()) {
                    continue;
                }
                // Materials flow into the bank; everything else into inventory.
                if (!MaterialBank.deposit(nearest, stack)) {
                    nearest.getInventory().placeItemBackInInventory(stack);
                }
                item.discard();
                // A null player makes every nearby client hear the sound, the receiver included;
                // the pitch varies randomly between 1.4 and 1.7.
                level.playSound(null, nearest.getX(), nearest.getY(), nearest.getZ(),
                        SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.18f, 1.4f + level.random.nextFloat() * 0.3f);
            }
        }
    }
}

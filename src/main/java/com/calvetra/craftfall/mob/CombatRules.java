/*
 * Server-side combat rules applied through event handlers. Three LivingDamageEvent.Pre handlers
 * run in priority order (NORMAL, LOW, LOWEST): fire and player-versus-player damage is zeroed
 * first, a player's stored overflow ratio then divides what remains, and the 55% max-health cap
 * clamps the result last. Arrows are made unrecoverable in several places. Projectiles are flagged
 * non-pickup when they join and again on a once-per-second sweep. Arrow item entities are refused
 * when they join, removed on the sweep and discarded on pickup attempts. A ten-tick sweep puts out
 * burning living entities near players.
 */
package com.calvetra.craftfall.mob;

import com.calvetra.craftfall.util.Entities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class CombatRules {

    /** Fire damage is cancelled and the victim extinguished. PvP deals nothing
     *  from either side; player-owned arrows don't damage players. */
    @SubscribeEvent
    public void onDamage(LivingDamageEvent.Pre event) {
        DamageSource source = event.getSource();
        LivingEntity victim = event.getEntity();

        // The fire check returns before the PvP checks, so fire damage is zeroed for every victim,
        // players or not. clearFire also removes the remaining burn time, so further ON_FIRE ticks
        // stop.
        if (isFire(source)) {
            event.getContainer().setNewDamage(0f);
            victim.clearFire();
            return;
        }

        // source.getEntity() is the entity credited with the damage, so this also zeroes indirect
        // damage whose credited entity is a player, not only melee.
        if (victim instanceof Player && source.getEntity() instanceof Player) {
            event.getContainer().setNewDamage(0f);
            return;
        }

        // Arrows shot by a player at a player — no damage
        if (victim instanceof Player
                && source.getDirectEntity() instanceof AbstractArrow arrow
                && arrow.getOwner() instanceof Player) {
            event.getContainer().setNewDamage(0f);
        }
    }

    /** When a player's stored HP-overflow ratio is above 1, incoming damage is
     *  divided by that ratio. Runs LOW, before the LOWEST hit cap. */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOW)
    public void onOverflowDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // CompoundTag.getDouble yields 0.0 when the key is absent, so players with no stored ratio
        // fail the next check and keep their damage.
        double ratio = player.getPersistentData().getDouble("craftfall_hp_overflow");
        if (ratio <= 1.0) return;
        // Example: 12 damage with a stored ratio of 1.5 becomes 8. capIncoming, running later at
        // LOWEST, may lower it further.
        event.getContainer().setNewDamage(
                (float) (event.getContainer().getNewDamage() / ratio));
    }

    /** Arrows on the ground are never picked up — the item is discarded instead. */
    @SubscribeEvent
    public void onItemPickup(ItemEntityPickupEvent.Pre event) {
        Item item = event.getItemEntity().getItem().getItem();
        if (item == Items.ARROW || item == Items.SPECTRAL_ARROW || item == Items.TIPPED_ARROW) {
            event.getItemEntity().discard();
            event.setCanPickup(net.neoforged.neoforge.common.util.TriState.FALSE);
        }
    }

    /**
     * Runs for every entity joining a server level. Shot arrows keep flying but can never be
     * collected, and arrow item stacks are refused before they appear in the level.
     */
    @SubscribeEvent
    public void onArrowSpawn(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (event.getEntity() instanceof AbstractArrow arrow) {
            arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
            return;
        }
        if (event.getEntity() instanceof ItemEntity item) {
            ItemStack s = item.getItem();
            if (s.getItem() == Items.ARROW || s.getItem() == Items.SPECTRAL_ARROW || s.getItem() == Items.TIPPED_ARROW) {
                // Cancelling the join keeps the item entity out of the level; onArrowTick still
                // discards any arrow items that are present.
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public void onArrowTick(ServerTickEvent.Post event) {
        // Sweep existing arrow items and AbstractArrow entities every second
        if (event.getServer().getTickCount() % 20 != 0) return;
        // The sweep repeats what onArrowSpawn and onItemPickup enforce, covering arrows and arrow
        // items already in a level.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            for (Entity e : Entities.snapshot(level)) {
                if (e instanceof ItemEntity item) {
                    Item it = item.getItem().getItem();
                    if (it == Items.ARROW || it == Items.SPECTRAL_ARROW || it == Items.TIPPED_ARROW) {
                        item.discard();
                    }
                } else if (e instanceof AbstractArrow a) {
                    a.pickup = AbstractArrow.Pickup.DISALLOWED;
                }
            }
        }
    }

    /**
     * Only these five vanilla damage types count as fire; any other type falls through to the PvP
     * checks in onDamage.
     */
    private static boolean isFire(DamageSource source) {
        return source.is(DamageTypes.IN_FIRE)
                || source.is(DamageTypes.ON_FIRE)
                || source.is(DamageTypes.LAVA)
                || source.is(DamageTypes.HOT_FLOOR)
                || source.is(DamageTypes.CAMPFIRE);
    }

    /** Every hit that lands on a player is clamped to 55% of their max HP.
     *  Runs at LOWEST so it caps the final, fully-modified damage value. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void capIncoming(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Example: a player with 20 max health has a cap of 11, so a 30-damage hit lands as 11;
        // hits at or under the cap are unchanged.
        float cap = player.getMaxHealth() * 0.55f;
        if (event.getContainer().getNewDamage() > cap) {
            event.getContainer().setNewDamage(cap);
        }
    }

    /** Every 10 ticks, extinguish any on-fire LivingEntity within 64 blocks of any
     *  player. */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % 10 != 0) return;
        for (ServerLevel level : event.getServer().getAllLevels()) {
            if (level.players().isEmpty()) continue;
            for (ServerPlayer player : level.players()) {
                // inflate(64) grows the box by 64 on every axis, so the area is a cube.
                // getEntities excludes the given player, so a player's own fire is only cleared
                // when another player's box reaches them.
                AABB box = player.getBoundingBox().inflate(64.0);
                for (Entity e : level.getEntities(player, box)) {
                    if (e instanceof LivingEntity && e.getRemainingFireTicks() > 0) {
                        e.clearFire();
                    }
                }
            }
        }
    }
}

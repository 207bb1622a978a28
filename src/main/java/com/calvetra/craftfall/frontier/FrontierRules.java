package com.calvetra.craftfall.frontier;

import com.calvetra.craftfall.material.CFMaterials;
import com.calvetra.craftfall.mob.MinionSystem;
import com.calvetra.craftfall.world.CFWorld;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Enforces the rules of the Frontier dimension:
 *  - No block breaking (but creative-mode breaking is still allowed)
 *  - No block placing (but creative-mode placing is still allowed)
 *  - Only materials can be picked up
 *  - No loose item entities spawn here besides materials
 *  - Camp mobs only take damage from, deal damage to and target their owner
 *    (any player, or a player's minion or projectile, while unowned)
 */
public class FrontierRules {

    private static boolean inFrontier(Level level) {
        return level.dimension().equals(CFWorld.FRONTIER);
    }

    @SubscribeEvent
    public void onBreak(BlockEvent.BreakEvent event) {
        // Only full Level instances are checked; other accessors pass untouched.
        if (!(event.getLevel() instanceof Level level)) return;
        if (!inFrontier(level)) return;
        // A break with no player is cancelled too.
        if (event.getPlayer() != null && event.getPlayer().isCreative()) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof Level level)) return;
        if (!inFrontier(level)) return;
        // Only a creative ServerPlayer may place. Placement by any other entity is cancelled.
        if (event.getEntity() instanceof ServerPlayer p && p.isCreative()) return;
        event.setCanceled(true);
    }

    /**
     * Cancels every non-material item entity as it joins, including mob drops and thrown items.
     */
    @SubscribeEvent
    public void onItemSpawn(EntityJoinLevelEvent event) {
        if (!inFrontier(event.getLevel())) return;
        if (!(event.getEntity() instanceof ItemEntity item)) return;
        if (CFMaterials.isMaterial(item.getItem())) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void onPickup(ItemEntityPickupEvent.Pre event) {
        if (!inFrontier(event.getPlayer().level())) return;
        ItemStack stack = event.getItemEntity().getItem();
        if (CFMaterials.isMaterial(stack)) return;
        // Discarded as well as refused, so the item cannot be picked up on a later attempt.
        event.getItemEntity().discard();
        event.setCanPickup(TriState.FALSE);
    }

    /**
     * Camp mobs only take damage from their owner and only deal damage to
     * their owner; an unowned camp mob counts every player as its owner.
     */
    @SubscribeEvent
    public void onIncoming(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();

        // A camp mob can only be hurt by its owner
        if (victim.getTags().contains(CampManager.CAMP_TAG)) {
            // Environmental damage has no source entity, so camp mobs are immune to it. Other camp
            // mobs are not players, so they cannot hurt each other.
            Entity attacker = event.getSource().getEntity();
            if (!isOwner(victim, attacker)) {
                event.setCanceled(true);
            }
            return;
        }

        // A camp mob can only hurt its owner
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            if (attacker.getTags().contains(CampManager.CAMP_TAG)) {
                if (!isOwner(attacker, victim)) {
                    event.setCanceled(true);
                }
            }
        }
    }

    /**
     * With no OWNER_KEY, any player counts. That includes a player reached through a minion or a
     * projectile.
     */
    private static boolean isOwner(Entity bandMember, Entity other) {
        ServerPlayer player = asPlayer(other);
        if (player == null) return false;
        if (!bandMember.getPersistentData().hasUUID(CampManager.OWNER_KEY))
            return true;
        UUID owner = bandMember.getPersistentData().getUUID(CampManager.OWNER_KEY);
        return owner.equals(player.getUUID());
    }

    /**
     * Resolves a minion to its owning player and a projectile to its player shooter. Anything else
     * yields null.
     */
    private static ServerPlayer asPlayer(Entity e) {
        if (e instanceof ServerPlayer p) return p;
        if (e == null) return null;
        if (e.level().getServer() != null && MinionSystem.isMinion(e)) {
            ServerPlayer owner = MinionSystem.ownerOf(e, e.level().getServer());
            if (owner != null) return owner;
        }
        if (e instanceof Projectile proj
                && proj.getOwner() instanceof ServerPlayer shooter)
            return shooter;
        return null;
    }

    @SubscribeEvent
    public void onTarget(LivingChangeTargetEvent event) {
        if (event.getEntity() instanceof Mob mob) {
            // Only interfere with camp mobs
            if (!mob.getTags().contains(CampManager.CAMP_TAG)) return;
            // Clearing a target is always allowed.
            if (event.getNewAboutToBeSetTarget() == null) return;
            // Blocks every non-owner target, mobs included.
            if (!isOwner(mob, event.getNewAboutToBeSetTarget())) {
                // Cancel targeting non-owners
                event.setCanceled(true);
            }
        }
    }
}

package com.calvetra.craftfall.inferno;

import com.calvetra.craftfall.queue.AutoQueue;
import com.calvetra.craftfall.util.Entities;
import com.calvetra.craftfall.world.CFWorld;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server-side hooks for the Inferno.
 *
 * <p>Ticks every session, keeps locked hotbars empty, clears Vessel mobs that
 * no live fight owns ({@link #sweepStrays}), and routes player hits on the
 * Vessel and its <em>Thralls</em>.
 */
public class InfernoTicker {

    @SubscribeEvent
    public void onTick(ServerTickEvent.Post event) {
        // The dimension may not be loaded. With no level there is nothing to sweep or tick on this
        // pass.
        ServerLevel hall = event.getServer().getLevel(CFWorld.INFERNO);
        if (hall == null) {
            return;
        }

        // Vessel mobs whose arena has no running fight are purged before the
        // sessions tick.
        sweepStrays(hall);

        for (InfernoSession s : InfernoSession.all()) {
            s.tick(event.getServer(), hall);
        }
        // Hands are checked every tick, after the sessions, so anything put into the hotbar is
        // moved out within one tick.
        for (ServerPlayer p : hall.players()) {
            enforceEmptyHands(p);
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Unlocking goes by UUID because the player is leaving, so a locked player who logs out is
        // not locked when they return.
        VesselRules.unlock(event.getEntity().getUUID());
        AutoQueue.forget(event.getEntity().getUUID());
    }

    /**
     * Purges the arena of any Vessel or Thrall that is not owned by an
     * unfinished session at its origin.
     */
    private void sweepStrays(ServerLevel hall) {
        for (Entity e : Entities.snapshot(hall)) {
            if (!e.getTags().contains(TheVessel.BOSS_TAG)
                    && !e.getTags().contains(TheVessel.ADD_TAG)) {
                continue;
            }
            InfernoSession owner = InfernoSession.atOrigin(e.getX());
            if (owner != null && !owner.isFinished()) {
                continue;             // a live fight legitimately keeps its own
            }
            // Arenas sit 512 blocks apart along x: snap to the nearest origin.
            int arena = (int) Math.round(e.getX() / 512.0) * 512;
            // Worked: x = 700 gives 700/512 ≈ 1.37, which rounds to 1, arena 512. x = 800 gives ≈
            // 1.56, arena 1024. Several strays in one arena each trigger a purge of that same
            // arena.
            InfernoSession.purge(hall, arena);
        }
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer dead) {
            VesselRules.unlock(dead);         // out of the run, out of the ordeal
            return;
        }
        if (!event.getEntity().getTags().contains(TheVessel.ADD_TAG)) {
            return;
        }
        // A Thrall died: count it towards the Vessel's next descent.
        InfernoSession s = InfernoSession.atOrigin(event.getEntity().getX());
        // A Thrall that dies where no session or no Vessel exists is not counted anywhere.
        if (s != null && s.boss() != null) {
            s.boss().noteAddKilled();
            return;
        }

    }

    // The Vessel never takes ordinary damage; its hits are counted by strike().
    @SubscribeEvent
    public void onHurt(LivingIncomingDamageEvent event) {
        if (!event.getEntity().getTags().contains(TheVessel.BOSS_TAG)) {
            return;
        }
        // Cancelling here stops every incoming damage source, so its health changes only through
        // strike().
        event.setCanceled(true);
    }

    // Hitting a Thrall flings it away from the player.
    @SubscribeEvent
    public void onShoveThrall(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Entity target = event.getTarget();
        if (!target.getTags().contains(TheVessel.ADD_TAG)) {
            return;
        }
        // Horizontal direction only; height is ignored.
        double dx = target.getX() - player.getX();
        double dz = target.getZ() - player.getZ();
        double len = Math.sqrt(dx * dx + dz * dz);
        // When target and player share a column there is no direction to push in, and dividing by
        // len would blow up.
        if (len < 0.001) {
            return;
        }
        // Each shove adds SHOVE × 0.2 = 0.64 blocks per tick along the unit direction to its
        // current motion. It also replaces the vertical speed with 0.42, a small hop. The attack
        // itself is not cancelled.
        target.setDeltaMovement(target.getDeltaMovement().x + dx / len * VesselRules.SHOVE * 0.2,
                0.42, target.getDeltaMovement().z + dz / len * VesselRules.SHOVE * 0.2);
        // Flags the entity so its new motion is sent to clients.
        target.hurtMarked = true;
    }

    /** Nothing may sit in the hotbar during the ordeal - anything that
     *  shows up there is moved out again. */
    private void enforceEmptyHands(ServerPlayer player) {
        // Players outside the ordeal keep their hotbar.
        if (!VesselRules.isLocked(player)) {
            return;
        }
        for (int slot = 0; slot < 9; slot++) {
            // One non-empty slot is enough to rerun the whole move.
            if (!player.getInventory().getItem(slot).isEmpty()) {
                VesselRules.lockHotbar(player);
                return;
            }
        }
    }

    // Only a bare-handed punch counts as a strike on the Vessel.
    @SubscribeEvent
    public void onPunch(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!event.getTarget().getTags().contains(TheVessel.BOSS_TAG)) {
            return;
        }
        // Cancelled before the session check, so hitting the Vessel never deals vanilla damage,
        // even for a player with no session.
        event.setCanceled(true);                 // the vanilla attack never goes through
        InfernoSession s = InfernoSession.of(player);
        if (s == null || s.boss() == null) {
            return;
        }
        // Only the main hand is checked.
        if (!player.getMainHandItem().isEmpty()) {
            player.displayClientMessage(
                    Component
                            .literal("Bare hands only.")
                            .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (!s.boss().strike(player)) {
            player.displayClientMessage(
                    Component
                            .literal(s.boss().refusalReason())
                            .withStyle(ChatFormatting.DARK_GRAY), true);
        }
    }
}

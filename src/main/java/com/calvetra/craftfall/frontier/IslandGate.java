package com.calvetra.craftfall.frontier;

import com.calvetra.craftfall.ship.ShipEntity;
import com.calvetra.craftfall.util.Notices;
import com.calvetra.craftfall.world.CFWorld;
import com.calvetra.craftfall.world.FrontierBuilder;
import com.calvetra.craftfall.world.FrontierIslands;
import com.calvetra.craftfall.world.Hardmode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Keeps players without hardmode off hardmode-only islands, on foot or
 * aboard a ship, by sending them back to the last place they were allowed
 * to be. Also names each island as a player enters its waters.
 */
public class IslandGate {

    /**
     * Every 10 ticks, so each player is checked twice a second.
     */
    private static final int CHECK_EVERY = 10;
    /**
     * At most one turn-back per 20 ticks, which means every second check at most.
     */
    private static final long BOUNCE_COOLDOWN = 20;
    /**
     * Recorded only on foot. Riding a ship never updates it, so the safe spot stays the last place
     * the player stood.
     */
    private static final Map<UUID, Vec3> LAST_SAFE = new HashMap<>();
    private static final Map<UUID, Long> LAST_BOUNCE = new HashMap<>();
    /** Island id the player was last seen in, or -1 for open sea; the name
     *  is shown only when this changes. */
    private static final Map<UUID, Integer> CURRENT = new HashMap<>();

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % CHECK_EVERY != 0) return;
        ServerLevel level = event.getServer().getLevel(CFWorld.FRONTIER);
        if (level == null || level.players().isEmpty()) return;
        long now = level.getGameTime();
        // Iterates over a copy so moving players during the loop cannot disturb the live list.
        for (ServerPlayer p : List.copyOf(level.players())) {
            FrontierIslands.Island island = FrontierIslands.zoneAt(p.getX(), p.getZ());
            // A permitted ship rider is announced but keeps the last on-foot safe spot.
            if (p.getVehicle() instanceof ShipEntity && (island == null || !island.hardmodeOnly() || Hardmode.isUnlocked(p))) {
                // On a ship and allowed here.
                announce(p, island);
                continue;
            }
            // This also catches players on a ship or on any other vehicle over a forbidden island.
            if (island != null && island.hardmodeOnly() && !Hardmode.isUnlocked(p)) {
                // Not allowed on this island yet: send them back.
                turnBack(level, p, island, now);
                continue;
            }
            // Remember the last place the player was allowed to stand.
            LAST_SAFE.put(p.getUUID(), p.position());
            announce(p, island);
        }
    }

    private static void announce(ServerPlayer p, FrontierIslands.Island island) {
        int id = island == null ? -1 : island.id();
        Integer was = CURRENT.put(p.getUUID(), id);
        // A name is shown only when the player enters an island. Moving out to open sea records -1
        // silently.
        if (island != null && (was == null || was != id)) {
            p.sendSystemMessage(Component.literal(island.name())
                    .withStyle(island.tier().colour, ChatFormatting.BOLD));
        }
    }

    private static void turnBack(ServerLevel level, ServerPlayer p, FrontierIslands.Island island, long now) {
        Long last = LAST_BOUNCE.get(p.getUUID());
        // During the cooldown the player is left where they are until a later check.
        if (last != null && now - last < BOUNCE_COOLDOWN) return;
        LAST_BOUNCE.put(p.getUUID(), now);

        Vec3 safe = LAST_SAFE.get(p.getUUID());
        // The comparison is by reference. A saved spot inside the same island is not used.
        if (safe == null || FrontierIslands.zoneAt(safe.x, safe.z) == island) {
            // No safe spot outside this island: fall back to 0, 0.
            safe = new Vec3(0.5, FrontierBuilder.heightAt(0, 0) + 1, 0.5);
        }
        // A rental boat is brought back along with its rider.
        Entity vehicle = p.getVehicle();
        // The player is always dismounted. Any vehicle other than a rental boat stays behind.
        if (vehicle != null) p.stopRiding();
        p.teleportTo(level, safe.x, safe.y, safe.z, Set.of(), p.getYRot(), p.getXRot());
        if (vehicle != null && vehicle.getTags().contains(Harbour.RENTAL_TAG)) {
            // The rental boat is moved to the same spot and the player is forced back aboard.
            vehicle.teleportTo(safe.x, safe.y, safe.z);
            p.startRiding(vehicle, true);
        }
        Notices.chat(p, "island_gate", Component.literal(island.name()
                + " will not let you land until the Warden of Judgement falls.")
                .withStyle(ChatFormatting.RED));
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // After a re-login the state starts empty, so the first check names the current island
        // again.
        UUID id = event.getEntity().getUUID();
        LAST_SAFE.remove(id);
        LAST_BOUNCE.remove(id);
        CURRENT.remove(id);
    }

    public static void clearAll() {
        LAST_SAFE.clear();
        LAST_BOUNCE.clear();
        CURRENT.clear();
    }
}

package com.calvetra.craftfall.lobby;

import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.player.PlayerSync;
import com.calvetra.craftfall.tutorial.TutorialEvents;
import com.calvetra.craftfall.world.CFWorld;
import com.calvetra.craftfall.world.CarveGuard;
import com.calvetra.craftfall.world.LobbyBuilder;
import com.calvetra.craftfall.world.PlateRebuild;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Deferred entry work, driven by the server tick: login routing runs a few ticks after a player
 * joins, and players whose plate is being rebuilt are held until it is ready or the wait runs out.
 */
public final class EntryQueue {

    /** Server ticks before a queued login is routed. */
    private static final int DELAY = 5;

    /** Insertion order, so logins are routed first come, first served. */
    private static final Map<UUID, Integer> ROUTING = new LinkedHashMap<>();
    /**
     * Player to ticks left before they are sent in regardless. There is at most one entry per
     * player.
     */
    private static final Map<UUID, Integer> WAITING = new HashMap<>();

    /** Ticks (20 seconds) to wait for a plate rebuild before sending the player in anyway. */
    private static final int MAX_WAIT = 400;

    private EntryQueue() {}

    /** Route {@code sp} once the delay has passed. */
    public static void queueLogin(ServerPlayer sp) {
        // Queueing the same player again resets the delay to 5 ticks but keeps their original
        // place in the order.
        ROUTING.put(sp.getUUID(), DELAY);
    }

    /**
     * Hold {@code sp} until their plate has ground on it, and tell them why they are waiting.
     */
    public static void waitForPlate(ServerPlayer sp) {
        // A repeat call neither resets the 400-tick timer nor repeats the message.
        if (WAITING.containsKey(sp.getUUID())) return;
        WAITING.put(sp.getUUID(), MAX_WAIT);
        sp.sendSystemMessage(Component.literal(
                "Your plate is being rebuilt for this update. You will be moved across as soon "
                        + "as it is ready — nothing you own is affected.")
                .withStyle(ChatFormatting.GRAY));
    }

    /** A player who leaves mid-wait must not be routed into a world they left. */
    public static void forget(ServerPlayer sp) {
        // Called from the logout listener below.
        ROUTING.remove(sp.getUUID());
        WAITING.remove(sp.getUUID());
    }

    /** Drop every pending entry. */
    public static void clearAll() {
        ROUTING.clear();
        WAITING.clear();
    }

    private static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Routing runs first, so a player routed into a pending rebuild joins WAITING and starts
        // counting down in the same tick.
        if (!ROUTING.isEmpty()) tickRouting(server);
        if (!WAITING.isEmpty()) tickWaiting(server);
    }

    private static void tickRouting(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Integer>> it = ROUTING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> e = it.next();
            // With DELAY 5 the count goes 4, 3, 2, 1 over the first four ticks, and the fifth tick
            // routes.
            int left = e.getValue() - 1;
            if (left > 0) { e.setValue(left); continue; }
            // The entry is removed before routing, so a route that throws is not retried every
            // tick.
            it.remove();
            ServerPlayer sp = server.getPlayerList().getPlayer(e.getKey());
            if (sp == null) continue; // no longer online
            try {
                route(sp);
            } catch (Exception ex) {
                // Contain it — one bad player should not take the tick down with them.
                System.out.println("[Craftfall] login routing failed for "
                        + sp.getGameProfile().getName() + ": " + ex);
                // Resync so the client still matches the server after a route that stopped
                // partway.
                PlayerSync.resync(sp);
            }
        }
    }

    private static void tickWaiting(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Integer>> it = WAITING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> e = it.next();
            ServerPlayer sp = server.getPlayerList().getPlayer(e.getKey());
            // Offline players are dropped here as well as in forget.
            if (sp == null) { it.remove(); continue; }

            int plate = PlateRegistry.indexOf(server, sp.getUUID());
            int left = e.getValue() - 1;
            // Readiness is checked every tick, so a finished rebuild sends the player in at once
            // rather than at the timeout.
            boolean ready = !PlateRebuild.isPending(plate);
            // On the tick where left reaches 0, the player goes in whether the plate is ready or
            // not.
            if (!ready && left > 0) { e.setValue(left); continue; }
            it.remove();

            if (!ready) {
                sp.sendSystemMessage(Component.literal(
                        "Your plate is taking longer than expected. Sending you in anyway — "
                                + "if the ground looks wrong, use /hub and come back.")
                        .withStyle(ChatFormatting.YELLOW));
            }
            // This calls placeNow, not place, because place would see a rebuild still pending and
            // queue the player again.
            CraftwarsEntry.placeNow(sp);
        }
    }

    /** Login routing: lobby, tutorial recovery, first lobby visit, or back into Craftwars. */
    private static void route(ServerPlayer sp) {
        MinecraftServer server = sp.getServer();
        if (server == null) return;
        // Players already in the hub are only resynced.
        if (LobbyService.inLobby(sp)) {
            // The hub itself must be present before anyone can stand on it.
            ServerLevel lobbyLevel = server.getLevel(CFWorld.LOBBY);
            if (lobbyLevel != null) CarveGuard.later(() -> LobbyBuilder.ensureHost(lobbyLevel));
            PlayerSync.resync(sp);
            return;
        }
        // Mid-tutorial when they left: let the tutorial recover them.
        if (TutorialEvents.recoverOnLogin(sp)) return;
        // A player who never entered Craftwars goes to the hub. hasEntered may write the entry
        // marker as a side effect.
        if (!LobbyService.hasEntered(sp)) {
            LobbyService.sendToLobby(sp);
            return;
        }
        CraftwarsEntry.onLoginInsideCraftwars(sp);
    }

    /** Bus listeners driving the queue. */
    public static final class Events {
        /**
         * These are instance methods, so an Events instance is registered on the bus, not the
         * class.
         */
        @SubscribeEvent
        public void onTick(ServerTickEvent.Post event) { EntryQueue.tick(event); }

        @SubscribeEvent
        public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            if (event.getEntity() instanceof ServerPlayer sp) EntryQueue.forget(sp);
        }
    }
}

package com.calvetra.craftfall.client;

import com.calvetra.craftfall.network.RushSummaryPayload;

/**
 * Holds a finished-rush summary back for a short delay before it is sent to the player.
 */
public class PendingSummary {

    private record Waiting(java.util.UUID player, RushSummaryPayload payload, int showAt) {}

    private static final java.util.List<Waiting> QUEUE = new java.util.ArrayList<>();

    // One second, in server ticks.
    private static final int DELAY = 20;

    public static void queue(net.minecraft.server.level.ServerPlayer player, RushSummaryPayload payload) {
        // showAt is an absolute server tick. For example, queued at tick 1000, the summary goes
        // out on the first tick at or after 1020.
        QUEUE.add(new Waiting(player.getUUID(),
                payload, player.getServer().getTickCount() + DELAY));
    }

    /** Sends every summary whose delay has run out to its player, if still online. */
    public static class Ticker {
        @net.neoforged.bus.api.SubscribeEvent
        public void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
            if (QUEUE.isEmpty()) return;
            var server = event.getServer();
            int now = server.getTickCount();

            java.util.List<Waiting> due = new java.util.ArrayList<>();
            // Iterating a copy and collecting the due entries first keeps the removal out of the
            // loop over the list.
            for (Waiting w : new java.util.ArrayList<>(QUEUE)) if (now >= w.showAt()) due.add(w);
            if (due.isEmpty()) return;
            QUEUE.removeAll(due);

            for (Waiting w : due) {
                // The entry has already left the queue, so a player who went offline never gets
                // the summary.
                net.minecraft.server.level.ServerPlayer p = server.getPlayerList().getPlayer(w.player());
                if (p != null) {
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p, w.payload());
                }
            }
        }
    }

    /** Drops every waiting summary. */
    public static void clearAll() { QUEUE.clear(); }
}

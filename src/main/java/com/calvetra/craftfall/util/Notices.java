package com.calvetra.craftfall.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Throttled player messages, so a state repeated for several ticks is reported once.
 *
 * <p>The check is right to repeat while the state is wrong. The
 * message is not.
 */
public final class Notices {
    private Notices() {}

    /** Default quiet period between repeats of the same message, in ms. */
    public static final long DEFAULT_QUIET_MS = 4000;

    /** playerUuid -> (key -> lastShownAtMs). */
    private static final Map<UUID, Map<String, Long>> LAST = new ConcurrentHashMap<>();

    /** Show an action-bar message at most once per default quiet period for a given key. */
    public static void actionBar(ServerPlayer player, String key, Component message) {
        // A suppressed message is dropped, not queued for later.
        if (!allow(player, key, DEFAULT_QUIET_MS)) return;
        player.displayClientMessage(message, true);
    }

    /** Show a chat message at most once per default quiet period for a given key. */
    public static void chat(ServerPlayer player, String key, Component message) {
        if (!allow(player, key, DEFAULT_QUIET_MS)) return;
        player.displayClientMessage(message, false);
    }

    /**
     * @return true if the message for this key should be shown now, recording
     *         that it was.
     */
    public static boolean allow(ServerPlayer player, String key, long quietMs) {
        long now = System.currentTimeMillis();
        // A player's map is created on first use and kept until forget is called.
        Map<String, Long> forPlayer = LAST.computeIfAbsent(player.getUUID(), u -> new ConcurrentHashMap<>());
        Long last = forPlayer.get(key);
        // For example, a message shown at 10000 ms is refused at 13999 and allowed again at 14000.
        if (last != null && (now - last) < quietMs) {
            return false;
        }
        // Only shown messages restart the window, so a steady repeat appears once per quiet
        // period.
        forPlayer.put(key, now);
        return true;
    }

    /** Forget a player without having to touch the others. */
    public static void forget(UUID player) {
        // Other players' timers are untouched.
        LAST.remove(player);
    }
}

/*
 * Keeps each player's cooldowns as the absolute server tick at which an ability id becomes ready,
 * grouped by player UUID. remaining compares that tick with the current server tick,
 * reduceCooldowns moves every stored ready tick earlier, and clear and clearAll drop entries.
 */
package com.calvetra.craftfall.ability;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Per-player ability cooldowns. */
public class AbilityService {

    /** player uuid -> (ability id -> ready at tick) */
    private static final Map<UUID, Map<String, Integer>> READY_AT = new HashMap<>();

    public static List<Ability> abilitiesFor(ServerPlayer player) {
        return List.of();
    }

    public static int remaining(ServerPlayer player, Ability ability) {
        Map<String, Integer> map = READY_AT.get(player.getUUID());
        if (map == null) return 0;
        Integer readyAt = map.get(ability.id());
        if (readyAt == null) return 0;
        // Example: ready at tick 1200 when the server is at 1150 gives 50; a ready tick in the
        // past gives 0.
        return Math.max(0, readyAt - player.getServer().getTickCount());
    }

    public static void cast(ServerPlayer player, int slot) {
    }

    public static void clear(UUID id) { READY_AT.remove(id); }

    /** Shorten all of the player's cooldowns by the given ticks. */
    public static void reduceCooldowns(ServerPlayer player, int ticks) {
        Map<String, Integer> map = READY_AT.get(player.getUUID());
        if (map == null) return;
        // Example: ready at 1200 reduced by 100 becomes 1100; a result earlier than the current
        // tick reads as 0 in remaining.
        map.replaceAll((id, readyAt) -> readyAt - ticks);
    }

    public static void clearAll() {
        READY_AT.clear();
    }
}

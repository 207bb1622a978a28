/*
 * Holds at most one timed effect per player in a shared static map keyed by UUID, as its kind plus
 * the absolute server tick at which it ends. activate replaces whatever was there; isBusy and
 * current drop an entry only when they read it and find it expired, so a stale entry stays until
 * queried or cleared.
 */
package com.calvetra.craftfall.player;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** One timed effect per player, expiring at a server tick. */
public class ActiveEffects {
    public enum Kind { NONE, CLOAK, REGEN, DAMAGE }

    public record Active(Kind kind, int expiresAtTick) {}

    private static final Map<UUID, Active> ACTIVE = new HashMap<>();

    public static boolean isBusy(ServerPlayer player) {
        Active a = ACTIVE.get(player.getUUID());
        if (a == null) return false;
        // Expiry is inclusive: an effect of 100 ticks started at tick 500 stops counting at tick
        // 600.
        if (player.getServer().getTickCount() >= a.expiresAtTick()) {
            ACTIVE.remove(player.getUUID());
            return false;
        }
        return true;
    }

    public static Kind current(Player player) {
        Active a = ACTIVE.get(player.getUUID());
        if (a == null) return Kind.NONE;
        // Without a server no tick count can be read, so NONE is returned and the entry is kept.
        if (player.level().getServer() == null) return Kind.NONE;
        if (player.level().getServer().getTickCount() >= a.expiresAtTick()) {
            ACTIVE.remove(player.getUUID());
            return Kind.NONE;
        }
        return a.kind();
    }

    public static void activate(ServerPlayer player, Kind kind, int durationTicks) {
        // Stores an end tick, not a duration; tick 1000 plus 200 expires at 1200.
        ACTIVE.put(player.getUUID(), new Active(kind, player.getServer().getTickCount() + durationTicks));
    }

    public static float regenBonus(Player player) {
        return current(player) == Kind.REGEN ? 12f : 0f;
    }

    public static float damageMultiplier(Player player) {
        return current(player) == Kind.DAMAGE ? 1.45f : 1.0f;
    }

    public static boolean isCloaked(Player player) {
        return current(player) == Kind.CLOAK;
    }

    public static void clear(UUID id) {
        ACTIVE.remove(id);
    }

    public static void clearAll() {
        ACTIVE.clear();
    }
}

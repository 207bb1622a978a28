package com.calvetra.craftfall.weapon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Which rogue ability each player has running, and when they may use one again.
 *
 * <p>The cooldown is measured from activation. None of this is saved.
 */
public class RogueState {

    /**
     * until is the last server tick on which the ability still counts as running.
     */
    private record Running(RogueAbility ability, int until) {}

    private static final Map<UUID, Running> ACTIVE = new HashMap<>();
    private static final Map<UUID, Integer> READY_AT = new HashMap<>();

    /** Whatever is currently running for this player. Expired entries are dropped on read. */
    public static RogueAbility activeFor(ServerPlayer player) {
        Running r = ACTIVE.get(player.getUUID());
        if (r == null) return RogueAbility.NONE;
        // Expired entries are removed only here, on the first read after they run out.
        if (player.getServer().getTickCount() > r.until()) {
            ACTIVE.remove(player.getUUID());
            return RogueAbility.NONE;
        }
        return r.ability();
    }

    /** Starts the ability and its cooldown. */
    public static void begin(ServerPlayer player, RogueAbility ability) {
        int now = player.getServer().getTickCount();
        ACTIVE.put(player.getUUID(), new Running(ability, now + ability.duration));
        // Set independently of the duration. It counts from now, whether or not the ability ends
        // early.
        READY_AT.put(player.getUUID(), now + ability.cooldown);
    }

    public static int cooldownLeft(ServerPlayer player) {
        Integer at = READY_AT.get(player.getUUID());
        if (at == null) return 0;
        // Clamped at zero. READY_AT entries stay in the map until clearAll.
        return Math.max(0, at - player.getServer().getTickCount());
    }

    public static void clearAll() {
        ACTIVE.clear();
        READY_AT.clear();
    }
}

package com.calvetra.craftfall.weapon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Per-player, time-limited override of the look direction. While an override
 * is active, {@link #look} returns it instead of the player's real look angle.
 */
public class AimOverride {

    /**
     * expiresAt is in server ticks.
     */
    private record Aim(Vec3 dir, int expiresAt) {}

    /**
     * Static and keyed by UUID. Entries leave only through an expiry found by active(), clear, or
     * clearAll.
     */
    private static final Map<UUID, Aim> AIMS = new HashMap<>();

    public static void set(Player player, Vec3 dir, int lifetimeTicks) {
        // With no server, no override is recorded.
        if (player.level().getServer() == null) return;
        AIMS.put(player.getUUID(), new Aim(dir.normalize(), player.level().getServer().getTickCount() + lifetimeTicks));
    }

    public static void clear(Player player) {
        AIMS.remove(player.getUUID());
    }

    public static boolean active(Player player) {
        Aim a = AIMS.get(player.getUUID());
        if (a == null) return false;
        if (player.level().getServer() == null) return false;
        // The check is inclusive: an override set at tick 100 with lifetime 6 still counts at tick
        // 106.
        if (player.level().getServer().getTickCount() > a.expiresAt()) {
            AIMS.remove(player.getUUID());
            return false;
        }
        return true;
    }

    /** Returns the override or the entity's real look angle. */
    public static Vec3 look(LivingEntity entity) {
        // Only players can be overridden; other entities always use their real look angle.
        if (entity instanceof Player p && active(p)) {
            return AIMS.get(p.getUUID()).dir();
        }
        return entity.getLookAngle();
    }

    public static void clearAll() {
        AIMS.clear();
    }
}

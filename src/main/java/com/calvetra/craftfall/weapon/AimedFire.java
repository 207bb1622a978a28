package com.calvetra.craftfall.weapon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side half of aimed firing: override the look direction via
 * {@link AimOverride}, then use the held weapon.
 */
public class AimedFire {

    /** Lifetime of an aim override, and how many ticks without a new aim
     * before tracking counts as stale. */
    private static final int AIM_LIFETIME = 6;
    /**
     * Server tick of each player's last aim.
     */
    private static final Map<UUID, Integer> LAST_AIM = new HashMap<>();

    /** Lifetime of a look-direction hint, in ticks. */
    public static final int HINT_LIFETIME = 10;

    /**
     * Look toward {@code dir} and put the weapon into use. Records when this
     * player last received an aim so the stale check can clean up later.
     */
    public static void aim(ServerPlayer player, Vec3 dir) {
        // A near-zero direction is ignored, since normalising it would give no usable direction.
        if (!(dir.lengthSqr() >= 1.0e-6 && Double.isFinite(dir.lengthSqr()))) return;
        ItemStack held = player.getMainHandItem();
        // Only a StatWeapon in the main hand is aimed or used.
        if (!(held.getItem() instanceof StatWeapon)) return;
        AimOverride.set(player, dir, AIM_LIFETIME);
        LAST_AIM.put(player.getUUID(), player.getServer().getTickCount());
        // Use starts only if it is not already running, so repeated aims while firing do not
        // restart it.
        if (!player.isUsingItem()) {
            // Not already using the item — start using it now.
            held.use(player.level(), player, InteractionHand.MAIN_HAND);
        }
    }

    /** Just update the look direction (no fire). */
    public static void hint(ServerPlayer player, Vec3 dir) {
        if (!(dir.lengthSqr() >= 1.0e-6 && Double.isFinite(dir.lengthSqr()))) return;
        if (!(player.getMainHandItem().getItem() instanceof StatWeapon)) return;
        // A hint does not touch LAST_AIM, so tickStale never clears it; it simply expires after
        // HINT_LIFETIME ticks.
        AimOverride.set(player, dir, HINT_LIFETIME);
    }

    /**
     * Per-tick failsafe: if no {@link #aim} has arrived for a player within
     * {@link #AIM_LIFETIME} ticks, stop their item use (the aim's own override has run out by then).
     */
    public static void tickStale(MinecraftServer server) {
        int now = server.getTickCount();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            Integer last = LAST_AIM.get(p.getUUID());
            if (last == null) continue;
            // A player is stale once more than AIM_LIFETIME ticks have passed: an aim at tick 100
            // is cleaned up at tick 107.
            if (now - last <= AIM_LIFETIME) continue;
            // Tracking is stale (no recent aim arrived) — fail safe.
            if (p.isUsingItem()) p.stopUsingItem();
            // Removed after cleanup so each stale player is handled only once.
            LAST_AIM.remove(p.getUUID());
        }
    }

    public static void clearAll() {
        LAST_AIM.clear();
        AimOverride.clearAll();
    }
}

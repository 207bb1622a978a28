package com.calvetra.craftfall.player;

import com.calvetra.craftfall.biome.BiomeDef;
import com.calvetra.craftfall.biome.CFBiomes;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

/**
 * Records the first clear of each zone and uses those records to lower how often already-cleared
 * ground is offered.
 *
 * <p>The rules:
 * <ul>
 *   <li>Each recorded zone on the same track at or above a zone's tier multiplies that zone's
 *       weight by {@link #STEP}.</li>
 *   <li>The multiplier never drops below {@link #FLOOR}, so a zone can always reappear.</li>
 *   <li>Whatever weight is held back is handed to the zones whose weight was not cut.</li>
 * </ul>
 */
public class BiomeMilestones {

    /** Each counted milestone multiplies a zone's weight by this. */
    public static final double STEP = 0.85;

    /** The weight multiplier never goes below this. */
    public static final double FLOOR = 0.35;

    /**
     * Milestones share the first-kills list with other entries. The prefix keeps them apart, and
     * count and milestonesOver skip anything without it.
     */
    private static final String PREFIX = "milestone_";

    private static List<String> store(ServerPlayer player) {
        return player.getData(CFAttachments.PLAYER_DATA).getFirstKills();
    }

    public static boolean has(ServerPlayer player, String biomeId) {
        return player != null && store(player).contains(PREFIX + biomeId);
    }

    /** Returns true only the first time a zone is recorded. */
    public static boolean record(ServerPlayer player, BiomeDef def) {
        if (player == null || def == null) {
            return false;
        }
        String key = PREFIX + def.id();
        List<String> kills = store(player);
        if (kills.contains(key)) {
            return false;
        }
        kills.add(key);
        return true;
    }

    public static int count(ServerPlayer player) {
        if (player == null) {
            return 0;
        }
        int n = 0;
        for (String s : store(player)) {
            if (s.startsWith(PREFIX)) {
                n++;
            }
        }
        return n;
    }

    private static BiomeDef byId(String id) {
        for (BiomeDef def : CFBiomes.ALL) {
            if (def.id().equals(id)) {
                return def;
            }
        }
        return null;
    }

    /**
     * How many recorded zones share this zone's track (hardmode or not) and sit at its tier or
     * higher. Clears on the other track never count.
     */
    private static int milestonesOver(ServerPlayer player, BiomeDef def) {
        int n = 0;
        for (String s : store(player)) {
            if (!s.startsWith(PREFIX)) {
                continue;
            }
            BiomeDef held = byId(s.substring(PREFIX.length()));
            // A zone's own record counts, since an equal tier passes. A record whose id matches no
            // zone in CFBiomes.ALL is skipped.
            if (held == null || held.hardmode() != def.hardmode() || held.tier() < def.tier()) {
                continue;
            }
            n++;
        }
        return n;
    }

    /** The multiplier this zone's weight gets, between FLOOR and 1.0. */
    public static double factorFor(ServerPlayer player, BiomeDef def) {
        if (player == null || def == null) {
            return 1.0;
        }
        int n = milestonesOver(player, def);
        if (n <= 0) {
            return 1.0;
        }
        // With n = 1 the factor is 0.85, with n = 3 it is about 0.614, and with n = 6 about 0.377.
        // At n = 7, 0.85^7 is about 0.321, which is clamped to 0.35.
        return Math.max(FLOOR, Math.pow(STEP, n));
    }

    /**
     * Weights for a pool of zones, with the weight that was cut redistributed.
     *
     * <p>A zone's lost share is handed to the zones that were not cut, in proportion to their base
     * weight. Applied per track.
     */
    public static Map<BiomeDef, Integer> weights(ServerPlayer owner, List<BiomeDef> pool, boolean hardmode) {
        Map<BiomeDef, Integer> out = new HashMap<>();
        if (pool == null || pool.isEmpty()) {
            return out;
        }
        // With no owner, zones get their base weights with no cut and no redistribution.
        if (owner == null) {
            for (BiomeDef def : pool) {
                out.put(def, def.spawnWeight(hardmode));
            }
            return out;
        }
        // The pool is split by each zone's own hardmode flag, so lost weight only moves within one
        // track. spawnWeight still takes the caller's hardmode argument.
        for (boolean track : new boolean[]{false, true}) {
            List<BiomeDef> here = new ArrayList<>();
            for (BiomeDef def : pool) {
                if (def.hardmode() == track) {
                    here.add(def);
                }
            }
            if (here.isEmpty()) {
                continue;
            }
            // First pass: how much weight has been taken off the table, and how much is left on it.
            Map<BiomeDef, Double> adjusted = new HashMap<>();
            double lost = 0;
            double untouchedBase = 0;
            for (BiomeDef def : here) {
                double base = def.spawnWeight(hardmode);
                double factor = factorFor(owner, def);
                double now = base * factor;
                adjusted.put(def, now);
                // factorFor returns exactly 1.0 for an uncut zone, so this test separates
                // untouched zones from cut ones.
                if (factor >= 1.0) {
                    untouchedBase += base;
                } else {
                    lost += base - now;
                }
            }
            // Second pass: give the lost weight back, shared out by how much each untouched zone
            // was worth to begin with.
            for (BiomeDef def : here) {
                double now = adjusted.get(def);
                // If every zone on the track was cut, untouchedBase is 0 and nothing is handed
                // back, so the track's total shrinks.
                if (lost > 0 && untouchedBase > 0 && factorFor(owner, def) >= 1.0) {
                    now += lost * (def.spawnWeight(hardmode) / untouchedBase);
                }
                // Rounded, and never below 1, so no zone drops out. For example, with bases 100
                // and 50 where only the first is cut to 85, the second gets 50 + 15 = 65.
                out.put(def, Math.max(1, (int) Math.round(now)));
            }
        }
        return out;
    }
}

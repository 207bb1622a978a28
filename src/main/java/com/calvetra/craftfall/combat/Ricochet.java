/*
 * Lets a hit bounce on to further targets. countFor takes the talisman ricochet count for a
 * main-hand StatWeapon and doubles it for skirmisher weapons other than thrown axes. chain then
 * hops from the struck entity to the nearest living target within 6 blocks that has not been hit
 * yet, cutting the damage on each hop. It stops early when nearest finds no candidate.
 */
package com.calvetra.craftfall.combat;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.weapon.StatWeapon;
import com.calvetra.craftfall.weapon.ThrownAxeItem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Ricochet: the hit bounces to the nearest targets not already struck, losing damage on each bounce. */
public class Ricochet {
    private static final double RANGE = 6.0;
    /**
     * Applied before each bounce lands, so even the first bounce is reduced: base 8 over three
     * bounces deals 6, then 4.5, then 3.375.
     */
    private static final float FALLOFF = 0.75f;

    /** Ricochet bounces the held weapon grants from talismans. */
    public static int countFor(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof StatWeapon sw)) return 0;
        int n = com.calvetra.craftfall.talisman.TalismanManager.collect(player).ricochet();
        // Ranged skirmisher weapons (thrown axes excepted) get twice the talisman's bounces.
        boolean ranged = sw.skirmisher() && !(held.getItem() instanceof ThrownAxeItem);
        return ranged ? n * 2 : n;
    }

    /** Bounces the hit toward nearest targets not in {@code alreadyHit}. */
    public static void chain(ServerLevel level, ServerPlayer owner, LivingEntity from,
                             float baseDamage, int count, java.util.Set<Integer> alreadyHit) {
        if (count <= 0) return;
        // Works on a copy, so the caller's alreadyHit set is left unchanged; ids added here only
        // stop repeats within this chain.
        java.util.Set<Integer> hit = new java.util.HashSet<>(alreadyHit);
        LivingEntity origin = from;
        float dmg = baseDamage;
        for (int i = 0; i < count; i++) {
            LivingEntity next = nearest(level, origin, hit);
            // With no candidate in range the chain ends, and any bounces left are lost.
            if (next == null) return;
            dmg *= FALLOFF;
            hit.add(next.getId());
            next.hurt(level.damageSources().playerAttack(owner), dmg);
            AbilityFx.emit(level, com.calvetra.craftfall.registry.CFParticles.SPARK.get(),
                    next.getX(), next.getY() + next.getBbHeight() * 0.5, next.getZ(), 6, 0.2, 0.2, 0.2, 0.05);
            // Each hop measures from the last target struck, so a chain can travel well beyond 6
            // blocks of where it began.
            origin = next;
        }
    }

    private static LivingEntity nearest(ServerLevel level, LivingEntity from, java.util.Set<Integer> hit) {
        LivingEntity best = null;
        // Starting at RANGE squared lets the loop compare against distanceToSqr without a square
        // root. Only targets strictly closer than 6 blocks can win.
        double bestD = RANGE * RANGE;
        for (LivingEntity e : AbilityFx.targets(level, from.position(), RANGE)) {
            // Skips the current origin as well as every id already struck, so a bounce never lands
            // on the same body twice.
            if (hit.contains(e.getId()) || e == from) continue;
            double d = from.distanceToSqr(e);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }
}

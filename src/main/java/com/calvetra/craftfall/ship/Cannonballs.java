package com.calvetra.craftfall.ship;

import com.calvetra.craftfall.mob.Hostility;
import com.calvetra.craftfall.mob.ToughnessScaling;
import com.calvetra.craftfall.world.FrontierBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The arc of every cannonball: a gravity-tugged point leaving a cloud-particle
 * trail. On hull contact the ball bursts and damages the ship; on contact with
 * a living target it bursts and hurts it.
 *
 * <p>The ball ledger ({@link #BALLS}) is the only stateful bit; it ticks with the
 * server. Restart loses the in-flight balls.
 */
public class Cannonballs {
    /** Default downward pull (block/tick²). The cannon's angled velocity vector is
     *  what lifts them; gravity just bends the arc. */
    private static final double GRAVITY = 0.045;
    /** Ticks a ball may fly before it is dropped. */
    private static final int LIFETIME = 120;

    /**
     * Only pos, vel and age change in flight.
     */
    private static final class Ball {
        final ServerLevel level;
        Vec3 pos;
        Vec3 vel;
        final ShipEntity from;
        final ServerPlayer gunner;
        final float playerDamage;
        /** HP this ball takes off a ship's hull on contact. */
        final float hullDamage;
        int age;

        Ball(ServerLevel level, Vec3 pos, Vec3 vel, ShipEntity from, ServerPlayer gunner,
                float playerDamage, float hullDamage) {
            this.level = level; this.pos = pos; this.vel = vel; this.from = from;
            this.gunner = gunner; this.playerDamage = playerDamage;
            this.hullDamage = hullDamage;
        }
    }

    private static final List<Ball> BALLS = new ArrayList<>();

    /** Hull damage dealt by a player-fired ball. */
    public static final float PLAYER_HULL_DAMAGE = 70.0F;
    /** Fraction of an enemy's effective max health a player-fired ball deals. */
    private static final float ENEMY_FRACTION = 0.12F;

    /** Puts a ball in flight. Player-fired balls deal {@link #PLAYER_HULL_DAMAGE}
     *  to hulls; others use the raid's hull damage for the firing ship. */
    public static void launch(ServerLevel level, Vec3 pos, Vec3 vel, ShipEntity from,
            ServerPlayer gunner, float playerDamage) {
        // A null gunner marks a ship-fired ball, and its hull damage comes from the raid.
        float hull = (gunner != null) ? PLAYER_HULL_DAMAGE : PirateRaids.hullDamage(from);
        BALLS.add(new Ball(level, pos, vel, from, gunner, playerDamage, hull));
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (BALLS.isEmpty()) return;
        Iterator<Ball> it = BALLS.iterator();
        while (it.hasNext()) {
            Ball b = it.next();
            // Removing through the iterator lets finished balls drop out mid-loop.
            if (step(b)) it.remove();
        }
    }

    /** Step one ball; returns true when it has burst (or aged out). */
    private static boolean step(Ball b) {
        b.age++;
        // A ball gets 120 steps. After that it is dropped silently, with no burst.
        if (b.age > LIFETIME) return true;
        // The position advances by the old velocity. Gravity and 0.5% drag then apply for the next
        // step: from rest, vy becomes −0.045 × 0.995 = −0.044775.
        Vec3 next = b.pos.add(b.vel);
        b.vel = b.vel.add(0.0, -GRAVITY, 0.0).scale(0.995);
        b.pos = next;

        ServerLevel level = b.level;
        // Trail — a faint grey-white smoke can be enough at this size.
        level.sendParticles(ParticleTypes.CLOUD, next.x, next.y, next.z, 1, 0.0, 0.0, 0.0, 0.0);

        // Hull contact with any ship other than the one that fired.
        AABB around = new AABB(next, next).inflate(24.0);
        for (ShipEntity ship : level.getEntitiesOfClass(ShipEntity.class, around,
                s -> s != b.from)) {
            Vec3 l = ship.toLocal(next);
            if (ship.kind.hullContains(l.x, l.y, l.z)) {
                ship.damageHull(b.hullDamage);
                burst(level, next, true);
                // A hull hit also catches anyone within 2.5 blocks. The ball ends whether or not
                // anyone was there.
                hurtAround(b, next, 2.5); // and any boarders on the deck
                return true;
            }
        }

        // Contact with a living target within 1.2 blocks of the ball.
        if (hurtAround(b, next, 1.2)) { burst(level, next, true); return true; }

        // Ground impact — surface or water, the burst is the same.
        int bx = (int) Math.floor(next.x);
        // Math.floor keeps negative coordinates on the right block, where an int cast would
        // truncate toward zero.
        int bz = (int) Math.floor(next.z);
        // Either test ends the ball: y at or below 60.9, or within one block of the terrain
        // height.
        if (next.y <= 60.9 || next.y <= FrontierBuilder.heightAt(bx, bz) + 1) {
            burst(level, next, false);
            return true;
        }
        return false;
    }

    /** Hurts living things within the radius: enemies for a player-fired ball,
     *  players otherwise. Returns true if anyone was hit. */
    private static boolean hurtAround(Ball b, Vec3 at, double radius) {
        boolean hit = false;
        AABB box = new AABB(at, at).inflate(radius);
        for (LivingEntity e : b.level.getEntitiesOfClass(LivingEntity.class, box,
                x -> x.isAlive())) {
            // A gunner's ball credits the gunner and hurts only enemies. A ship's ball hurts only
            // players.
            if (b.gunner != null) {
                // Player-fired: only enemies are hurt.
                if (!Hostility.isEnemy(e)) continue;
                // Damage is a fraction of the target's toughness-scaled health,
                // credited to the gunner.
                float amount = ToughnessScaling.effectiveMaxHealth(e) * ENEMY_FRACTION;
                // Example: an enemy with 200 effective max health takes 24 damage.
                e.hurt(b.level.damageSources().playerAttack(b.gunner), amount);
                hit = true;
            } else {
                // Otherwise only players take harm.
                if (!(e instanceof Player)) continue;
                // Ship-fired damage is generic and credited to no entity.
                e.hurt(b.level.damageSources().generic(), b.playerDamage);
                hit = true;
            }
        }
        return hit;
    }

    private static void burst(ServerLevel level, Vec3 at, boolean impact) {
        if (impact) {
            level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y, at.z, 2, 0.4, 0.4, 0.4, 0.0);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.0f, 1.0f);
        } else {
            // A miss draws its cloud where the ball stopped, raised to y 61 at the sea surface.
            level.sendParticles(ParticleTypes.CLOUD, at.x, Math.max(61.0, at.y), at.z, 10, 0.6, 0.3, 0.6, 0.05);
        }
    }

    /** Drops every ball in flight. */
    public static void clearAll() { BALLS.clear(); }
}

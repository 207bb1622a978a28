/*
 * Runs worn auras after each server tick: for each player in a server level it reads the worn
 * accessories and, by aura type, draws particles and fires a pulse every 40 ticks of the server
 * tick counter. Because the shared counter decides the timing, all wearers pulse on the same tick.
 * AbilityFx.beginCast and endCast bracket the work for each player, with endCast in a finally so
 * it still runs if a pulse throws. Death damages nearby targets, Life heals the wearer, nearby
 * players and minions, and Ocean slows targets; Death and Ocean do nothing in the INFERNO
 * dimension.
 */
package com.calvetra.craftfall.accessory;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.mob.MinionSystem;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFParticles;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.world.CFWorld;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Worn aura accessories act on everything within a fixed radius of the wearer.
 *
 * <p>Death, Life and Ocean each draw a ring and deliver a periodic pulse. The Halo
 * does not pulse - it only draws a crown above the wearer's head.
 */
public class AuraRuntime {

    /** Pulse every two seconds. */
    private static final int PULSE_TICKS = 40;

    /**
     * Each radius sets both where the ring is drawn and how far the pulse reaches.
     */
    public static final double DEATH_RADIUS = 26.0;
    public static final double LIFE_RADIUS = 22.0;
    public static final double OCEAN_RADIUS = 15.0;

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        int tick = event.getServer().getTickCount();
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            if (!(player.level() instanceof ServerLevel level)) {
                continue;
            }
            AbilityFx.beginCast(player);
            try {
                for (AccessoryItem item : AccessorySlots.items(player)) {
                    switch (item.aura()) {
                        case DEATH -> {
                            ring(level, player, DEATH_RADIUS, tick, CFParticles.SOUL.get());
                            if (tick % PULSE_TICKS == 0) {
                                deathPulse(level, player);
                            }
                        }
                        case LIFE -> {
                            ring(level, player, LIFE_RADIUS, tick, CFParticles.HOLY.get());
                            if (tick % PULSE_TICKS == 0) {
                                lifePulse(level, player);
                            }
                        }
                        case OCEAN -> {
                            ring(level, player, OCEAN_RADIUS, tick, ParticleTypes.FALLING_WATER);
                            if (tick % PULSE_TICKS == 0) {
                                oceanPulse(level, player);
                            }
                        }
                        case HALO -> crown(level, player, tick);
                        // NONE and INFERNAL have no effect in this handler.
                        default -> {
                        }
                    }
                }
            } finally {
                AbilityFx.endCast();
            }
        }
    }

    /** Eight motes turning about the head. */
    private void crown(ServerLevel level, ServerPlayer player, int tick) {
        // At 0.09 radians per tick the crown makes a full turn in about 70 ticks.
        double spin = tick * 0.09;
        double radius = 0.42;
        // Placed 0.42 blocks above eye height, so it follows the wearer's eye height.
        double y = player.getY() + player.getEyeHeight() + 0.42;
        for (int i = 0; i < 8; i++) {
            // The eight motes are spaced 45 degrees apart and all turn together.
            double a = spin + Math.PI * 2 * i / 8.0;
            double x = player.getX() + Math.cos(a) * radius;
            double z = player.getZ() + Math.sin(a) * radius;
            // every other mote sits a little higher
            double lift = (i % 2 == 0) ? 0.11 : 0.0;
            AbilityFx.emit(level, CFParticles.HOLY.get(), x, y + lift, z, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Death: one percent of each target's current health, plus six flat damage per
     * wearer level on every hit. The flat part is what scales.
     */
    private void deathPulse(ServerLevel level, ServerPlayer player) {
        if (level.dimension().equals(CFWorld.INFERNO)) {
            return;
        }
        int lvl = player.getData(CFAttachments.PLAYER_DATA).getLevel();
        // Example: at level 10 the flat part is 60, so a target on 500 health takes 5 + 60 = 65 on
        // each pulse.
        float flat = lvl * 6.0f;
        for (LivingEntity target : AbilityFx.targets(level, player.position(), DEATH_RADIUS)) {
            float percent = target.getHealth() * 0.01f;
            AbilityFx.hurt(level, player, target, percent + flat);
            AbilityFx.emit(level, CFParticles.SOUL.get(), target.getX(), target.getY() + 1.0, target.getZ(),
                    6, 0.3, 0.5, 0.3, 0.02);
        }
        // The shockwave visual covers 26 * 0.4 = 10.4 blocks, less than the damage radius.
        AbilityFx.shockwave(level, player.position(), DEATH_RADIUS * 0.4,
                CFParticles.SOUL.get(), CFParticles.QUAKE.get());
    }

    /**
     * The Ocean: slows every target within {@link #OCEAN_RADIUS}. It deals no damage.
     */
    private void oceanPulse(ServerLevel level, ServerPlayer player) {
        if (level.dimension().equals(CFWorld.INFERNO)) {
            return;
        }
        for (LivingEntity target : AbilityFx.targets(level, player.position(), OCEAN_RADIUS)) {
            // slowness three for two seconds, refreshed each pulse
            target.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN, PULSE_TICKS, 2, true, false));
            AbilityFx.emit(level, ParticleTypes.FALLING_WATER,
                    target.getX(), target.getY() + 1.2, target.getZ(), 4, 0.3, 0.4, 0.3, 0);
        }
    }

    /**
     * Life: heals the wearer, nearby players and nearby minions by one percent of
     * their own max health plus a flat part from the wearer's level.
     */
    private void lifePulse(ServerLevel level, ServerPlayer player) {
        int lvl = player.getData(CFAttachments.PLAYER_DATA).getLevel();
        // Integer level over 12 as a float: at level 24 the flat part is 2, so a player with 40
        // max health heals 0.4 + 2 = 2.4.
        float flat = lvl / 12.0f;

        // The wearer is always healed, whatever their position.
        heal(player, player.getMaxHealth() * 0.01f + flat);

        // allies - other players standing near the wearer
        for (ServerPlayer ally : List.copyOf(level.players())) {
            // 22 * 22 is LIFE_RADIUS squared, so allies are taken within a sphere of 22 blocks.
            if (ally == player || ally.distanceToSqr(player) > 22 * 22)
                continue;
            heal(ally, ally.getMaxHealth() * 0.01f + flat);
        }
        // minions near the wearer
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(LIFE_RADIUS))) {
            // Players are skipped because the wearer and allies were already healed above, which
            // avoids a double heal.
            if (e instanceof Player)
                continue;
            if (MinionSystem.isMinion(e)) {
                heal(e, e.getMaxHealth() * 0.01f + flat);
            }
        }
    }

    private void heal(LivingEntity target, float amount) {
        // Entities at full health get no heal and no particles.
        if (target.getHealth() >= target.getMaxHealth()) {
            return;
        }
        target.heal(amount);
        if (target.level() instanceof ServerLevel l) {
            l.sendParticles(CFParticles.HOLY.get(),
                    target.getX(), target.getY() + 1.2, target.getZ(), 4, 0.3, 0.4, 0.3, 0.01);
        }
    }

    private void ring(ServerLevel level, ServerPlayer player, double radius, int tick, ParticleOptions particle) {
        // The ring is drawn only every third tick.
        if (tick % 3 != 0) {
            return;
        }
        int points = 30;
        double spin = tick * 0.02;
        Vec3 c = player.position();
        for (int i = 0; i < points; i++) {
            double a = (Math.PI * 2 / points) * i + spin;
            // The sine term with 3a adds an up-and-down wave of 0.8 blocks with three crests
            // around the circle.
            AbilityFx.emit(level, particle, c.x + Math.cos(a) * radius, c.y + 0.3 + Math.sin(a * 3 + spin) * 0.8,
                    c.z + Math.sin(a) * radius, 1, 0, 0, 0, 0);
        }
        // An inner ring of 15 points at 0.55 of the radius, 1.2 blocks up, turns the other way 1.6
        // times as fast; for Death that radius is 26 * 0.55 = 14.3.
        for (int i = 0; i < points / 2; i++) {
            double a = (Math.PI * 2 / (points / 2.0)) * i - spin * 1.6;
            double r = radius * 0.55;
            AbilityFx.emit(level, particle, c.x + Math.cos(a) * r, c.y + 1.2, c.z + Math.sin(a) * r, 1, 0, 0, 0, 0);
        }
    }
}

/*
 * Keeps a static list of timed blade rings and runs them from a server tick handler. start records
 * the owner, damage, particle and the server tick when the ring ends. Ticker removes each ring
 * once that tick is reached or its owner dies, and otherwise calls spin to draw and strike.
 */
package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.ability.AbilityFx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Spirit guardian blades: a ring of 5 blades orbits the owner for 12s,
 * damaging anything that strays too close. Tracked by end tick.
 */
public class GuardianOrbit {

    /**
     * 240 ticks at 20 per second is 12 seconds.
     */
    private static final int DURATION = 240;
    private static final int BLADES = 5;
    private static final double RADIUS = 2.6;

    private record Orbit(ServerPlayer owner, float damage,
                         ParticleOptions particle, int endsAt) {}

    private static final List<Orbit> ACTIVE = new ArrayList<>();

    /** Begin an orbit around the player. */
    public static void start(ServerLevel level, Player player, float damage, ParticleOptions particle) {
        // A ring needs a ServerPlayer owner, because spin reads its serverLevel; any other player
        // is ignored.
        if (!(player instanceof ServerPlayer sp)) return;
        ACTIVE.add(new Orbit(sp, damage, particle, level.getServer().getTickCount() + DURATION));
    }

    public static class Ticker {
        @SubscribeEvent
        public void onServerTick(ServerTickEvent.Post event) {
            int now = event.getServer().getTickCount();
            ACTIVE.removeIf(o -> {
                // The expiry check runs before spin, so a ring does not spin on its ending tick.
                if (now >= o.endsAt() || !o.owner().isAlive()) return true;
                spin(o, now);
                return false;
            });
        }
    }

    private static void spin(Orbit o, int now) {
        Vec3 centre = o.owner().position().add(0, 1.1, 0);
        ServerLevel level = o.owner().serverLevel();
        for (int i = 0; i < BLADES; i++) {
            // Each blade advances 0.18 radians per tick, so one lap takes about 35 ticks. The five
            // blades sit 72 degrees apart.
            double a = now * 0.18 + (Math.PI * 2 * i / BLADES);
            // Height bobs by up to 0.25 at twice the orbit rate.
            Vec3 p = centre.add(Math.cos(a) * RADIUS, Math.sin(a * 2) * 0.25, Math.sin(a) * RADIUS);
            AbilityFx.emitFor(o.owner(), level, o.particle(), p.x, p.y, p.z, 2, 0.05, 0.05, 0.05, 0);
            // Damage is applied only on ticks divisible by 8. Targets are checked per blade, so a
            // target near two blades is hit twice in that tick.
            if (now % 8 == 0) {
                for (LivingEntity t : AbilityFx.targets(level, p, 1.4)) {
                    AbilityFx.weaponHit(level, o.owner(), t, o.damage());
                }
            }
        }
    }

    public static void clear() {
        ACTIVE.clear();
    }
}

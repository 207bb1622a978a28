/*
 * Keeps a short-lived set of blades orbiting each player, drawn as circling sparks that deal
 * pooled damage on a fixed beat. feed adds blades, and the tick handler, once registered, expires
 * them, draws them and applies hits. ORBITS is static and shared by both methods, and clearAll
 * empties it.
 */
package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.registry.CFParticles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Blades circling a player. Each fed blade lives for a fixed time; together they
 * periodically damage everything close to the player.
 */
public class RogueOrbit {

    private static final int LIFETIME = 240;
    private static final int HIT_INTERVAL = 8;
    private static final double RADIUS = 2.6;
    private static final int MAX_BLADES = 6;

    private record Blade(ItemStack model, float damage, int until) {}

    private static final Map<UUID, List<Blade>> ORBITS = new HashMap<>();

    public static void feed(ServerPlayer player, ItemStack model, float damage) {
        List<Blade> blades = ORBITS.computeIfAbsent(player.getUUID(), id -> new ArrayList<>());
        // Blades are appended in feed order. At six blades the oldest, at index 0, is dropped
        // before the new one is added.
        if (blades.size() >= MAX_BLADES) blades.remove(0);
        // A blade lasts through tick now + 240 and is removed on the first tick after that.
        blades.add(new Blade(model.copy(), damage, player.getServer().getTickCount() + LIFETIME));
    }

    public static int countFor(ServerPlayer player) {
        List<Blade> blades = ORBITS.get(player.getUUID());
        return blades == null ? 0 : blades.size();
    }

    @SubscribeEvent
    public void onTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        int now = server.getTickCount();
        if (ORBITS.isEmpty()) return;
        ORBITS.entrySet().removeIf(entry -> {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            List<Blade> blades = entry.getValue();
            blades.removeIf(b -> now > b.until());
            // Entries for offline players, and entries with no blades left, are removed.
            if (player == null || blades.isEmpty()) return true;
            Level lvl = player.level();
            if (!(lvl instanceof ServerLevel level)) return false;

            for (int i = 0; i < blades.size(); i++) {
                // Blades are spaced evenly and the ring turns 0.22 radians per tick, so one lap
                // takes about 29 ticks.
                double angle = now * 0.22 + (Math.PI * 2) * i / blades.size();
                double x = player.getX() + Math.cos(angle) * RADIUS;
                double z = player.getZ() + Math.sin(angle) * RADIUS;
                double y = player.getY() + 1.1;
                AbilityFx.emit(level, CFParticles.SPARK.get(), x, y, z, 1, 0, 0, 0, 0);
            }
            if (now % HIT_INTERVAL == 0) {
                // The oldest blade's damage stands for the whole set. Three blades fed at 10
                // damage deal 10 × 0.35 × 3 = 10.5 to each target every eighth tick.
                float damage = blades.get(0).damage() * 0.35f * blades.size();
                // The hits reach 3.8 blocks from a point one block above the player's feet, wider
                // than the 2.6-block ring that is drawn.
                for (LivingEntity target : AbilityFx.targets(level, player.position().add(0, 1, 0), 3.8)) {
                    target.hurt(level.damageSources().playerAttack(player), damage);
                }
            }
            return false;
        });
    }

    public static void clearAll() { ORBITS.clear(); }
}

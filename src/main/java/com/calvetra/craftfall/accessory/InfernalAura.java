package com.calvetra.craftfall.accessory;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.registry.CFParticles;
import com.calvetra.craftfall.weapon.StatWeapon;
import com.calvetra.craftfall.world.CFWorld;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The Infernal Aura accessory. Mobs near the wearer take damage that builds up
 * with each pulse while they stay in range.
 *
 * <p>Every {@link #INTERVAL} ticks it damages entities within RADIUS, emits one
 * ring of particles, and reaps the global mark map. The mark map is a
 * {@link HashMap} keyed by entity id; entries vanish once the mob has been out of
 * range long enough.
 */
public class InfernalAura {

    public static final double RADIUS = 4.2;
    private static final float PER_MARK = 0.006f; // 0.6% of the wielder's weapon damage per mark per pulse
    /** Mark decay if untouched - about 5 seconds out of range fully clears a mark. */
    private static final int DECAY_TICKS = 100;
    private static final int INTERVAL = 10; // ticks between pulses

    private record Mark(int stacks, int lastSeen) {}

    /** entityId -> active mark stack. Reaped once untouched for DECAY_TICKS, or emptied by clearAll. */
    private static final Map<Integer, Mark> MARKS = new HashMap<>();

    @SubscribeEvent
    public void onTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        int now = server.getTickCount();
        // The whole handler, decay included, runs only on every tenth server tick.
        if (now % INTERVAL != 0)
            return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // If the registered item is not an AccessoryItem, nobody burns.
            if (!(CFItems.INFERNAL_AURA.get() instanceof AccessoryItem acc)
                    || !AccessorySlots.isEquipped(player, acc))
                continue;
            if (!(player.level() instanceof ServerLevel level))
                continue;
            burn(level, player, now);
        }
        // Decay: reap entries that have not been touched in DECAY_TICKS.
        MARKS.entrySet().removeIf(e -> now - e.getValue().lastSeen() > DECAY_TICKS);
    }

    private void burn(ServerLevel level, ServerPlayer player, int now) {
        // No damage and no ring in the Inferno. Marks are not refreshed there, so they decay.
        if (level.dimension().equals(CFWorld.INFERNO))
            return;
        // Without a StatWeapon in the main hand the base is 20, giving 0.12 per mark. With base 50
        // each mark is 0.3, so the tenth straight pulse deals 3.0.
        float card = player.getMainHandItem().getItem() instanceof StatWeapon sw
                ? sw.getBaseDamage() : 20f;
        float perMark = card * PER_MARK;
        for (LivingEntity target : AbilityFx
                .targets(level, player.position(), RADIUS)) {
            // One mark per entity id, shared by every wearer. Two wearers on one target each add a
            // stack per pulse, and stacks have no cap.
            Mark mark = MARKS.get(target.getId());
            int stacks = mark == null ? 1 : mark.stacks() + 1;
            MARKS.put(target.getId(), new Mark(stacks, now));
            target.hurt(level.damageSources().playerAttack(player), perMark * stacks);
            // Fire is set to at least 20 ticks and never shortened.
            target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 20));
        }
        // Aura ring of embers - 14 particles per ring, twice per second.
        for (int i = 0; i < 14; i++) {
            double a = (Math.PI * 2 * i) / 14.0 + now * 0.05;
            AbilityFx.emit(level,
                    CFParticles.EMBER.get(),
                    player.getX() + Math.cos(a) * RADIUS, player.getY() + 0.2, player.getZ() + Math.sin(a) * RADIUS,
                    1, 0.02, 0.06, 0.02, 0.01);
        }
    }

    public static int stacksOn(LivingEntity e) {
        Mark m = MARKS.get(e.getId());
        return m == null ? 0 : m.stacks();
    }

    public static void clearAll() { MARKS.clear(); }
}

package com.calvetra.craftfall.weapon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Stacking bleed. Each landed throw adds a stack; a bleeding entity takes damage
 * per stack at a fixed interval until the wound goes unfed for too long.
 */
public class RogueBleed {

    /** Damage per stack each interval. */
    private static final float PER_STACK = 0.9F;
    /**
     * Damage lands only on ticks divisible by 10. For example, 5 stacks deal 0.9 × 5 = 4.5 every
     * 10 ticks.
     */
    private static final int INTERVAL = 10;
    /** A wound that is not fed for this long closes. */
    private static final int DECAY_TICKS = 80;

    private record Wound(int stacks, UUID owner, int lastFed) {}

    /**
     * Keyed by the entity's numeric id. The tick searches every level for that id.
     */
    private static final Map<Integer, Wound> WOUNDS = new HashMap<>();

    public static void stack(ServerPlayer owner, LivingEntity victim) {
        int now = owner.getServer().getTickCount();
        Wound current = WOUNDS.get(victim.getId());
        // Stacks have no cap. Every hit refreshes lastFed and hands attribution to the latest
        // owner.
        int stacks = current == null ? 1 : current.stacks() + 1;
        WOUNDS.put(victim.getId(), new Wound(stacks, owner.getUUID(), now));
    }

    public static int stacksOn(Entity victim) {
        Wound w = WOUNDS.get(victim.getId());
        return w == null ? 0 : w.stacks();
    }

    @SubscribeEvent
    public void onTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        int now = server.getTickCount();
        if (now % INTERVAL != 0) return;
        if (WOUNDS.isEmpty()) return;

        WOUNDS.entrySet().removeIf(entry -> {
            Wound w = entry.getValue();
            // Expiry is checked only on interval ticks. A wound closes 81 to 90 ticks after its
            // last feed, and deals no damage on that pass.
            if (now - w.lastFed() > DECAY_TICKS) return true;
            LivingEntity victim = null;
            for (ServerLevel level : server.getAllLevels()) {
                Entity found = level.getEntity(entry.getKey());
                if (found instanceof LivingEntity l) { victim = l; break; }
            }
            // The wound is also dropped when its victim can't be found in any level or is dead.
            if (victim == null || !victim.isAlive()) return true;

            // Attribute the damage to the owner while they are online.
            ServerPlayer owner = server.getPlayerList().getPlayer(w.owner());
            DamageSource source = owner != null
                    ? victim.level().damageSources().playerAttack(owner)
                    : victim.level().damageSources().generic();
            victim.hurt(source, PER_STACK * w.stacks());
            return false;
        });
    }

    public static void clearAll() { WOUNDS.clear(); }
}
